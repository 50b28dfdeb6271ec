/*
 * Static helpers for scheduling background alarms, converting and comparing date strings, and
 * checking network type and screen size. The scheduling path starts in rescheduleAlarms: it runs
 * only once the system is synced, cancels the regular repeating broadcast and reads the operation
 * settings for the current HH:mm from the database. It then stores the frequency in
 * GlobalParameters and sets both a new inexact repeating alarm at that interval and a one-shot RTC
 * wakeup alarm at the settings' end time. Each alarm helper uses request code 0 and
 * FLAG_IMMUTABLE, so a cancel matches a set only when the receiver class is the same. Each date
 * helper builds a new SimpleDateFormat per call in the default time zone and locale.
 */
package com.drarobex.notes.attendance.quartz;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.platform.common.SecurityHelper;
import com.drarobex.notes.attendance.quartz.common.vo.OperationSettingsData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class holds a set of util methods that aid quartz implementation
 */
@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class KonMeUtil {
	/**
	 * Reschedules all the repeating alarms again.
	 * @param ctx Application Context
	 * @param dbVariable KonnectMeDataBase object
	 */
	public static void rescheduleAlarms(Context ctx, KonnectMeDataBase dbVariable) {
		KonnectEzUtil.logMessage("ChangeThreadPoolDelay", "Entered");
		// Without a completed system sync no alarm is cancelled or set, so whatever alarms exist
		// keep running unchanged.
		if (!GlobalParameters.isSystemSynced()) {
			KonnectEzUtil.logMessage("ChangeThreadPoolDelay", "Returning without running alarms");
			return;
		} else {
			KonnectEzUtil.logMessage("ChangeThreadPoolDelay", "System synch done, going to Run Alarms");
		}

		// Null arguments fall back to the context held in GlobalParameters and to a new database
		// on that context, so a caller outside an activity can pass null for both.
		if (ctx == null) {
			ctx = GlobalParameters.getContext();
		}
		if (dbVariable == null) {
			dbVariable = new KonnectMeDataBase(ctx);
		}
		// This matches the repeating alarm's PendingIntent (same receiver, request code 0, flags
		// FLAG_IMMUTABLE), so the old schedule is dropped before the new interval is set.
		cancelRegularAlarm(ctx);
		// The settings row is looked up by the current local time as HH:mm, for example "14:05".
		OperationSettingsData opVariable = dbVariable.getOperationSettings(getCurrentTimeHm());
		KonnectEzUtil.logMessage("ChangeThreadPoolDelay", "Frequency:" + opVariable.getFrequency());
		GlobalParameters.setFrequency(opVariable.getFrequency());
		KonnectEzUtil.logMessage("ChangeThreadPoolDelay", "Setting the time at:" + opVariable.getEndTime().toString());

		// The frequency is in seconds. getFrequency returns a long, so the multiply is in long and large
		// values do not overflow int. For example, 300 becomes 300000 ms.
		long freq = opVariable.getFrequency() * 1000; //get the frequency of the scheduler and get as milli secs
		// The repeating alarm and the one-shot alarm target different receivers, so setting one
		// does not replace the other.
		setRepeatingAlarm(ctx, freq);
		// getWakeupTimeMillis places the end time on today's date; an end time of "18:30" gives
		// today at 18:30:59.999 local time.
		setThreadPoolTimer(ctx, getWakeupTimeMillis(opVariable.getEndTime()));
	}

	/**
	 * Cancel Frequency change alarm

	 	@param ctx Application Context
	 */
	public  static  void cancelFrequencyAlarm(Context ctx){
		KonnectEzUtil.logMessage("cancelFrequencyChangeAlarm", "Entered");
		// The receiver class and request code 0 match setThreadPoolTimer, so this removes the
		// one-shot alarm set there; a different class or code would leave that alarm active.
		Intent intent = new Intent(ctx, SetThreadDelayTiming.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		KonnectEzUtil.logMessage("cancelFrequencyChangeAlarm", "Cancelled Successfully");
	}
	/**
	 * Cancel regular alarm
	 	@param ctx Application Context
	 */
	public static void  cancelRegularAlarm(Context ctx){

		KonnectEzUtil.logMessage("", "INSIDE cancelRepeatingAlarmForRegularThread");
		// Same receiver class and request code 0 as setRepeatingAlarm, so this stops the repeating
		// alarm set there.
		Intent intent = new Intent(ctx, RegularThreadRunnerReciever.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		KonnectEzUtil.logMessage("", "Cancelled Regular Alarm Successfully");
	}

	/* Converts a date string from one format to another; returns null if it cannot be parsed */
	@SuppressLint("SimpleDateFormat")
	public static String convertDateFormat(String dateString, String from, String to) {
		// The result stays null when parsing or formatting throws, because the exception is only
		// logged. For example, "14:05:30" with from "HH:mm:ss" and to "HH:mm" gives "14:05".
		String formattedDate = null;
		DateFormat FromformatDate = new SimpleDateFormat(
				from);
		DateFormat ToFormatDate = new SimpleDateFormat(to);
		try {
			formattedDate = ToFormatDate.format(FromformatDate.parse(dateString));
		} catch (Exception e) {
			KonnectEzUtil.logMessage("changeDateFormat", "Error:" + e);

		}

		return formattedDate;

	}

	/**
	 * getTodayDate - Returns todaydate in dd-mm-yyyy format
	 * @return today's date
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  String getTodayDate()
	{
		String today_date="";
		Calendar c = Calendar.getInstance();
		// Adding zero days leaves the calendar at the current instant, so the result is today's
		// local date as day-month-year.
		c.add(Calendar.DATE, 0);
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"dd-MM-yyyy");
		today_date = dateFormat_ute.format(date_ute);
		return today_date;
	}

	// Returns the current local month as two digits, "01" to "12".
	public  static  String getCurrentMonth(){
		String today_date="";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"MM");
		today_date = dateFormat_ute.format(date_ute);
		return today_date;
	}

	/**
	 * getCurrentDateTime - Returns current date and time
	 * @return current date and time in yyyy-MM-dd HH:mm:ss format
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  String getCurrentDateTime()
	{
		String today_date="";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		today_date = dateFormat_ute.format(date_ute);
		return today_date;
	}

	// Returns the current local year as four digits.
	public  static  String getCurrentYear(){
		String today_date="";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"yyyy");
		today_date = dateFormat_ute.format(date_ute);
		return today_date;
	}
	public  static double getScreenDiagonalInches(Context ctx)
	{
		DisplayMetrics outMetrics = ctx.getResources().getDisplayMetrics();
		// Physical size comes from the pixel count divided by the reported dots per inch on each
		// axis. The diagonal is the Pythagorean length, so 3 by 4 inches gives 5.0.
		float widthInches = outMetrics.widthPixels / outMetrics.xdpi;
		float heightInches = outMetrics.heightPixels / outMetrics.ydpi;
		return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
	}

	// Builds epoch millis for today's date at the given HH:mm. The parsed Date falls on the
	// epoch's date, so only its hour and minute are reused, read back as strings and set on a
	// calendar at the current instant. An end time already past today gives a past value, because
	// no day is added.
	public static  long getWakeupTimeMillis(String endTime)
	{
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try{
			date = sdf.parse(endTime);
		}catch (ParseException ex)
		{
			KonnectEzUtil.logMessage("ParseException", ex.getMessage());
		}
		SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
		SimpleDateFormat sdf_m = new SimpleDateFormat("mm");
		String hourStr = sdf_h.format(date);
		String minStr = sdf_m.format(date);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minStr));
		// Seconds and milliseconds are pushed to the end of the minute, so "18:30" becomes
		// 18:30:59.999.
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		KonnectEzUtil.logMessage("calendar nextWakeuptime", "" + calendar.getTimeInMillis());
		KonnectEzUtil.logMessage("endtime","" + endTime);
		return calendar.getTimeInMillis();
	}

	// Returns the local date as yyyy-MM-dd, the form isDateNotToday compares against.
	@SuppressLint("SimpleDateFormat")
	public  static  String getTodayIsoDate()
	{
		String today_date="";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"yyyy-MM-dd");
		today_date = dateFormat_ute.format(date_ute);
		return today_date;
	}

	// Returns the current local time as 24-hour HH:mm, the key rescheduleAlarms uses to pick
	// operation settings.
	public  static  String getCurrentTimeHm()
	{
		String currentTime="";
		Calendar c = Calendar.getInstance();
		Date date_ute = c.getTime();
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"HH:mm");
		currentTime = dateFormat_ute.format(date_ute);
		return currentTime;
	}

	// True only when an active network exists, is of mobile type and is connected. A missing
	// ConnectivityManager or no active network gives false.
	public  static  boolean isOnMobileData(Context ctx){
		boolean ismobiledata = false;
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager)  ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr!=null && connMgr.getActiveNetworkInfo()!=null) {
			if (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE  && connMgr.getActiveNetworkInfo().isConnected()) {
				connected = true;

			} else
				connected = false;
		}

		ismobiledata =  (connected == true) ? true : false;

		KonnectEzUtil.logMessage("ismobiledata","ismobiledata : "+ismobiledata);
		return ismobiledata;
	}

	// Input must be a yyyy-MM-dd HH:mm:ss local timestamp. Null, empty or unparseable input gives
	// false.
	public static boolean isOlderThanSixHours(String dtInDbnotNull )
	{
		boolean olderThanSixHours=false;
		if (dtInDbnotNull != null && !dtInDbnotNull.isEmpty()) {
			SimpleDateFormat format2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date tsInDb = null;
			try{
				tsInDb = format2.parse(dtInDbnotNull);
			}catch (ParseException ex)
			{
				KonnectEzUtil.logMessage("ParseException", ex.getMessage());
				return  false;
			}
			Date current = new Date();
			// The limit is inclusive: a timestamp exactly 21,600,000 ms (6 × 3600 × 1000) ago
			// counts as older, and a future timestamp gives a negative difference and so false.
			long diffmilli = current.getTime() - tsInDb.getTime();
			// six hours in milliseconds
			if (diffmilli >= 21600000L)
				olderThanSixHours = true;
		}

		return olderThanSixHours;
	}

	// Reduces a yyyy-MM-dd HH:mm:ss timestamp to its yyyy-MM-dd date and compares that with
	// getTodayIsoDate. The time of day is ignored, so a timestamp from earlier today gives false
	// and one from any other day gives true.
	public static boolean isDateNotToday(String dbDate){
        /*parse dbdate */
		SimpleDateFormat format2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date tsInDb = null;
		try{
			tsInDb = format2.parse(dbDate);
		}catch (ParseException ex)
		{
			KonnectEzUtil.logMessage("ParseException", ex.getMessage());

		}
		SimpleDateFormat dateFormat_ute = new SimpleDateFormat(
				"yyyy-MM-dd");
		dbDate =  dateFormat_ute.format(tsInDb);
		String today =getTodayIsoDate();
		KonnectEzUtil.logMessage("","DB date" + dbDate +"Today's Date:"+ today );
		return !dbDate.equals(today);

	}

	public  static boolean  isOnWifi(Context ctx)
	{
		boolean iswifiConnection = false;
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager)  ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr!=null && connMgr.getActiveNetworkInfo()!=null) {
			if (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI  && connMgr.getActiveNetworkInfo().isConnected()) {
				connected = true;

			} else
				connected = false;
		}

		iswifiConnection =  (connected == true) ? true : false;

		KonnectEzUtil.logMessage("iswifidataconnection","iswifidataconnection : "+iswifiConnection);
		return iswifiConnection;
	}


	/**
	 * Compares two dd-MM-yyyy dates.
	 * @return 1 if pickedDate is before cuDate, 2 if they are equal, 3 if it is after
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  int compareDates(String pickedDate, String cuDate) {
		Log.i("dateIssue","pickeddate"+pickedDate);
		Log.i("dateIssue","currentdate"+cuDate);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date pickerdate=null;
		try {
			pickerdate = sdf.parse(pickedDate);

		} catch (ParseException ex) {

			Log.i("dateIssue", "parseexception" + ex.getMessage());
			KonnectEzUtil.logMessage("ParseException", ex.getMessage());
		}

		// One calendar serves both dates; each date's fields are read right after its setTime, so
		// the values do not mix. Calendar months are zero-based, hence the +1.
		Calendar cal = Calendar.getInstance();
		cal.setTime(pickerdate);
		int picker_day = cal.get(Calendar.DAY_OF_MONTH);
		int picker_month = cal.get(Calendar.MONTH) + 1;
		int picker_year = cal.get(Calendar.YEAR);

		Date cdate = null;
		try {
			cdate = sdf.parse(cuDate);
		} catch (ParseException e) {
			KonnectEzUtil.logMessage("ParseException", e.getMessage());
		}

		cal.setTime(cdate);
		int cureent_day = cal.get(Calendar.DAY_OF_MONTH);
		int cureent_month = cal.get(Calendar.MONTH) + 1;
		int cureent_year = cal.get(Calendar.YEAR);

		// Fields are compared year first, then month, then day, which follows calendar order. Day
		// 1 of month 2 against day 28 of month 1 in the same year gives 3, because the month
		// decides before the day is looked at.
		int val;
		if (picker_year < cureent_year) {
			val=1;
		} else if (picker_year == cureent_year) {
			if (picker_month < cureent_month) {
				val=1;
			} else if (picker_month == cureent_month) {
				if (picker_day < cureent_day) {
					val=1;
				} else if (picker_day == cureent_day) {
					val = 2;
				} else
					val = 3;
			} else
				val = 3;
		} else
			val = 3;
		return val;
	}

	/**
	 * Set a one time alarm
	 	@param ctx Application Context
	 	@param milli Trigger time in milliseconds
	 */
	public  static  void setThreadPoolTimer(Context ctx ,long milli )
	{
		KonnectEzUtil.logMessage("", "INSIDE THREADPOOL TIMER SETTER");
		// Same receiver and request code as cancelFrequencyAlarm, so that method removes this
		// alarm. Setting it again replaces the earlier one-shot alarm because the PendingIntent
		// matches.
		Intent intent = new Intent(ctx, SetThreadDelayTiming.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock epoch millis, such as the value from getWakeupTimeMillis,
		// and wakes the device when the alarm is due.
		am.set(AlarmManager.RTC_WAKEUP,milli,sender);
		KonnectEzUtil.logMessage("Alarm", "ALARM SUCCESS");
		GlobalParameters.setAlarmManager(am);
	}
	/**
	 * Set a repeat alarm
	 	@param ctx Application Context
	 	@param milli Interval in milliseconds
	 */
	public  static  void setRepeatingAlarm(Context ctx ,long milli )
	{
		KonnectEzUtil.logMessage("setRepeatingAlarmForRegularThread", "Entered");
		Intent intent = new Intent(ctx, RegularThreadRunnerReciever.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Under ELAPSED_REALTIME_WAKEUP the first trigger is measured from boot. On a device that
		// has been up longer than milli, that time has already passed, so the first delivery comes
		// soon after setting. Later deliveries come about milli apart, with timing the system may
		// batch.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, milli, milli, sender);
		KonnectEzUtil.logMessage("setRepeatingAlarmForRegularThread", "ALARM Set Successfully");
	}

	// Shows a dialog whose single Ok button only dismisses it; ctx must be able to host a dialog,
	// such as an activity.
	public  static  void  showAlert(Context ctx,String title, String message)
	{
		AlertDialogWrapper.Builder lBuilder = new AlertDialogWrapper.Builder(
				ctx);
		lBuilder.setTitle(title);
		lBuilder.setMessage(message);
		lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		lBuilder.show();
	}
	// Reads the stored QUARTZ-ACCESS setting and applies it as an integer security level. A
	// missing value leaves the level untouched, and a non-numeric value throws
	// NumberFormatException.
	public  static void applyQuartzAccess(KonnectMeDataBase db)
	{
		String security = db.getSettingValue("QUARTZ-ACCESS");
		if(security!=null)
		{
			SecurityHelper.setSecurityLevel("QUARTZ-ACCESS", Integer.parseInt(security));
		}
	}

}
