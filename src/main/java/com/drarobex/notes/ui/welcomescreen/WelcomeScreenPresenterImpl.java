/*
 * Drives the splash screen from its constructor. It reads the logged-in user id from the app_pref
 * preferences, asks the view to load the background, then runs startSplash. For a logged-in user,
 * startSplash starts the uploader service and shows the stored welcome image whose file name
 * matches the first type-1 extra detail, with that detail's caption. Afterwards it posts a
 * download request when splash images are listed, and closes the screen four seconds later through
 * a Handler bound to the thread that built the presenter.
 */
package com.drarobex.notes.ui.welcomescreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.communication.WelcomeImageEvent;
import com.drarobex.notes.commons.database.Data.ExtraDetailRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.ExtraDetails;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class WelcomeScreenPresenterImpl implements WelcomeScreenPresenter {

    String loggedInUserId;
    User loggedInUser;
    WelcomeScreenView view;
    final String logTag = "WelcomeScreenPresenter";

    /**
     * Created with the presenter, so it uses the looper of the thread that builds it, which is the
     * main thread when the activity's onCreate does so.
     */
    Handler handler = new Handler();

    public WelcomeScreenPresenterImpl(WelcomeScreenView view) {
        this.view = view;

        SharedPreferences pref = view.getContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        loggedInUserId = pref.getString("logged_in_user", null);
        loggedInUser = new UserRepository(view.getContext()).getUserById(loggedInUserId);
        loadBackgroundImage();
        startSplash();
    }

    public void loadBackgroundImage() {
        UoloLogger.info(logTag, "setBackgroundDrawable");
        view.setBackgroundImage();
    }

    /**
     * Takes the first type-1 extra detail and keeps the text after the last slash of its value. It
     * returns the first file in the welcome images directory whose absolute path contains that
     * text, e.g. a value "x/y/pic.jpg" matches ".../pic.jpg". With no details, no match or any
     * exception, it returns null.
     */
    public String findLatestImagePath() {
        try {
            File directory = new File(Constants.welcomeImagesDirectory);
            // listFiles returns null when the directory does not exist; reading files.length then
            // throws into the catch, and the method returns null.
            File[] files = directory.listFiles();
            String[] strTemp;
            List<ExtraDetails> mExtraDetails = new ExtraDetailRepository(view.getContext()).getExtraDetailsByType(1);
            if( mExtraDetails.size() > 0 ) {
                strTemp = mExtraDetails.get(0).value.split("/");
                if( files.length > 0 ) {
                    for (int i = 0; i < files.length; ++i) {
                        UoloLogger.info(logTag, files[i].getAbsolutePath()+" "+strTemp[strTemp.length - 1]);
                        // This is a substring test, and the first matching file in listFiles order
                        // wins.
                        if (files[i].getAbsolutePath().indexOf(strTemp[strTemp.length - 1]) >= 0) {
                            return files[i].getAbsolutePath();
                        }
                    }
                } else {
                    UoloLogger.info( logTag, "File size in the directory is 0" );
                }
            }
        } catch (Exception e) {
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(  NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString() ));
        }
        return null;
    }

    public boolean isUserLoggedIn(){
        String userId = NoteUtils.getLoggedInUserId(view.getContext());
        // True only for a non-null, non-empty id.
        boolean loggedIn = userId != null && userId.length() > 0;
        return loggedIn;
    }

    public void startSplash() {
        try {
            if(  NoteUtils.getLoggedInUserId(view.getContext()) != null
                    && isUserLoggedIn() ) {
                // The uploader service starts only for a logged-in user, before the image lookup.
                view.startUploaderService();
                String imagePath = findLatestImagePath();
                if( !TextUtils.isEmpty(imagePath) ) {
                    // The same detail list is read again for its caption. With no details, the
                    // caption stays empty.
                    List<ExtraDetails> mExtraDetails = new ExtraDetailRepository(view.getContext()).getExtraDetailsByType(1);
                    String splashCaptionString = "";
                    if( mExtraDetails.size() > 0 ) {
                        splashCaptionString = mExtraDetails.get(0).extrainfo;
                    }
                    view.showImage(Uri.parse(imagePath), splashCaptionString);
                }else{
                    Log.i(logTag,"No Images Found.. ");
                }

            }
        } catch (Exception e) {
            // A failure here skips the image, but the download request and the delayed close below
            // still run.
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(  NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString() ));
        }

        // Ask for new splash screen images to be downloaded
        List<ExtraDetails> mExtraDetails = NoteUtils.getExtraDetailsSplashScreens(view.getContext());
        // The event is posted only when at least one splash image detail exists.
        if(mExtraDetails.size()>0) {
            EventBus.getDefault().post(new WelcomeImageEvent(mExtraDetails));
            UoloLogger.info(logTag, "Event Posted to download images");
        }

        // After 4000 ms, four seconds after construction, the screen closes whether or not an
        // image was shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.closeScreen();
            }
        }, 4000L);
    }
}
