/*
 * Reacts to connectivity broadcasts by starting background services and posting EventBus events.
 * When the active network is fully connected, it starts three services, posts
 * WebSocketRequestEvent(1, ""), may post AppUpGradeEvent to request login details, and posts
 * WelcomeImageEvent, which MediaUploaderService handles by fetching welcome images. A static flag
 * records whether the last state seen was disconnected, so NetworkConnectivityEvent codes 2, 3 or
 * 4 (mobile, Wi-Fi, other) go out only on a change from disconnected to connected, while code 1 is
 * posted on every disconnected broadcast.
 */
package com.drarobex.notes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarobex.notes.commons.communication.WelcomeImageEvent;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.AppUpGradeEvent;
import com.drarobex.notes.communication.ServiceCommunicationEvent;
import com.drarobex.notes.paymentgateway.PostPreviousTransactionStatusToServerService;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Static, so it lasts across receiver instances within one process; it starts as true, which
	 * makes the first connected broadcast after the process starts count as a transition.
	 */
	private static boolean disconnectedState = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UoloLogger.info("NetworkChangeReceiver", "action : "+action);
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // isConnectedOrConnecting is also true while the network is still connecting; in that
            // case the flag is updated and the type event is posted, but no services start, since
            // starting them needs isConnected below.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            	UoloLogger.info("NetworkChangeReceiver", "network connected or connecting");
            	if(netInfo.isConnected()){
            		UoloLogger.info("NetworkChangeReceiver", "network connected");
            		Intent intentPostStatus = new Intent(context,PostPreviousTransactionStatusToServerService.class);
                    context.startService(intentPostStatus);
            		Intent intentWebSocketService = new Intent(context,WebSocketConnectionService.class);
            		context.startService(intentWebSocketService);
            		Intent intentQuizUploader = new Intent(context,QuizUploaderService.class);
                    context.startService(intentQuizUploader);

            		UoloLogger.info("NetworkChangeReceiver", "PostPreviousTransactionStatusToServerService started");
            		
            		EventBus eventBus = EventBus.getDefault();
            		eventBus.post(new WebSocketRequestEvent(1, ""));
            		
            		
            		// Login details are requested only while NoteUtils reports the flag as set.
            		if(NoteUtils.getLoginDetailsFlag(context)){
            			
            			UoloLogger.info("NetworkChangeReceiver", "Get LoginDetails is true - On Network Changed Rceiver");
            			UoloLogger.info("NetworkChangeReceiver", "Posting event to get login details");
            			eventBus.post(new AppUpGradeEvent(1));
            			
            		}
            		EventBus.getDefault().post(new WelcomeImageEvent(true));
            		UoloLogger.info("NetworkChangeReceiver", "event sent");
            	}
            	// Repeated connected broadcasts with no disconnect between them post no further
            	// type event.
            	if(disconnectedState){
            		UoloLogger.info("NetworkChangeReceiver", "connected from disconnected state");
            		disconnectedState = false;
            		switch (netInfo.getType())
            	    {
            	        case ConnectivityManager.TYPE_MOBILE:
            	        {
            	            UoloLogger.info("NetworkChangeReceiver", "mobile data");
            	            EventBus.getDefault().post(new NetworkConnectivityEvent(2));
            	        }
            	        break;

            	        case ConnectivityManager.TYPE_WIFI:
            	        {
            	            UoloLogger.info("NetworkChangeReceiver", "wifi data");
            	            EventBus.getDefault().post(new NetworkConnectivityEvent(3));
            	        }
            	        break;

            	        default:
            	        {
            	            UoloLogger.info("NetworkChangeReceiver", "type: "+netInfo.getType());
            	            EventBus.getDefault().post(new NetworkConnectivityEvent(4));
            	        }
            	        break;    
            	    }
            	}else{
            		UoloLogger.info("NetworkChangeReceiver", "connected from connected state");
            	}
              
            }else{
            	// Posted on every such broadcast, including repeated ones, and sets the flag again
            	// so that the next connection is reported by its type.
            	EventBus.getDefault().post(new NetworkConnectivityEvent(1));
            	disconnectedState = true;
              if(netInfo == null){
                  UoloLogger.error("NetworkChangeReceiver", "networkinfo null");
              }else{
                  UoloLogger.error("NetworkChangeReceiver", "networkin disconnected");
              }
            }
        }else{
            UoloLogger.error("NetworkChangeReceiver","some different action");
        }
    }
    
    
    public void onEvent(ServiceCommunicationEvent event){
    	
    }
}
