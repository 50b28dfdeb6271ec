/*
 * Plays one audio file per start request and reports progress on the default EventBus.
 * onStartCommand reads the file path, tag and note id from the extras and calls playAudio.
 * playAudio replaces any earlier MediaPlayer, starts playback and posts the current position as an
 * action-3 AudioPlayerObject, starting after 100 ms and repeating every 300 ms while playing. On
 * completion, finishPlayback posts an action-4 object with the total length in seconds and the
 * service stops itself. An incoming action-2 object also stops the service, and onDestroy releases
 * the player and unregisters from the bus.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.AudioPlayerObject;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AudioPlayerService extends Service {

    MediaPlayer mediaPlayer;
    /**
     * Gates the progress loop: finishPlayback clears it, so the next scheduled tick does not
     * reschedule itself.
     */
    boolean playing;
    Handler handler;
    EventBus eventBus;
    String logTag="AudioPlayerService";

    String tag;
    String noteId;



    public AudioPlayerService() {
        playing=false;
        tag="";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UoloLogger.error(logTag, "onStartCommand");
        // A new Handler is made on each start command on the main thread, where service callbacks
        // run, so progress ticks also run on the main thread.
        handler = new Handler();
        eventBus = EventBus.getDefault();
        registerEventBus();
        try {
            // Any failure reading extras or starting playback is only logged, including a null
            // intent when the system restarts the service. The service then stays registered and
            // running.
            Bundle bundle = intent.getExtras();
            tag=bundle.getString("tag");
            noteId = bundle.getString("note_id");
            UoloLogger.error(logTag, "playerBundle : " + bundle);
            playAudio(bundle.getString("audiofilepath"));
        } catch (Exception ex) {
            UoloLogger.info("AudioPlayerService", ex.toString());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void registerEventBus() {
        if (eventBus!=null&&!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Only action 2 acts here. The action-3 and action-4 objects this service posts itself also
     * reach this subscriber and fall into the default branch.
     */
    public void onEvent(final AudioPlayerObject playerObject) {
        switch (playerObject.getAction()) {
            case 2:
                stopSelf();
                break;
            default:
                break;
        }

    }

    public void playAudio(String audioFilePath) {
        playing=true;
        File audio = new File(audioFilePath);
        if ( !audio.exists() ) {
            UoloLogger.error(logTag, "audio file  not exists");
            return;
        }
        // Releasing the previous player first means a new start request cuts off whatever was
        // already playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // create returns null when the file cannot be prepared, and that case is reported with a
        // toast instead of an exception.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(audio));
        if(mediaPlayer==null)
        {
            Toast.makeText(this,"Not able to play audio file. File might be corrupted",Toast.LENGTH_LONG).show();
            return;
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlayback();
                stopSelf();
            }
        });
        // Ticks fire at about 100, 400, 700 ms and so on, each posting getCurrentPosition in
        // milliseconds, until playing is false or the player is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer!=null&& playing) {
                    int currentDuration=mediaPlayer.getCurrentPosition();
                    AudioPlayerObject audioPlayerObject = new AudioPlayerObject(3, currentDuration);
                    audioPlayerObject.setTag(tag);
                    audioPlayerObject.setNoteId(noteId);
                    eventBus.post(audioPlayerObject);
                    handler.postDelayed(this, 300);
                }
            }
        },100);

    }

    public void finishPlayback(){
        playing=false;
        if (mediaPlayer==null) {
            stopSelf();
        }
        try {
            // The duration is divided by 1000, so action 4 reports whole seconds while action 3
            // reports milliseconds. For example, 65,400 ms is reported as 65.
            int duration = mediaPlayer.getDuration() / 1000;
            AudioPlayerObject audioPlayerObject =new AudioPlayerObject(4,duration);
            audioPlayerObject.setTag(tag);
            audioPlayerObject.setNoteId(noteId);
            eventBus.post(audioPlayerObject);

            UoloLogger.error(logTag,"Media Total Duration "+duration);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch ( Exception ex) {
            UoloLogger.logException(logTag,"Exception",ex);
        }
    }

    public void releasePlayer(){
        // Removing all handler callbacks first stops the progress loop before the player is torn
        // down.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer!=null) {
            try {
                finishPlayback();
            } catch (Exception x) {
                UoloLogger.logException(logTag,"Exception",x);
            }finally {
                if (mediaPlayer!=null) {
                    mediaPlayer.release();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        UoloLogger.error(logTag,"onDestroy");
        super.onDestroy();
        // releasePlayer runs after super.onDestroy. If a player still exists, it posts a final
        // action-4 event before the bus registration is dropped.
        releasePlayer();
        unregisterEventBus();
    }

    public void unregisterEventBus() {
        if (eventBus!=null) {
            eventBus.unregister(this);
        }
    }
}
