/*
 * Calls each broadcast receiver's onReceive directly, with the Robolectric application as context,
 * and reads the services it started from the shadow application's queue of started intents in
 * start order. Boot and the sync alarm each start the WebSocket sync service. A connectivity
 * change starts three services in a fixed order. The alarm with request code 2 zeroes two counters
 * in app_pref and starts nothing. The push broadcast goes through the system and starts the GCM
 * intent service.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.drarobex.notes.paymentgateway.PostPreviousTransactionStatusToServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each receiver starts what it is for. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call removes one intent from the started-services queue, so successive calls walk the
     * services in the order they were started. null means the queue is empty.
     */
    private String nextStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheSync() {
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(WebSocketConnectionService.class.getName(), nextStarted());
    }

    @Test
    public void networkStartsSyncAndUploaders() {
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The three asserts follow the receiver's start order, so changing that order in the
        // receiver breaks this test.
        assertEquals(PostPreviousTransactionStatusToServerService.class.getName(), nextStarted());
        assertEquals(WebSocketConnectionService.class.getName(), nextStarted());
        assertEquals(QuizUploaderService.class.getName(), nextStarted());
    }

    @Test
    public void syncAlarmRestartsTheSync() {
        new AlarmBroadcastReceiver().onReceive(app, new Intent().putExtra("requestCode", 1));
        assertEquals(WebSocketConnectionService.class.getName(), nextStarted());
    }

    @Test
    public void dailyAlarmResetsCounters() {
        SharedPreferences prefs = app.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // Nonzero values 4 and 2 show that the alarm clears both counters. A default of -1 tells a
        // missing key apart from a stored 0.
        prefs.edit().putInt("UploadCnt", 4).putInt("DownloadCnt", 2).commit();
        new AlarmBroadcastReceiver().onReceive(app, new Intent().putExtra("requestCode", 2));
        assertEquals(0, prefs.getInt("UploadCnt", -1));
        assertEquals(0, prefs.getInt("DownloadCnt", -1));
        // null confirms that this alarm code starts no service.
        assertNull(nextStarted());
    }

    @Test
    public void pushStartsTheGcmService() {
        // This push is sent with sendOrderedBroadcast to an explicit class rather than by a direct
        // call, so the main looper must be idled before the receiver has run and its service start
        // can be read.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class)
                .putExtra("event", "refresh_notes"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(GcmIntentService.class.getName(), nextStarted());
    }
}
