/*
 * Shows the group-creation form: two labelled text inputs and a progress button, wired to a
 * CreateGroupPresenterImpl that is created in onCreate. A click calls the presenter. The presenter
 * then reads the inputs back through the getters and drives the button through setSubmitState.
 * Messages, navigation and closing are passed on to the attached activity as a NoteListView. The
 * presenter is paused, resumed and destroyed in step with the fragment, and canClose lets the host
 * ask whether leaving is allowed while a request is pending.
 */
package com.drarobex.notes.ui.creategroup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;
import com.drarobex.notes.ui.notelist.NoteListView;

public class CreateGroupFragment extends Fragment implements CreateGroupView {
    /**
     * Kept across onCreateView calls, so a later inflation failure can fall back to the earlier
     * view.
     */
    View rootView;
    /**
     * Null when the activity does not implement NoteListView; each method below that forwards to
     * it checks for this and then does nothing.
     */
    private NoteListView noteListView;
    private Context context;
    private CreateGroupPresenter presenter;

    private EditText groupNameInput;
    private EditText groupDescriptionInput;
    private CircularProgressButton submitButton;

    private Typeface regularFont;
    private Typeface boldFont;

    public CreateGroupFragment() {
    }

    public static CreateGroupFragment newInstance() {
        return new CreateGroupFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stored here because onAttach runs before onCreate, and both the presenter and the font
        // loading need it.
        this.context = activity;

        try {
            // A failed cast is only logged; getUserId then returns null, and createGroup stops
            // with an error instead of sending.
            noteListView = (NoteListView) activity;
        } catch (ClassCastException ex) {
            UoloLogger.logException("CreateGroupFragment", "ClassCastException", ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in the constructor because it needs the context from onAttach;
        // the presenter registers on the event bus as it is constructed.
        presenter = new CreateGroupPresenterImpl(this, this.context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UoloLogger.info("CreateGroupFragment", "onDestroy called");
        // Unregisters the presenter and cancels its queued response handling, so no reply reaches
        // this fragment after destruction.
        presenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.pause();
        UoloLogger.info("CreateGroupFragment", "pause called");

    }

    @Override
    public void onResume() {
        super.onResume();

        UoloLogger.info("CreateGroupFragment", "resume called");
        if (presenter != null) {
            presenter.resume();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UoloLogger.info("CreateGroupFragment", "onCreateView");

        // A view kept from an earlier call may still sit in its old parent, and Android will not
        // add a view that already has one, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            rootView = inflater.inflate(R.layout.fragment_create_group_layout, container,
                    false);
        } catch (InflateException e) {
            // Rethrown only when there is no earlier view to fall back on.
            if (rootView == null) {
                throw e;
            }
            // keep the previously inflated view
        }

        this.regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        this.boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");


        FloatLabelLayout nameLayout = (FloatLabelLayout) rootView.findViewById(R.id.fll);
        FloatLabelLayout descriptionLayout = (FloatLabelLayout) rootView.findViewById(R.id.fgl);
        groupNameInput = (EditText) rootView.findViewById(R.id.group_name_submit_input);
        groupNameInput.setTypeface(this.regularFont);
        nameLayout.setEditText(groupNameInput);


        groupDescriptionInput = (EditText) rootView.findViewById(R.id.group_description_submit_input);
        groupDescriptionInput.setTypeface(this.regularFont);
        descriptionLayout.setEditText(groupDescriptionInput);

        ((TextView) rootView.findViewById(R.id.group_name_textview)).setTypeface(this.regularFont);
        ((TextView) rootView.findViewById(R.id.group_description_textview)).setTypeface(this.regularFont);
        submitButton = (CircularProgressButton) rootView.findViewById(R.id.submitButton);
        submitButton.setTypeface(this.boldFont);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.createGroup();
            }
        });

        UoloLogger.info("CreateGroupFragment", "return super");
        return rootView;
    }

    @Override
    public void setSubmitState(int state) {
        // Maps the presenter's states onto progress values: the presenter sets 1 when the request
        // is sent, 2 on failure and 3 on success, and any other code resets to 0. State 1 sets 0
        // first, then turns on indeterminate mode at 60.
        switch (state) {
            case 0:
                submitButton.setProgress(0);
                break;
            case 1:
                submitButton.setProgress(0);
                submitButton.setIndeterminateProgressMode(true);
                submitButton.setProgress(60);
                break;
            case 2:
                submitButton.setProgress(-1);
                break;
            case 3:
                submitButton.setProgress(100);
                break;
            default:
                submitButton.setProgress(0);
                break;
        }
    }

    @Override
    public String getGroupName() {
        // Returns an empty string before the view exists, so the presenter's trim() never gets
        // null and rejects the name as too short.
        return this.groupNameInput != null ? this.groupNameInput.getText().toString() : "";
    }

    @Override
    public String getGroupDescription() {
        return this.groupDescriptionInput != null ? this.groupDescriptionInput.getText().toString() : "";
    }

    @Override
    public String getUserId() {
        // Null here makes createGroup show an error and close the host.
        return this.noteListView != null ? this.noteListView.getInputText() : null;
    }

    @Override
    public void showMessage(String message) {
        if (this.noteListView != null) {
            this.noteListView.showMessage(message);
        }
    }

    @Override
    @Deprecated
    public void openGroupScreen(Bundle data) {
        if (this.noteListView != null) {
            this.noteListView.openChannel(data, -42);
        }
    }

    @Override
    public void finishHost() {
        if (this.noteListView != null) {
            this.noteListView.dismissCreateGroupFragment();
        }
    }

    @Override
    @Deprecated
    public void showDialog(final  MaterialDialog dialog) {
        // Posted to the UI thread so the caller's thread does not matter; an exception from show()
        // is printed and the dialog is dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean canClose() {
        // False only within 15 seconds after a create request is sent; see the presenter's
        // canExit.
        return this.presenter.canExit();
    }

    @Override
    public void onChannelCreated(Channel channel) {
        if (this.noteListView != null) {
            // Called by the presenter once the new channel is saved locally.
            this.noteListView.openChannel(channel);
        }
    }
}
