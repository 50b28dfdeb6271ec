/*
 * Runs the note-composition screen. onCreate loads fonts, sets the layout, binds the title, note,
 * description, schedule and group views, hands the intent extras to a presenter and starts the
 * media uploader service. The activity is a passive view: it exposes its widgets and text through
 * getters and forwards save, send, back, group selection, date picks and activity results to the
 * presenter, which calls back to show dialogs or snack bars, or to finish with a result. The group
 * list is a fragment swapped into a container, and the options menu, schedule row and date picker
 * are toggled together as a schedule is set or cleared.
 */
package com.drarobex.notes.ui.createnote;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.grouplist.SelectGroupListActivityView;
import com.drarobex.notes.ui.grouplist.SelectGroupListFragment;
import com.drarobex.notes.ui.grouplist.SelectGroupListView;
import com.drarobex.notes.utils.DatePickerUtils;
import com.drarobex.notes.utils.FbUtils;
import com.drarobex.notes.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateNoteActivity extends BaseActivity implements CreateNoteView, SelectGroupListActivityView,
        DatePickerUtils.AfterDatePicked {

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu has been built; later handlers
     * check it before use.
     */
    protected MenuItem fbMenuItem;

    protected LinearLayout scheduleLayout;
    protected ImageButton clearScheduleButton;
    protected TextView scheduleTextView;
    protected ImageButton datePickerButton;
    /**
     * Save and send swap visibility: send is shown while a schedule is set, and save is shown
     * again when it is cleared.
     */
    public MenuItem saveMenuItem;
    public MenuItem sendMenuItem;
    public MenuItem optionsMenuItem;

    protected CreateNotePresenter presenter;
    protected Handler handler;
    protected Context context;
    protected LinearLayout contentLayout;
    protected FloatLabelLayout noteLayout;
    protected FloatLabelLayout descriptionLayout;
    protected EditText noteEditText;
    protected EditText descriptionEditText;
    protected HorizontalScrollView scrollView;
    protected FrameLayout overlayLayout;
    protected LinearLayout overlayContentLayout;
    protected RelativeLayout hintLayout;
    protected EditText titleEditText;
    protected Toolbar toolbar;
    protected LinearLayout snackBarAnchor;
    protected TooltipLayout tooltipLayout;
    protected TextView groupsTextView;
    protected TextView charCountTextView;

    protected FrameLayout groupListContainer;

    protected Typeface boldTypeface;
    protected Typeface lightTypeface;
    protected Typeface regularTypeface;
    /**
     * Trimmed title length plus trimmed note length, recomputed by refreshCharCount on every edit
     * of either field.
     */
    int textLength=0;
    /**
     * Lets setGroupsText build its label from the "usersList" extra only on its first call; every
     * later call shows the presenter's text.
     */
    boolean isUsersListPending = true;
    /**
     * Non-null when the intent carries "allContacts". It hides Facebook sharing and the date
     * picker, and switches the group list fragment into "allContacts" mode.
     */
    public String allContactsExtra = null;

    // Layout resource used by setContentView
    protected int layoutResId = 2130968609;

    /**
     * Order matters: the fonts must exist before initToolbar and the view setup apply them, and
     * setContentView must come before their findViewById calls. The presenter is built only after
     * every view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        UoloLogger.info("CreateNoteActivity", "onCreate");

        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);

        // Will use post delayed
        handler = new Handler();

        // Application context
        context = getApplicationContext();

        // Fonts
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

        // getExtras returns null when the intent has no extras, and that null is passed to
        // presenter.init as is.
        Bundle b = getIntent().getExtras();
        allContactsExtra = getIntent().getStringExtra("allContacts");

        // Overridable, so a subclass can supply another layout as long as it has the same view ids
        // looked up below.
        setContentView(getLayoutResId());

        // Toolbar
        initToolbar();

        // Present and manage view elements
        initNoteViews();

        initPresenter(b);

        // Replaces the field defaults of 300 and 0 used by updateCharCount with the configured
        // limits.
        maxTextLength = NoteUtils.getMaxTextLength(App.getAppContext());
        smsSignatureLength = NoteUtils.getSmsSignatureLength(App.getAppContext());

        startUploaderService();

    }
    
    protected int getLayoutResId(){
    	return layoutResId;
    }
    

    /**
     * Protected, so a subclass can build a different presenter; setPresenter can also replace it
     * later.
     */
    protected void initPresenter(Bundle b){
    	presenter = new CreateNotePresenterImpl(this, this);
        presenter.init(b);	
    }
    
    protected void setPresenter(CreateNotePresenter presenter){
    	this.presenter = presenter;
    }

    /**
     * Whether Facebook sharing is enabled for the logged-in user.
     */
    public boolean isFacebookEnabledForUser(){

        // The user id comes from the private "app_pref" preferences. The user it names is loaded
        // from the repository, and NoteUtils decides from that user whether sharing is enabled.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("app_pref", MODE_PRIVATE);
        String loggedInUserId = preferences.getString("logged_in_user", null);

        return NoteUtils.isFacebookEnabled(new UserRepository(this).getUserById(loggedInUserId));

    }

    /**
     * Builds the menu after onCreate. The Facebook item starts gray and is hidden when sharing is
     * off for the user, when that check throws, when the screen is opened for all contacts, or
     * when the presenter already holds a schedule.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        saveMenuItem = menu.findItem(R.id.save_menu_item);
        sendMenuItem = menu.findItem(R.id.menu_send_note);

        fbMenuItem = menu.findItem(R.id.menu_share_in_fb);

        // Turn the icon gray
        Drawable grayIcon = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_action_facebook),
                getResources().getColor(R.color.black_12_transp));

        fbMenuItem.setIcon(grayIcon);

        try {
            if (!isFacebookEnabledForUser()) {
                // Hide fb menu if sharing is disabled
                fbMenuItem.setVisible(false);
            }
        } catch (Exception e) {
            // A failed lookup also hides Facebook sharing, and the exception is logged and
            // reported to Crashlytics.
            fbMenuItem.setVisible(false);
            UoloLogger.info("CreateNoteActivity","exception",e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,null).toString()));
        }

        // && binds tighter than ||, so this reads allContactsExtra != null || (presenter != null
        // && presenter.hasSchedule()); either case also hides the date picker.
        if (allContactsExtra != null || presenter!=null && presenter.hasSchedule() ){
            fbMenuItem.setVisible(false);
            datePickerButton.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Every branch except home with a non-empty title falls through to the superclass call, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Save and send run the same presenter action; only the schedule logic decides which of
        // the two items is visible.
        if (id == R.id.menu_send_note || id == R.id.save_menu_item) {

            presenter.saveNote();

        }
        else if (id == android.R.id.home) {

            // With a title typed, the presenter decides how to leave and false is returned at
            // once; an empty title just closes the screen.
            if (titleEditText.getText().length() > 0) {
                presenter.onBackPressed();
                return ret;
            }
            else {
                finish();
            }
        }
        else if (id == R.id.action_settings) {

            // Settings opens the description overlay, which Done or the back key hides again.
            overlayLayout.setVisibility(View.VISIBLE);

        }
        else if (id == R.id.menu_share_in_fb) {

            // Pick the sharing path depending on the Facebook login state
            if (!FbUtils.isLoggedIn()) {

                // Without a Facebook login the plain send path gets the item; with one, the
                // presenter's Facebook path is used.
                presenter.sendNote(item);
            }
            else {

                presenter.sendNoteWithFacebook(item);
            }
        }

        ret = super.onOptionsItemSelected(item);

        return ret;
    }

    @Override
    public void onBackPressed() {

        // Back closes the innermost layer first: the group list, then the description overlay, and
        // only then the screen itself.
        if (groupListContainer.getVisibility() == View.VISIBLE){

            hideGroupList();

        }else
        if (overlayLayout.getVisibility() == View.VISIBLE) {

            overlayLayout.setVisibility(View.GONE);

        }
        else {
            // Pass back pressed to presenter if title is not empty
            if (titleEditText != null && titleEditText.getText().length() > 0) {
                presenter.onBackPressed();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass teardown; the check skips this when none
        // was assigned.
        if(presenter != null){
        	presenter.onDestroy();
        }
        super.onDestroy();
    }
    
    private void initToolbar(){
    	// Needs the layout to hold toolbar and toolbar_title_textview. With home-as-up enabled,
    	// the arrow arrives in onOptionsItemSelected as android.R.id.home.
    	toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tbTextview = (TextView) findViewById(R.id.toolbar_title_textview);
        tbTextview.setTypeface(boldTypeface);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    
    protected void initNoteViews(){
        // The main views are bound first; the title field then gets the same counter refresh as
        // the note field, so both feed one count.
        initMainViews();

        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        hintLayout.setVisibility(View.GONE);

        titleEditText = (EditText) findViewById(R.id.note_title_edittext);
        titleEditText.setTypeface(regularTypeface);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                refreshCharCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    protected void initMainViews(){

        datePickerButton = (ImageButton) findViewById(R.id.datepicker_button);
        // The picker reports back through onDatePicked on this activity, which checks the time
        // before anything on screen changes.
        datePickerButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            new DatePickerUtils(CreateNoteActivity.this, CreateNoteActivity.this, "Set").show();

                    }
                }
        );

        clearScheduleButton = (ImageButton) findViewById(R.id.clear_schedule_button);
        // Clearing reverses onDatePicked: the schedule row hides, the date picker returns, send
        // gives way to save, Facebook reappears if enabled, and the presenter's schedule is reset
        // to null.
        clearScheduleButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleLayout.setVisibility(View.GONE);
                        datePickerButton.setVisibility(View.VISIBLE);

                        if (sendMenuItem.isVisible()){
                            saveMenuItem.setVisible(true);

                        }
                        sendMenuItem.setVisible(false);
                        if (isFacebookEnabledForUser() && fbMenuItem!=null){
                            fbMenuItem.setVisible(true);
                        }

                        presenter.setSchedule(null);
                    }
                }
        );

        scheduleLayout = (LinearLayout) findViewById(R.id.schedule_layout);
        scheduleTextView = (TextView) findViewById(R.id.schedule_textview);
        scheduleTextView.setTypeface(regularTypeface);

        // Content
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Starts invisible and is exposed to the presenter through getContentLayout.
        contentLayout.setVisibility(View.INVISIBLE);

        // Read space
        noteEditText = (EditText) findViewById(R.id.reading_area_edittext);
        noteEditText.setTypeface(boldTypeface);
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                refreshCharCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Note layout
        noteLayout = (FloatLabelLayout) findViewById(R.id.reading_area_layout);
        // The float label layout is tied to its field so the label can follow the field's content.
        noteLayout.setEditText(noteEditText);

        // Scroll view
        scrollView = (HorizontalScrollView) findViewById(R.id.attachments_scrollview);

        snackBarAnchor = (LinearLayout) findViewById(R.id.layout_for_snackbar_anchor);

        tooltipLayout = (TooltipLayout) findViewById(R.id.send_to_floating_layout);


        // Groups
        groupsTextView = (TextView) findViewById(R.id.groups_textview);
        charCountTextView = (TextView)findViewById(R.id.char_count_textview);

        groupsTextView.setTypeface(lightTypeface);
        // The counter view is optional in the layout. updateCharCount does not check for it, but
        // within this class it is reached only through refreshCharCount's null check.
        if(charCountTextView != null)
        charCountTextView.setTypeface(lightTypeface);
        groupsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSelectGroups();
            }
        });

        // Holds the group list fragment; onBackPressed checks its visibility to decide whether
        // back should close the list.
        groupListContainer = (FrameLayout)findViewById(R.id.content_frame_layout);


        initGroupListViews();
    }
    

	/**
	 * Counts the trimmed title plus the trimmed note, so edge spaces and the description are not
	 * counted. The label is empty for 0, singular for 1 and plural otherwise. Example: "Hi " and "
	 * there" give 2 + 5 = 7, labelled "7 Characters".
	 */
	private void refreshCharCount() {
		if(charCountTextView != null){
                        
                        String titleText = titleEditText.getText().toString().trim();
                        String noteText =  noteEditText.getText().toString().trim();
                        
                        textLength = titleText.length() + noteText.length();

                        if(textLength == 0){
                            updateCharCount("", textLength);
                        }else
                        if (textLength == 1) {
                                updateCharCount("1 Character", textLength);
                        } else {
                                updateCharCount(textLength + " Characters", textLength);
                        }
                }
	}


    /**
     * Sets up the overlay and its description field.
     */
    protected void initGroupListViews(){
        // Frame layout
        overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);
        // The empty listener makes the overlay consume taps so they do not reach the views beneath
        // it.
        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume the click event
            }
        });

        TextView textLabel = (TextView) findViewById(R.id.overlay_text_label);
        textLabel.setTypeface(regularTypeface);

        Button doneButton = (Button) findViewById(R.id.overlay_done_button);
        doneButton.setTypeface(boldTypeface);
        doneButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.GONE);
            }
        });

        // Description layout
        descriptionEditText = (EditText) findViewById(R.id.description_edittext);
        descriptionEditText.setTypeface(lightTypeface);

        descriptionLayout = (FloatLabelLayout) findViewById(R.id.description_section_layout);
        descriptionLayout.setEditText(descriptionEditText);

        // Overlays layout
        overlayContentLayout = (LinearLayout) findViewById(R.id.overlay_content_layout);
        // The overlay starts hidden; the settings menu item shows it.
        overlayLayout.setVisibility(View.GONE);

    }

    @Override
    public void showSnackBar(final String msg) {
        // Runs through runOnUiThread, so a call from another thread still touches the views on the
        // UI thread. The bar is anchored to snackBarAnchor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SnackBar.Builder(CreateNoteActivity.this, snackBarAnchor).withMessage(msg).show();
            }
        });
    }

    @Override
    public void showErrorAndFinish() {
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        // Closing waits 1000 ms, so the screen stays up briefly while the toast appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public View getOverlayContentLayout() {
        return overlayContentLayout;
    }

    @Override
    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        View focusedView = this.getCurrentFocus();

        // The keyboard is hidden through the focused view's window token; with nothing focused,
        // only an error is logged.
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } else {
            UoloLogger.error("CreateNoteActivity", "focusedview is null");
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void finishWithResult(int result, int noteId, String noteUid) {
        // The caller receives the note uid under "note_uid" and the numeric note id under
        // "success", with result as the result code.
        Intent i = new Intent();
        i.putExtra("note_uid", noteUid);
        i.putExtra("success", noteId);
        setResult(result, i);
        finish();
    }

    @Override
    public void finishWithChannels(int result, int noteId, String channelIds) {

        UoloLogger.info("CreateNoteActivity"," FFFF "+result+" "+noteId+" "+channelIds);

        // Same shape as finishWithResult, but the channel ids string goes under "channel_ids"
        // instead of a note uid.
        Intent i = new Intent();
        i.putExtra("channel_ids", channelIds);
        i.putExtra("success", noteId);
        setResult(result, i);
        finish();
    }


    @Override
    public View getContentLayout() {
        return contentLayout;
    }


    @Override
    public View getHintLayout() {
        return hintLayout;
    }

    @Override
    public FloatLabelLayout getDescriptionLayout() {
        return descriptionLayout;
    }
    @Override
    public EditText getDescriptionEditText() {
        return descriptionEditText;
    }
    @Override
    public EditText getTitleEditText() {
        return titleEditText;
    }
    @Override
    public EditText getNoteEditText() {
        return noteEditText;
    }
    @Override
    public FloatLabelLayout getNoteLayout() {
        return noteLayout;
    }
    @Override
    public MenuItem getFbMenuItem() {
        return fbMenuItem;
    }
    @Override
    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public Activity getActivity() {
        return this;
    }



    @Override
    public String getDescriptionText() {
        return descriptionEditText.getText().toString();
    }

    @Override
    public String getTitleText() {
        return titleEditText.getText().toString();
    }

    @Override
    public int getNoteType() {
        // This screen reports type 1; a subclass can override it to report another.
        return 1;
    }


    /**
     * Setters
     */
    @Override
    public void setNoteText(CharSequence cs) {
        noteEditText.setText(cs);
    }

    /**
     * Defaults of 0 and 300, replaced in onCreate with the NoteUtils values.
     */
    private int smsSignatureLength = 0;
        private int maxTextLength = 300;
        /**
         * Shows the label, then colors it red when the signature length plus the counted text
         * exceeds the maximum, and white otherwise. Example: with a 20-character signature and a
         * maximum of 300, 280 counted characters total 300 and stay white, while 281 total 301 and
         * turn red.
         */
        public void updateCharCount(CharSequence text, int length)
        {
                charCountTextView.setText(text);
    			int totalLength = (smsSignatureLength + length);

    			UoloLogger.info("CreateNoteActivity","total characters "+totalLength);
                if (totalLength > maxTextLength)
                {
                        charCountTextView.setTextColor(Color.RED);
                }
                else
                {
                        charCountTextView.setTextColor(Color.WHITE);
                }


        }

    //region other

    @Override
    public void setDescriptionText(CharSequence cs) {
        descriptionEditText.setText(cs);
    }

    @Override
    public String getNoteText() {
        return noteEditText.getText().toString();
    }

    @Override
    public void showDialog(MaterialDialog dialog) {

        // If show throws, the exception is logged and reported to Crashlytics instead of
        // propagating to the presenter.
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.info("CreateNoteActivity","exception",e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,null).toString()));
        }
    }

    @Override
    public void showGroupList(Bundle args) {

        // Create a new fragment
		SelectGroupListFragment groupListFragment = SelectGroupListFragment.newInstance();

        groupListFragment.setArguments(args);
        // In all-contacts launches the fragment's mode is set before it is committed.
        if (allContactsExtra!=null){
            groupListFragment.mode = "allContacts";
        }
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame_layout, groupListFragment, "select_group_list_fragment")
                    .commitAllowingStateLoss();
        }catch (Exception e){
            UoloLogger.info("CreateNoteActivity","exception",e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,null).toString()));

        }

        groupListContainer.setVisibility(View.VISIBLE);
	}

    public void hideGroupList(){

        // Only a fragment found under the tag that is a SelectGroupListView gets replaced by an
        // empty Fragment and has its container hidden; otherwise the container stays as it is.
        Fragment f = getFragmentManager().findFragmentByTag("select_group_list_fragment");

        if (f != null && f instanceof SelectGroupListView){

            try {
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame_layout, new Fragment())
                        .commitAllowingStateLoss();

            }catch (Exception e){
                UoloLogger.info("CreateNoteActivity","exception",e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,null).toString()));

            }

            groupListContainer.setVisibility(View.GONE);
        }

        String nt = noteEditText.getText().toString();

        UoloLogger.info("CreateNoteActivity",nt);

        // Setting the note text, even to its current value, fires the note TextWatcher, so the
        // character counter is recomputed each time the list closes.
        if (TextUtils.isEmpty(nt)){

            noteEditText.setText("");

        }else {
            noteEditText.setText(noteEditText.getText().toString());
        }

    }

    @Override
    public void setGroupsText(CharSequence cs) {
        // On the first call, a space-separated "usersList" extra of ids takes precedence over cs.
        // Each id is looked up and the label shows "fname lname" entries joined by commas.
        // Example: ids "a b" resolving to Ann Lee and Bo Kim build "Ann Lee,Bo Kim,", and the last
        // character is cut to give "Ann Lee,Bo Kim".
        String users= getIntent().getStringExtra("usersList");

        if (users!=null && isUsersListPending){
            isUsersListPending=false;
            String[]userIds = users.split(" ");
            UserRepository mRepository = new UserRepository(getApplicationContext());
            String usersString ="";
            for (int i=0;i<userIds.length;i++ ){
                User user= mRepository.getUserById(userIds[i]);
                usersString+=user.fname+" "+user.lname+",";
            }

            groupsTextView.setText(usersString.substring(0,usersString.length()-1));

        }else {
            groupsTextView.setText(cs);
        }
    }

    @Override
    public void onBackRequested() {

        hideGroupList();
    }

    @Override
    public void onSelectionConfirmed(ArrayList<String> selectedGroups, ArrayList<String> selectedContacts) {
        // The presenter receives the selection before the list is closed.
        presenter.onContactsSelected(selectedGroups, selectedContacts);
        hideGroupList();
    }

    @Override
    public void onFinishRequested() {
        hideGroupList();
        // Closes the list and reports a generic error instead of the selection.
        showSnackBar("Something went wrong!");
    }

    //endregion

    @Override
    public void onActivityResult(int requestCode,
    		int resultCode,
    		Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// The superclass runs first, then every result is forwarded unchanged to the presenter set
    	// up in onCreate.
    	presenter.handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDatePicked(Calendar calendar){

        // Works in milliseconds from now. Rejected picks return before any view or presenter
        // change, so the schedule stays unchanged. 7776000000 is 90 × 86400000 ms; for example, a
        // time 30 seconds ahead gives a gap of 30000 and the one-minute message.
        long now = Calendar.getInstance().getTimeInMillis();
        long cal = calendar.getTimeInMillis();
        long gap = cal-now;

        UoloLogger.info("CreateNoteActivity","gap "+gap+" 7776000000");

        if (gap <0){
            showSnackBar("Your can't schedule in the past.");
            return;
        }
        // At least one minute, at most 90 days ahead
        if (gap <60000L){
            showSnackBar("Please select the time to be greater than one minute from now.");
            return;
        }else
        if(gap > 7776000000L){
           showSnackBar("Your schedule time is more than 90 days.");
            return;
        }


        // On an accepted time, the date picker gives way to a row showing the time in relative
        // form.
        datePickerButton.setVisibility(View.GONE);
        scheduleTextView.setText(DateUtils.formatRelativeDateTime(calendar));
        scheduleLayout.setVisibility(View.VISIBLE);

        // Send only replaces save if save is showing, and Facebook sharing is hidden while a
        // schedule is set.
        if (sendMenuItem!=null && saveMenuItem.isVisible()){
            sendMenuItem.setVisible(true);
        }

        if (saveMenuItem!=null){
            saveMenuItem.setVisible(false);
        }

        UoloLogger.info("CreateNoteActivity","Setting calendar in presenter");
        if (fbMenuItem!=null) {
            fbMenuItem.setVisible(false);
        }

        // The warning depends on the presenter's state before the new schedule is stored on the
        // next step.
        if(presenter.shouldWarnFacebook()) {
            showSnackBar("Scheduled Notes will not be shared on FaceBook.");
        }

        presenter.setSchedule(calendar);

    }

    
    /**
     * Runs on every onCreate; startService hands the intent to an already running service instead
     * of starting a second one.
     */
    public void startUploaderService() {

        UoloLogger.info("CreateNoteActivity", "starting image uploader service");

        Intent intent = new Intent(this, MediaUploaderService.class);

        startService(intent);
    }
    

}
