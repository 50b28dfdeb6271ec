/*
 * Hosts the scheduled-notes screen and serves as the view for ScheduleNotesPresenterImpl. It
 * creates the presenter last in onCreate, after the views exist, because the presenter's
 * constructor sets the header and adapter straight away. Button clicks, back navigation and
 * pausing are forwarded to the presenter. The activity also registers on EventBus for
 * SuccessEvent, which closes the delete progress dialog and reloads the list. onDestroy
 * unregisters the activity and releases the presenter.
 */
package com.drarobex.notes.ui.schedulednotes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CalendarContract;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.SuccessEvent;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.utils.SpaceItemDecoration;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

public class ScheduledNotesActivity extends AppCompatActivity implements ScheduleNotesView {
    ScheduleNotesPresenter presenter;
    private Toolbar toolbar;
    private CircularImageView avatarView;
    private TextView channelNameText;
    private TextView subtitleText;
    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private RelativeLayout selectionBar;
    private ImageView clearButton;
    private ImageView deleteButton;
    private TextView selectionCountText;
    MaterialDialog progressDialog;
    private Typeface titleTypeface;
    private Typeface selectionTypeface;
    private Typeface subtitleTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968640);
        EventBus.getDefault().register(this);
        initViews();
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        presenter=new ScheduleNotesPresenterImpl(this,getIntent().getExtras(),this);
    }

    @Override
    public CircularImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void setChannelName(String name) {
        channelNameText.setText(name);
        subtitleText.setText("Scheduled Notes");
    }

    /**
     * Looks up the list, the toolbar with its avatar, title and subtitle, and the root layout, and
     * applies the typefaces that TypefaceUtils returns for 1, 3 and 5. rootLayout is the anchor
     * that showMessage uses for snackbars.
     */
    public void initViews() {
        titleTypeface = TypefaceUtils.getTypeface(App.getInstance(), 1);
        selectionTypeface = TypefaceUtils.getTypeface(App.getInstance(), 5);

        subtitleTypeface = TypefaceUtils.getTypeface(this, 3);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        toolbar = (Toolbar)findViewById(R.id.toolbar);
        avatarView = (CircularImageView) toolbar.findViewById(R.id.note_icon);
        channelNameText = (TextView)toolbar.findViewById(R.id.title);
        channelNameText.setTypeface(titleTypeface);
        subtitleText = (TextView)toolbar.findViewById(R.id.sub_title);
        subtitleText.setTypeface(subtitleTypeface);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        initSelectionBar();


    }
    @Override
    public void setNotesAdapter(NoteObjectRecycleAdapter adapter) {

        // Sets the list layout and the spacing from the separator_height dimension before
        // attaching the adapter.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));

        int separatorHeight = getResources().getDimensionPixelSize(R.dimen.separator_height);
        recyclerView.addItemDecoration(new SpaceItemDecoration(separatorHeight));



        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Stops any audio the adapter is playing before the screen finishes.
        presenter.stopPlayback();
        finish();

    }

    @Override
    public void onPause() {
        // Playback is stopped on every pause, so audio does not continue once the screen leaves
        // the foreground.
        presenter.stopPlayback();

        super.onPause();
    }
    private void initSelectionBar() {
        selectionBar = (RelativeLayout) findViewById(R.id.selection_bar);
        // An empty listener makes the bar clickable, so taps on it are consumed and do not reach
        // the list underneath.
        selectionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        clearButton = (ImageView) findViewById(R.id.clear_selection);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearSelection();
            }
        });
        // The view with the copy_notes id acts as the delete button and asks for confirmation
        // before deleting anything.
        deleteButton = (ImageView) findViewById(R.id.copy_notes);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });
        selectionCountText = (TextView) findViewById(R.id.selected_count_text);
        selectionCountText.setTypeface(selectionTypeface);
        // Hidden until the presenter reports the first selection.
        selectionBar.setVisibility(View.GONE);
    }

    @Override
    public void setSelectionBarVisible(boolean visible) {
        if(visible)
            selectionBar.setVisibility(View.VISIBLE);
        else
            selectionBar.setVisibility(View.GONE);
    }

    @Override
    public void setSelectionTitle(String title) {
        selectionCountText.setText(title);
    }


    /**
     * Only Yes triggers deletion; No just dismisses the dialog.
     */
    public void showDeleteConfirmation(){

        new MaterialDialog.Builder(this)
                .title("Delete Scheduled Notes")

                .content("Do you want to delete selected Notes?")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.deleteSelectedNotes();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }
    @Override
    public void showMessage(String message) {
        new SnackBar.Builder(this, rootLayout).withMessage(message).withStyle(SnackBar.Style.INFO).show();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.release();
        super.onDestroy();
    }
    /**
     * EventBus calls this on the main thread for each SuccessEvent. Results 2 and 3 both dismiss
     * the progress dialog, clear the selection and reload the list with a refresh, and only 3 also
     * shows the 15-minute message. Any other result is ignored.
     */
    public void onEventMainThread(SuccessEvent successEvent){

        if(successEvent.result==2){

            // progressDialog is assigned only by showProgress(true), which deleteSelectedNotes
            // calls after posting the request.
            progressDialog.dismiss();

           presenter.clearSelection();
            presenter.loadNotes(true);
            setSelectionBarVisible(false);
        }
        else if(successEvent.result==3){

            progressDialog.dismiss();
            presenter.clearSelection();
            presenter.loadNotes(true);
            setSelectionBarVisible(false);
            showMessage("Selected note cannot be deleted now. Scheduled notes can be deleted upto before 15 minutes of scheduled time");

        }
    }
    @Override
    public void showProgress(boolean show) {

        if(show) {
            progressDialog = new MaterialDialog.Builder(ScheduledNotesActivity.this)

                    .progress(true, 10)
                    .content("Please wait...")
                    .cancelable(false)
                    .build();

            progressDialog.show();
        }
        else
        {
            progressDialog.dismiss();
        }

    }

    @Override
    public void openCalendarEvent(Bundle calendarEventBundle) {


        boolean isAppInstalled;

        try {
            Intent calIntent = new Intent(Intent.ACTION_INSERT);
            calIntent.setData(CalendarContract.Events.CONTENT_URI);
            calIntent.putExtras(calendarEventBundle);
            isAppInstalled = calIntent.resolveActivityInfo(getPackageManager(), 0) != null;
            if (isAppInstalled) {
                startActivity(calIntent);
            }
        } catch (Exception e) {
            UoloLogger.error("ScheduledNotesActivity","Exception"+e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));


            showMessage("Unable to find Calendar app on your phone");
        }
    }

    @Override
    public void openPreview(Bundle b) {
        Intent intent= new Intent(this, PreviewActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }
}
