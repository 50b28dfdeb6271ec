/*
 * Handles taps on local-notification actions (dismiss, close, snooze) and clicks, recording their
 * effects in SharedPreferences for LocalNotificationAlarmHandler to read later. onStartCommand
 * checks each expected extras key against an exact sentinel value. Snooze actions store a new
 * snooze_time, and close and snooze actions cancel the matching notification. Every intent that
 * has extras ends by saving the current time as note_notifcation_del_time, which restarts the
 * minimum gap for regular alerts, and then stops the service. The static helpers record clicks the
 * same way and send tracking events only when a preference flag allows it.
 */
package com.drarobex.notes.localNotification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.Date;

public class NewNoteNotifDeleteHandler extends Service {

	SharedPreferences prefs;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can get a null intent; a null intent or missing extras stops the
		// service without saving the dismissal time.
		Bundle extras = intent != null ? intent.getExtras() : null;
		if(extras == null) 
		{
			// Without extras nothing is recorded.
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		int snoozeVal;
		NotificationManager notificationManager;
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		prefs=NoteUtils.getPrefs(NewNoteNotifDeleteHandler.this);  
		// All puts below go through this one editor and reach storage only through the single
		// commit near the end.
		SharedPreferences.Editor editor=prefs.edit(); 

		UoloLogger.debug("NewNoteNotifDeleteHandler","Entered into newnoteDeleteHandler...");
		
		//delete intent
		if(extras!=null && extras.containsKey("deleting") && extras.getString("deleting","-1").equals("91")) 
		{
			
             // delete intent got -- cancel
			trackNoteClose();
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside delete pending intent block..");
			
  		}
		
		// normal close intent
		if(extras!=null && extras.containsKey("closing_loc_note") && extras.getInt("closing_loc_note",-1)==97) 
		{
			notificationManager.cancel(2);
			
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside close pending intent block...");
		}
		
		// drag intent in EOD
		if(extras!=null && extras.containsKey("drag_eod") && extras.getInt("drag_eod",-1)==89) 
		{
			
			notificationManager.cancel(13);
			
			trackNoteClose();
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside close pending intent block...");
		}
		
		// snooze 1 normal
		if(extras!=null && extras.containsKey("snooze1") && extras.getInt("snooze1",-1)==92) 
		{
			 UoloLogger.debug("NewNoteNotifDeleteHandler", "inside normal sn1 block...");
			 
			 // loadSnoozeTimes fills the list with numeric strings; the snooze1, snooze2 and
			 // snooze3 blocks read index 0, 1 and 2, so a shorter list makes get throw
			 // IndexOutOfBoundsException.
			 ArrayList<String> snoozeValues=new ArrayList<String>();
			 NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			 	
	         snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(0)));        
	         // The alarm handler compares this int with the current minute of the day through
	         // isPrefTimeNow, and treats 0 as no snooze.
	         editor.putInt("snooze_time", snoozeVal);
	         UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
			 notificationManager.cancel(2);
		}
		
		// snooze 2 normal
		if (extras!=null && extras.containsKey("snooze2") && extras.getInt("snooze2",-1)==93){
				
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside normal sn2 block...");
			
			ArrayList<String> snoozeValues=new ArrayList<String>();
			 NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			
			snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(1)));        
	        editor.putInt("snooze_time", snoozeVal);
	        UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
			notificationManager.cancel(2);
		}
		
		//Snooze 3 normal
		if(extras!=null && extras.containsKey("snooze3") && extras.getInt("snooze3",-1)==90) 
		{
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside noram sn3 block...");

			ArrayList<String> snoozeValues=new ArrayList<String>();
			NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			
			snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(2)));        
	        editor.putInt("snooze_time", snoozeVal);
	        UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
		
			notificationManager.cancel(2);
		}

		//Snooze 1 eod
		if(extras!=null && extras.containsKey("eod_snooze1") && extras.getInt("eod_snooze1",-1)==95) 
		{
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside eod snz1 block..");
			
			 ArrayList<String> snoozeValues=new ArrayList<String>();
			 NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			 
			 snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(0)));        
		     editor.putInt("snooze_time", snoozeVal);
		     UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
		     notificationManager.cancel(13);
		}

		// snooze 2 eod
		if(extras!=null && extras.containsKey("eod_snooze2") && extras.getInt("eod_snooze2",-1)==96) 
		{
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside eod snz2 block..");
			 ArrayList<String> snoozeValues=new ArrayList<String>();
			 NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			
			 snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(1)));        
		     editor.putInt("snooze_time", snoozeVal);
		     UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
					
			notificationManager.cancel(13);
		}

		// snooze 3 eod
		if(extras!=null && extras.containsKey("eod_snooze3") && extras.getInt("eod_snooze3",-1)==91) 
		{
			UoloLogger.debug("NewNoteNotifDeleteHandler", "inside eod snz3 block..");
			
			 ArrayList<String> snoozeValues=new ArrayList<String>();
			 NotificationBuildUtils.loadSnoozeTimes(snoozeValues,NewNoteNotifDeleteHandler.this);
			 
			 snoozeVal =NotificationBuildUtils.computeSnoozeMinutes(Integer.parseInt(snoozeValues.get(2)));        
		     editor.putInt("snooze_time", snoozeVal);
		     UoloLogger.debug("NewNoteNotifDeleteHandler", "setting next snz time to:"+snoozeVal);
						
			notificationManager.cancel(13);
		}
		
		// Reached by every intent with extras, even one matching no block; isMinGapPassed measures
		// the minimum gap from this millisecond timestamp.
		String deleteTime =  String.valueOf(new Date().getTime());
        editor.putString("note_notifcation_del_time", deleteTime);
        
        UoloLogger.debug("NewNoteNotifDeleteHandler", "saving notificaiton del time..."+deleteTime);
		editor.commit();
		// The work is finished within this call, so the service stops itself rather than staying
		// alive.
		stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is used only through started
		// intents.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}
	
	/**
	 * Does nothing unless extras hold local_note_clicked; a click then restarts the minimum gap
	 * the same way a dismissal does.
	 */
	public static void handleNoteClick(Context mycontext,Bundle extras)
	{
		if(extras!=null && extras.containsKey("local_note_clicked")) {
			trackNoteClick();
			
			SharedPreferences  	normalprefs =NoteUtils.getPrefs(mycontext);  
			SharedPreferences.Editor	editor=normalprefs.edit(); 
			String delTime =  String.valueOf(new Date().getTime());
			editor.putString("note_notifcation_del_time", delTime);
			editor.commit();
			UoloLogger.debug("NewNoteNotifDeleteHandler", "saving delete time of normal notification..");
		}
	}
	
	public static void trackNoteClick() {
		// clicknotif is a string flag, "0" by default; only a value that parses to 1 sends the
		// event, and a non-numeric value throws NumberFormatException.
		if(Integer.parseInt(NoteUtils.getPrefs(App.getAppContext()).getString("clicknotif", "0"))==1) {
			UoloLogger.debug("NewNoteNotifDeleteHandler", "click capture flag turned on..");
			NoteUtils.sendEventHit("localNotification", "localNotification", "localNoteClicked",NoteUtils.getDeviceUniqueId(App.getAppContext()),App.getAppContext());
		}
	}
	
	public static void trackNoteClose() {
		// Same rule as trackNoteClick, using the cancelnotif flag; it is called from the deleting
		// and drag_eod blocks.
		if(Integer.parseInt(NoteUtils.getPrefs(App.getAppContext()).getString("cancelnotif", "0"))==1) {
			UoloLogger.debug("NewNoteNotifDeleteHandler", "clsevent capture flag turned on..");
			NoteUtils.sendEventHit("localNotification", "localNotification", "localNoteClosed",NoteUtils.getDeviceUniqueId(App.getAppContext()),App.getAppContext());
		}

	}
	
}
