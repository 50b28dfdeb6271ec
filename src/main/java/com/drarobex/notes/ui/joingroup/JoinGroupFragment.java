/*
 * Hosts the join-a-group form (a code field, an info label and a progress button) and hands all
 * validation, sending and storage to a JoinGroupPresenterImpl. The host activity must implement
 * JoinGroupActivityView. It supplies the user id at creation and receives the open-channel,
 * dialog-dismiss and tooltip calls. onCreate builds the presenter and initializes it with that id,
 * or closes the screen half a second later when there is none. Button clicks go to the presenter,
 * which calls back through the JoinGroupView methods here to set the button state, show snack bars
 * and dialogs, and open the joined group.
 */
package com.drarobex.notes.ui.joingroup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public class JoinGroupFragment extends Fragment implements JoinGroupView {
    private View rootView;
    private Context context;
    private JoinGroupPresenter presenter;
    private FloatLabelLayout floatLabelLayout;
    private EditText editText;
    private TextView labelView;
    private CircularProgressButton submitButton;
    private Typeface regularTypeface, boldTypeface;
    private JoinGroupActivityView activityView;

    public static JoinGroupFragment newInstance() {
        return new JoinGroupFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for the presenter and the font assets, since
        // onCreate and onCreateView run after attach.
        context = activity;

        // If the activity does not implement the interface, the exception is only logged and
        // activityView stays null. Every later host call checks for null, and getUserId then
        // returns null, so onCreate takes its close path.
        try {
            activityView = (JoinGroupActivityView) activity;
        } catch (ClassCastException e) {
            UoloLogger.logException("JoinGroupFragment", "ClassCastException", e);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new JoinGroupPresenterImpl(this, context);
        final Bundle args = new Bundle();

        // Without a user id, init is never called, so the presenter never loads a user or
        // registers on the event bus. The close is delayed 500 ms through a handler on the current
        // thread.
        if (getUserId() == null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeScreen();
                }
            }, 500);
        } else {
            // The id goes under "user_id", the key the presenter's init reads.
            args.putString("user_id", getUserId());
            presenter.init(args);
        }
    }

    @Override
    public void onDestroy() {
        UoloLogger.info("JoinGroupFragment", "onDestroy called");
        super.onDestroy();

        // Unregisters the presenter from the event bus and closes whichever of its repositories
        // were created.
        presenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, the presenter parks a success dialog and shows it from onResumed.
        presenter.onPaused();
        UoloLogger.info("JoinGroupFragment", "pause called");
    }

    @Override
    public void onResume() {
        super.onResume();
        UoloLogger.info("JoinGroupFragment", "resume called");

        if (presenter != null) {
            presenter.onResumed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        UoloLogger.info("JoinGroupFragment", "onCreateView");

        // A view kept from an earlier creation is detached from its old parent before rootView is
        // replaced by a fresh inflation.
        if (rootView != null) {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            rootView = inflater.inflate(R.layout.fragment_join_group, container, false);
        } catch (InflateException e) {

        }

        // Both Dosis faces are loaded from assets on each view creation: regular for the field and
        // label, bold for the button.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        floatLabelLayout = (FloatLabelLayout) rootView.findViewById(R.id.layout_float_edit_text);
        editText = (EditText) rootView.findViewById(R.id.edit_text_float_label);
        editText.setTypeface(regularTypeface);
        // The float-label container is handed the edit text whose input drives its label.
        floatLabelLayout.setEditText(editText);

        labelView = (TextView) rootView.findViewById(R.id.text_info);
        labelView.setTypeface(regularTypeface);

        submitButton = (CircularProgressButton) rootView.findViewById(R.id.button_submit);
        submitButton.setTypeface(boldTypeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The presenter validates the code and either sends the request, shows a user
                // chooser or shows a snack bar. After that the host, when attached, is asked for
                // its error-and-exit state.
                presenter.onJoinClicked();

                if (activityView != null) {
                    activityView.showErrorAndExit();
                }
            }
        });
        return rootView;
    }

    /**
     * The user id comes from the host's getInputText; it is null when no host view is attached.
     */
    private String getUserId() {
        if (activityView != null) {
            return activityView.getInputText();
        }
        return null;
    }

    @Override
    public void showMessage(final String msg) {

    }

    @Override
    public void showSnackBar(final String msg) {
        final Activity activity = getActivity();

        if (activity != null) {
            // The snack bar is anchored to rootView and skipped while the fragment has no
            // activity.
            new SnackBar.Builder(activity, rootView).withMessage(msg).show();
        }
    }

    @Override
    public String getGroupCode() {
        // Trimmed so surrounding spaces don't count toward the presenter's five-character check.
        return editText.getText().toString().trim();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showCreateGroupHelp(boolean isForced) {

    }

    @Override
    public void onHelpDismissed() {

    }

    @Override
    public void showProgressState(JoinGroupActivity.PROGRESS_STATE state) {
        // CircularProgressButton reads progress 0 as idle, -1 as error, 100 as complete and a
        // value in between as running.
        switch (state) {
            case STATE_IDLE:
                submitButton.setProgress(0);
                break;

            case STATE_FAILED:
                submitButton.setProgress(-1);
                break;

            case STATE_SUCCESS:
                submitButton.setProgress(100);
                break;

            case STATE_PROGRESS:
                // Going through 0 first puts the button back in idle before indeterminate mode is
                // switched on and 60 starts the spinner.
                submitButton.setProgress(0);
                submitButton.setIndeterminateProgressMode(true);
                submitButton.setProgress(60);
                break;

            default:
                submitButton.setProgress(0);
                break;
        }
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, final String data) {

    }

    @Override
    public void openActivityForResult(Bundle extras, int requestCode) {
        if (activityView != null) {
            activityView.openChannel(extras, requestCode);
        }
    }

    @Override
    public void showDialog(final MaterialDialog dialog) {
        // Showing is posted to the UI thread, and any exception from show is caught and printed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showErrorAndExit() {

    }

    @Override
    public void closeScreen() {
        if (activityView != null) {
            // Closing the screen here means asking the host to dismiss its dialog.
            activityView.dismissDialog();
        }
    }

    @Override
    public void onJoinSuccess() {
        if (activityView != null) {
            activityView.hideTooltip();
        }
    }

    @Override
    public boolean canSendRequest() {
        // Delegates to the presenter's 15-second in-flight check, which can also resend the
        // pending request.
        return presenter.isRequestReady();
    }
}
