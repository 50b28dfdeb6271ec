/*
 * Backs the promo-redeem screen. initialize checks the arguments and loads the matching user and
 * note. onRedeemClicked validates the typed number and then runs a timed progress sequence on the
 * view. A missing argument, context or record ends in view.onInvalidData. The redeeming flag is
 * set when the sequence starts and cleared only when success is reported, which blocks repeat taps
 * while the timers are pending.
 */
package com.drarobex.notes.ui.promo.redeem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.ValidationUtils;

public class PromoRedeemPresenterImpl implements PromoRedeemPresenter {

    private PromoRedeemView view;

    private String noteId;
    private String userId;

    private Note note;
    private User user;

    private boolean redeeming;

    private NoteRepository noteRepository;
    private UserRepository userRepository;

    public PromoRedeemPresenterImpl(PromoRedeemView view) {
        this.view = view;
    }

    @Override
    public void initialize(Bundle arguments) {
        // Each failed check reports invalid data and stops before the repositories are built, so
        // note and user may still be unset afterwards.
        if(arguments == null){
            view.onInvalidData();
        } else{
            noteId = arguments.getString("note_id", null);
            userId = arguments.getString("user_id", null);
            if(noteId == null || userId == null){
                view.onInvalidData();
            } else{

                Context context = view.getContext();
                if(context == null){
                    view.onInvalidData();
                } else{
                    // The repositories need the view's context, so they are built only after it is
                    // confirmed non-null.
                    noteRepository = new NoteRepository(context);
                    userRepository = new UserRepository(context);

                    user = userRepository.getUserById(userId);
                    note = noteRepository.getNote(noteId);

                    if(user == null || note == null){
                        view.onInvalidData();
                    } else{
                        String title = note.title;
                        view.setHeading(title);
                        view.setSubtitle("Get 15% discount on early registration");
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onRedeemClicked() {
        // Ignores taps from the start of a redeem until the success callback, about 3.2 seconds.
        if(redeeming){
            return;
        }
        // Checks run in this order: empty, phone format, then network; only the first failure is
        // shown.
        String mobile = view.getMobileNumber().trim();
        if(mobile.isEmpty()){
            view.showSnackbar("Please Enter Mobile Number");
        } else if(!ValidationUtils.isValidPhone(mobile)){
            view.showSnackbar("Please Enter Valid Mobile Number");
        } else if(!NetworkUtils.isNetworkConnected(view.getContext(),true)){
            view.showSnackbar("Unable to connect to the network. Please check your connection");
        } else{
            // connected to network, mobile number is valid.
            // show progress in button.
            redeeming = true;
            // A Handler made here uses the calling thread's looper, which is the UI thread of the
            // click, so the posted runnables update the views on that thread.
            Handler handler = new Handler();
            view.setProgressState(2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setProgressState(3);
                    // Success is reported 200 ms after the button reaches state 3, so the finished
                    // state is briefly visible; the total is about 3.2 s from the tap.
                    scheduleClose();
                }
            }, 3000);

            // Runs right after the delay is posted, so the host hears of the start before state 3
            // is set.
            view.onRedeemStarted();

        }
    }

    private void scheduleClose() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                redeeming = false;
                view.onRedeemSuccess();
            }
        },200);

    }
}
