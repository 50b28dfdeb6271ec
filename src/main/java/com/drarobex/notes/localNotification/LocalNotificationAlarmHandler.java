/*
 * Decides on each alarm tick whether to show a regular unread-notes notification, a snoozed one or
 * an end-of-day one, using times and flags kept in the app's SharedPreferences. handleAlarm runs
 * the checks in a fixed order: a 30-minute throttle, the notification switch, whether now falls in
 * an alarm, snooze or end-of-day window, and the note count. Only then does it pick which
 * notification to show. Window checks compare minutes of the day against alarmWindowMinutes, which
 * handleAlarm resets on every call. The static cx must be assigned before the helpers that read it
 * run.
 */
package com.drarobex.notes.localNotification;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.LocalNotifcationutils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationAlarmHandler {

	/**
	 * Read by isNowAlarmTime, isSnoozeSet and isMinGapPassed; it stays null until handleAlarm
	 * assigns it, so those three must only run after that assignment.
	 */
	static Context cx;
	/**
	 * Half-width in minutes of the window around a target time that counts as "now"; shared by
	 * isNowAlarmTime and isWithinPrefTime.
	 */
	public static int alarmWindowMinutes=15;

	public static void handleAlarm(Context mycontext)
	{	
		// Set before any window check reads it; integer division, so a sync frequency of 30 gives
		// 15 and 25 gives 12.
		alarmWindowMinutes =NoteUtils.getSyncAlarmFrequency(mycontext)/2;
		SharedPreferences prefs =NoteUtils.getPrefs(mycontext);
		
		// A stored zero means no earlier run is recorded, so the throttle is skipped; otherwise
		// runs less than 30 minutes apart stop here.
		if(prefs.getLong("last_executed", 0) == 0){
			UoloLogger.debug("LocalNotificationAlarmHandler","last time eod fired at is zero ... continuing...");
		}else if(!isHalfHourPassed(prefs)){
			UoloLogger.debug("LocalNotificationAlarmHandler","not half an hour passed....");
			return;
		}else{
			UoloLogger.debug("LocalNotificationAlarmHandler","half an hour passed...continuing");	
		}
		
		// Must come before isNowAlarmTime below, which reads prefs through cx.
		cx= App.getAppContext();
		
		UoloLogger.debug("LocalNotificationAlarmHandler","Alaram fired for local notification");

		if(!areNotificationsEnabled(mycontext)){
			UoloLogger.debug("LocalNotificationAlarmHandler","local notifications not enabled..returning from function");
			return ;
		}

		boolean isAlarmTime = isNowAlarmTime();
		boolean isSnoozeTime = isPrefTimeNow(mycontext,"snooze_time");

		if (isAlarmTime || isSnoozeTime ){
		
		}
		else{
			UoloLogger.debug("LocalNotificationAlarmHandler", "not one of alarm timings..returning from function");
			return;
		}
		
		NoteRepository ntact = new NoteRepository(mycontext);
		// The value comes from countReadNotes and is passed on as the number shown in the
		// notification; zero ends the run with nothing shown.
		int unreadCount=ntact.countReadNotes();
		if(unreadCount == 0){
			UoloLogger.debug("LocalNotificationAlarmHandler","no unread notes....returning from function");
			return;
		}

		// A due snooze takes priority over the regular and end-of-day alerts and is removed before
		// showing, so it fires only once.
		if(isSnoozeTime){
			clearSnooze(mycontext);
			
			UoloLogger.debug("LocalNotificationAlarmHandler","snooze is there ... showing notification");
			showAlarmNotification(mycontext,unreadCount,true);
			return;
		}
		
		boolean mingapPassed=isMinGapPassed();
		boolean snoozeSet=isSnoozeSet();
		boolean isEODTime=isEodAlertTime(mycontext, "eodtime");
		
		// The regular alert needs an alarm time, an elapsed minimum gap, no pending snooze and no
		// end-of-day time; end-of-day time wins and also drops any pending snooze.
		if(isAlarmTime && mingapPassed && !snoozeSet && !isEODTime){
			UoloLogger.debug("LocalNotificationAlarmHandler","alaram time .. showing notification");
			showAlarmNotification(mycontext,unreadCount,false);
		}else if(isEODTime){
			UoloLogger.debug("LocalNotificationAlarmHandler","showing eod notification...eod alert time");
			clearSnooze(mycontext);
			showEodNotification(mycontext, unreadCount);
		}
		
	}
	
	/**
	 * Needs strictly more than 1800000 ms (30 minutes) since last_executed; exactly 30 minutes is
	 * not enough.
	 */
	static boolean isHalfHourPassed(SharedPreferences prefs) {
		long lastFiredAt =prefs.getLong("last_executed", 0);
		boolean halfHourPassed = false;
		long millisDifference = new Date().getTime() - lastFiredAt;
		if(millisDifference > 1800000L){
			halfHourPassed = true;
		}else{
			UoloLogger.debug("LocalNotificationAlarmHandler","last time eod fired at..."+lastFiredAt);
		}
		return halfHourPassed;
	}

	static void clearSnooze(Context mycontext) {
		
		UoloLogger.debug("LocalNotificationAlarmHandler","clearing normal snooze...");
		removePrefKey(mycontext,"snooze_time");	
		
	}

	/**
	 * Commits only when the key exists, so removing an absent key writes nothing.
	 */
	static  void removePrefKey(Context mycontext,String key) {

		SharedPreferences prefs =NoteUtils.getPrefs(mycontext);  
		SharedPreferences.Editor editor=prefs.edit(); 
		if(prefs.contains(key)){
			UoloLogger.debug("LocalNotificationAlarmHandler","find the snooze key and removing it..");
			editor.remove(key);
			editor.commit();
		}   
	}

	public static void showAlarmNotification(Context mycontext,int dialogMessage,boolean isSnooze)
	{
		NotificationBuildUtils.showUnreadNotification(mycontext,dialogMessage,isSnooze);
	}
	
	public static void showEodNotification(Context mycontext,int dialogMessage)
	{
		NotificationBuildUtils.showEodNotification(mycontext, dialogMessage);
	}

	public static boolean areNotificationsEnabled(Context mycontext)
	{
		SharedPreferences prefs =NoteUtils.getPrefs(mycontext);
		// Stored as a string and parsed; a missing value counts as "1", and a non-numeric value
		// throws NumberFormatException out to the caller.
		int localNotificationValue = Integer.parseInt(prefs.getString("localnotifyswitch", "1"));

		if(localNotificationValue!=1 || !LocalNotifcationutils.isNotificationSwitchAvailable(mycontext)){
			return false;
		}else{
			return true;
		}

	}

	/**
	 * Reads a JSON array of objects whose "hour" and "minutes" fields are numeric strings and
	 * returns true at the first entry inside the window; a missing or malformed array yields
	 * false, and a malformed entry is skipped.
	 */
	public static boolean isNowAlarmTime()
	{
		boolean isAlarmTime=false;

		SharedPreferences prefs =NoteUtils.getPrefs(cx);
		String alarmValue=prefs.getString("alarmtimes", null);
		JSONArray timeArray;
		JSONObject timeObject;
		try {
			timeArray=new JSONArray(alarmValue);
		} catch (Exception e) {
			UoloLogger.debug("LocalNotificationAlarmHandler","getting error in isNowAlaram Time. StackTrace:"+e.toString());
			return isAlarmTime;
		}

		for (int i = 0; i < timeArray.length(); i++) {

			try {
				timeObject    = timeArray.getJSONObject(i);
				int timeHours = Integer.parseInt(timeObject.getString("hour"));
				int timeMins  = Integer.parseInt(timeObject.getString("minutes"));

				// Minute of the day, e.g. hour "7" and minutes "30" give 450.
				int alarmTime=timeHours*60+timeMins;

				UoloLogger.debug("LocalNotificationAlarmHandler", "alarm timing..at hours"+timeHours+"mins:"+timeMins+":total"+alarmTime);

				int nowMin=currentMinuteOfDay();
				if (nowMin < 1440-alarmWindowMinutes) { nowMin= nowMin + 1440; }
				if (alarmTime < 1440-alarmWindowMinutes) { alarmTime= alarmTime + 1440; }

				int MinDiff=Math.abs(nowMin - alarmTime)%1440;

				if (MinDiff <= alarmWindowMinutes){
					isAlarmTime=true;
					break;
				}else{
					UoloLogger.debug("LocalNotificationAlarmHandler", "difference is .."+MinDiff+"mins...");
				}

			}catch (Exception e) {
				UoloLogger.debug("LocalNotificationAlarmHandler","getting error in isNowAlaram Time. StackTrace:"+e.toString());
			}
		}

		return isAlarmTime;
	}

	/**
	 * Any nonzero stored snooze_time counts as set, whether or not it falls in the window now.
	 */
	static boolean isSnoozeSet(){
		
		SharedPreferences prefs =NoteUtils.getPrefs(cx);
		boolean snzSet =false;
		
		if(prefs.getInt("snooze_time", 0)==0){
			UoloLogger.debug("LocalNotificationAlarmHandler","no snooze set for future");
		}else{
			UoloLogger.debug("LocalNotificationAlarmHandler","snooze set for future");
			snzSet =true;
		}
		
		return snzSet;
	}
	
	public static boolean isMinGapPassed(){
		boolean minGapPassed= false;
		SharedPreferences prefs =NoteUtils.getPrefs(cx);
		// timegap is taken as hours, e.g. "2" becomes 120 minutes below; "0" or missing makes this
		// return false, so the regular alert is never shown.
		int minGap=Integer.parseInt(prefs.getString("timegap", "0"));

		if(minGap==0){
			UoloLogger.debug("LocalNotificationAlarmHandler", "min gap not found in pref");
			return minGapPassed;
		}

		minGap=minGap*60;

		String deleteTime;

		// Milliseconds written by NewNoteNotifDeleteHandler on dismiss, click or snooze; "0" means
		// none recorded, which counts as the gap having passed.
		deleteTime=prefs.getString("note_notifcation_del_time", "0");
		if(deleteTime.equals("0")){

			UoloLogger.debug("LocalNotificationAlarmHandler","last local notification delete time not set... taking as min gap exists");
			minGapPassed= true;
			return minGapPassed;
		}

		long deleteTimeInLong = Math.round(Long.decode(deleteTime)/(1000*60)); //converting delete time from milliseconds to minutes 

		Date currentDate= new Date();

		long currentDateInMins = Math.round(currentDate.getTime()/(1000*60));


		// E.g. with a gap of 120 minutes and the last dismissal 90 minutes ago, 90 < 120 gives
		// false; at 120 minutes it gives true.
		long timeGap= currentDateInMins-deleteTimeInLong;

		if(timeGap >= minGap){
			UoloLogger.debug("LocalNotificationAlarmHandler", "Min gap is there. Timegap:"+timeGap);
			minGapPassed = true;
			return minGapPassed;
		}
		else{
			UoloLogger.debug("LocalNotificationAlarmHandler", "No min gap is there. Timegap:"+timeGap);
			return minGapPassed;
		}


	}
	
	static boolean isEodAlertTime(Context mycontext,String normalPrefName){
		
		boolean isEod=false;

		boolean normalTime = isWithinPrefTime(mycontext,normalPrefName);
		
		if(normalTime == true){
			isEod=true;
			UoloLogger.debug("LocalNotificationAlarmHandler", "it is eod alert time...");
		} else {
			UoloLogger.debug("LocalNotificationAlarmHandler", "it was not eod alert time..");
		}
		return isEod;
	}
	
	static boolean isPrefTimeNow(Context mycontext,String prefName) {
		return isWithinPrefTime(mycontext, prefName);
		
	}

	/**
	 * The stored value is a minute of the day; 0 means unset and never matches.
	 */
	static boolean isWithinPrefTime(Context mycontext,String prefName) {
		SharedPreferences prefs =NoteUtils.getPrefs(mycontext);

		int normalTime = prefs.getInt(prefName, 0);
		
		if (normalTime==0) { return false; }

		int nowMin=currentMinuteOfDay();
		// Shifting values by a day lets a window span midnight: with a window of 15, now 00:05 (5)
		// becomes 1445 and 23:55 (1435) stays, so the difference is 10, which is within 15.
		if (nowMin < 1440-alarmWindowMinutes) { nowMin= nowMin + 1440; }
		if (normalTime < 1440-alarmWindowMinutes) { normalTime= normalTime + 1440; }

		int MinDiff=Math.abs(nowMin - normalTime)%1440;

		if (MinDiff <= alarmWindowMinutes){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Local device time, from 0 to 1439.
	 */
	static int currentMinuteOfDay() {
	  Calendar now = Calendar.getInstance();
	  return (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
	}


}
