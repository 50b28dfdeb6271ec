/*
 * Shows one note in a detail screen and acts as the passive view for a presenter. onCreate builds
 * a NoteDetailsPresenterImpl, loads three fonts and inflates the layout. It then binds each
 * widget, and only after that hands the intent extras to presenter.loadNote, so the presenter's
 * calls back into applyState, the setters and the widget getters find bound views. Menu, button,
 * status-icon and back actions go either to the presenter or straight to Android intents. A bottom
 * sheet holds the readers list and is closed by back before the activity itself. The presenter
 * gets release() in onDestroy.
 */
package com.drarobex.notes.ui.notedetail;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.github.mrengineer13.snackbar.SnackBar;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.AppServerEvent;
import com.drarobex.notes.noteobject.TagsAdapter;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.ui.notedetail.readuserdetails.NoteReadUsersRecyclerAdapter;
import com.drarobex.notes.ui.share.SharedContentReceiverActivity;
import com.drarobex.notes.utils.DividerItemDecoration;
import com.drarobex.notes.utils.TrackLinkUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CheckListItemTV;
import com.drarobex.notes.views.CustomLinearLayoutManager;
import com.drarobex.notes.views.RSVPResponseButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailsActivity extends BaseActivity implements
        NoteDetailsView {

    /**
     * Created first thing in onCreate; the menu, every click listener and onDestroy dereference
     * it.
     */
    private NoteDetailsPresenter presenter;

    private Toolbar toolbar;

    private TextView headerView;

    private TextView titleView;

    private TextView contentText;

    private LinearLayout checkListContainer;

    private RelativeLayout placeholderContainer;

    /**
     * Shared by states 3 and 9 of applyState and also handed to the presenter through
     * getStatusIcon, so both sides may change it.
     */
    private ImageView statusIcon;
    private ImageView shareIcon;

    private RelativeLayout bottomContainer;

    private TextView footerNote;

    private TextView infoLabel;

    private TextView statsLabel;

    private TextView ownerLabel;

    private TextView headingLabel;

    /**
     * The three fonts are loaded in onCreate before setupToolbar and bindViews read them; indexes
     * 1, 5 and 6 are passed to TypefaceUtils as they stand.
     */
    private Typeface titleFont;

    private Typeface regularFont;

    private Typeface boldFont;

    private ImageView coverImage;

    private FrameLayout attachmentFrame;

    private ImageView previewImage;

    private ImageView secondaryImage;

    private LinearLayout attachmentsSection;

    private TextView footerValue;

    private TextView dateLabel;

    private TextView statusLabel;

    private View dividerView;

    /**
     * Hosts the read-users sheet; back and the toolbar home arrow both close it before leaving the
     * screen.
     */
    private BottomSheetLayout bottomSheet;

    private TextView actionLabel;

    private TextView descriptionView;

    private RelativeLayout imageContainer;

    /**
     * Kept from menu creation; only its visibility is changed in this class.
     */
    private MenuItem shareMenuItem;

    /**
     * Intent extras passed unchanged to presenter.loadNote; getExtras gives null when the intent
     * carried none.
     */
    private Bundle savedArgs;
    private TextView authorLabel;
    private TextView detailLabel;
    private LinearLayout extraLayout;

    /**
     * Assigned only when showReadUsersSheet inflates a sheet, so it stays null until then.
     */
    private RecyclerView readersList;
    private ProgressBar loadingBar;
    private RelativeLayout eventContainer;
    private TextView footerLabel;
    private ImageView profileImage;
    private ImageView backgroundImage;
    private ProgressBar progressBar;
    private TextView nameLabel;
    private LinearLayout emptyStateContainer;

    private LinearLayout actionButton;
    private TextView countLabel;
    private TextView dueDateView;
    private TextView descriptionLabel;
    private RSVPResponseButton rsvpButton;
    private LinearLayout tagsContainer;
    private GridView tagsGrid;
    private LinearLayout statsContainer;
    private RelativeLayout secondarySection;
    private TextView primaryLabel;
    private TextView secondaryLabel;

    /**
     * Hides the share action for note types 3, 8 and 9 and for personal notes, so the presenter
     * must answer getNoteType and isPersonalNote by the time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_detail, menu);

        shareMenuItem = menu.findItem(R.id.action_share);
        if(presenter.getNoteType() == 3 || presenter.getNoteType() == 8 || presenter.getNoteType() == 9 || presenter.isPersonalNote()) {
            shareMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * Settings is consumed with no action. Home runs the same path as the back key, so an open
     * sheet is dismissed first. Share asks the presenter and then still returns the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }else if(id == R.id.action_share) {
            presenter.shareNote();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * presenter.release() runs after the superclass teardown, as the last step of the activity's
     * life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UoloLogger.info("NoteDetailsActivity", "onCreate");

        // The presenter receives this activity in both constructor arguments.
        presenter = new NoteDetailsPresenterImpl(this, this);
        titleFont = TypefaceUtils.getTypeface(this,1);
        regularFont = TypefaceUtils.getTypeface(this,5);
        boldFont= TypefaceUtils.getTypeface(this,6);

        UoloLogger.debug("PDF TEST", "NoteDetailsActivity:  inside oncreate");

        // Must come before setupToolbar and bindViews, which look up views by id in this layout.
        setContentView(R.layout.note_details_new);

        setupToolbar();
        bindViews();



        savedArgs = getIntent().getExtras();

        // Called last so that every view callback loadNote triggers finds bound widgets.
        presenter.loadNote(savedArgs);

    }

    /**
     * Shows a short toast and finishes the activity; nothing else on the screen is updated first.
     */
    @Override
    public void showError() {
        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Puts the fixed heading into the toolbar's own TextView and blanks the default title so only
     * one title shows. The up arrow it enables arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        UoloLogger.debug("PDF TEST", "NoteDetailsActivity  setupToolbar");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTV = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
        toolbarTV.setTypeface(titleFont);
        toolbarTV.setText("Note Details");

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Looks up each widget once and applies one of the three fonts. Later setters assume these
     * fields are non-null, so this must run after setContentView and before presenter.loadNote.
     */
    private void bindViews() {



        headerView = (TextView) findViewById(R.id.header_view);
        headerView.setTypeface(boldFont);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setTypeface(boldFont);

        contentText = (TextView) findViewById(R.id.content_view);
        contentText.setTypeface(regularFont);

        checkListContainer = (LinearLayout) findViewById(R.id.check_list_view);
        statusIcon = (ImageView) findViewById(R.id.image_status);
        placeholderContainer = (RelativeLayout) findViewById(R.id.event);
        footerLabel = (TextView) findViewById(R.id.note_footer);
        footerLabel.setTypeface(regularFont);
        detailLabel = (TextView) findViewById(R.id.status);
        detailLabel.setTypeface(regularFont);


        profileImage = (ImageView) findViewById(R.id.profile_image);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        // The ring drawable is built from XML by hand. If that fails, the inner catch logs it and
        // frame stays null, so setBackground clears the image's background.
        try{
            Resources r = getResources();
            Drawable frame = null;
            try {
                frame = Drawable.createFromXml(r, r.getXml(R.drawable.circle_ring_drawable));
            }catch(Exception e){
                Log.e("NoteDetailsActivity", "Exception loading drawable");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            }

            backgroundImage.setBackground(frame);

        }catch (Exception e) {
            UoloLogger.error("NoteDetailsActivity", "exception", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));

        } catch(Error e) {
            UoloLogger.error("NoteDetailsActivity", "exception", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));

        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        nameLabel = (TextView) findViewById(R.id.name);

        emptyStateContainer = (LinearLayout) findViewById(R.id.empty_container);
        actionButton = (LinearLayout) findViewById(R.id.event_button);
        countLabel = (TextView) findViewById(R.id.rsvp_count);
        countLabel.setTypeface(boldFont);
        dueDateView = (TextView) findViewById(R.id.event_due_date);
        dueDateView.setTypeface(regularFont);
        descriptionLabel = (TextView) findViewById(R.id.event_description);
        descriptionLabel.setTypeface(boldFont);
        rsvpButton = (RSVPResponseButton) findViewById(R.id.rsvp_response);
        tagsContainer = (LinearLayout) findViewById(R.id.tags_layout);
        tagsGrid = (GridView) findViewById(R.id.custom_grid_view_container_view);


        secondarySection = (RelativeLayout) findViewById(R.id.footer_view);
        statsContainer = (LinearLayout) findViewById(R.id.stats_container);
        primaryLabel = (TextView) findViewById(R.id.primary_stats_counter);
        primaryLabel.setTypeface(regularFont);
        secondaryLabel = (TextView) findViewById(R.id.secondary_stats_counter);
        secondaryLabel.setTypeface(regularFont);
        extraLayout = (LinearLayout) findViewById(R.id.footer_section);
        authorLabel = (TextView) findViewById(R.id.author_name);
        authorLabel.setTypeface(boldFont);
        footerValue = (TextView) findViewById(R.id.note_footer_text);
        footerValue.setTypeface(regularFont);
        dateLabel = (TextView) findViewById(R.id.time_stamp);
        dateLabel.setTypeface(boldFont);
        statusLabel = (TextView) findViewById(R.id.message_status);
        statusLabel.setTypeface(boldFont);

        coverImage = (ImageView) findViewById(R.id.cover_image);
        actionLabel = (TextView) findViewById(R.id.action_label);
        descriptionView = (TextView) findViewById(R.id.content_description);
        descriptionView.setTypeface(regularFont);
        actionLabel.setTypeface(titleFont);
        actionLabel.setVisibility(View.VISIBLE);
        imageContainer = (RelativeLayout) findViewById(R.id.top_section);

        eventContainer = (RelativeLayout) findViewById(R.id.gift);
        previewImage = (ImageView) findViewById(R.id.preview_imageview);
        secondaryImage = (ImageView) findViewById(R.id.image_name);

        attachmentFrame = (FrameLayout) findViewById(R.id.event_image);
        headingLabel=(TextView) findViewById(R.id.attachment);
        headingLabel.setTypeface(titleFont);
        ownerLabel = (TextView) findViewById(R.id.share_edit);
        ownerLabel.setTypeface(titleFont);
        statsLabel = (TextView) findViewById(R.id.content_edit);
        statsLabel.setTypeface(regularFont);
        infoLabel = (TextView) findViewById(R.id.link_details);
        infoLabel.setTypeface(titleFont);
        footerNote = (TextView) findViewById(R.id.note_read_current);
        footerNote.setTypeface(regularFont);

        dividerView = findViewById(R.id.divider_view);

        bottomContainer = (RelativeLayout) findViewById(R.id.see_details);
        attachmentsSection = (LinearLayout) findViewById(R.id.link_container);
        shareIcon = (ImageView) findViewById(R.id.share_image);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottom_sheet_view);

        loadingBar = (ProgressBar) findViewById(R.id.loading_progress);

        // Both the indeterminate and the progress drawables are tinted, so the bar is green in
        // either mode; SRC_IN keeps each drawable's shape and replaces its colour.
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.green_primary), PorterDuff.Mode.SRC_IN);
        loadingBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_primary), PorterDuff.Mode.SRC_IN);

        // setElevation exists only from Lollipop (API 21), so it sits behind the version check
        // together with the red background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setBackgroundResource(R.drawable.base_red);
            actionButton.setElevation(0);
        }
        // Calendar and RSVP taps only reach the presenter; the view's own addToCalendar(Bundle) is
        // the method that fires the calendar intent.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addToCalendar();

            }
        });

        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showRsvpDialog();

            }
        });
    }

    /**
     * Resets the optional sections to GONE, then shows the one that matches prevState. 6 shows the
     * image section, 7 or 10 the event section, and 2 the checklist with the plain content hidden.
     * 8 shows the placeholder, and 4 the empty state plus the footer section when isFile is true.
     * 9 shows a 250 by 250 px status icon with a grey attachment drawable, and 3 a tappable status
     * icon. Any other value leaves every section hidden.
     */
    @Override
    public void applyState(int prevState, boolean isFile) {

        checkListContainer.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        placeholderContainer.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);

        imageContainer.setVisibility(View.GONE);

        eventContainer.setVisibility(View.GONE);

        // With isFile true, the secondary section keeps whatever visibility it already had instead
        // of being reset.
        if(!isFile)
        secondarySection.setVisibility(View.GONE);



        switch (prevState) {
            case 6:
                imageContainer.setVisibility(View.VISIBLE);

                break;
            case 7:
            case 10:
                eventContainer.setVisibility(View.VISIBLE);

                break;
            case 2:
                checkListContainer.setVisibility(View.VISIBLE);
                // contentText is only ever hidden in this method, never shown again.
                contentText.setVisibility(View.GONE);

                break;
            case 8:
                placeholderContainer.setVisibility(View.VISIBLE);

                break;
            case 4:
                emptyStateContainer.setVisibility(View.VISIBLE);

                if(isFile)
                    extraLayout.setVisibility(View.VISIBLE);

                break;
            case 9:
                statusIcon.setVisibility(View.VISIBLE);
                // Layout params are raw pixels, so 250 is not scaled for screen density; Picasso
                // then loads the drawable into the resized icon.
                ViewGroup.LayoutParams params = statusIcon.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                params.width = 250;
                params.height = 250;
                statusIcon.setLayoutParams(params);
                Picasso.with(App.getContext()).load(R.drawable.spr_event_attachment_grey).into(statusIcon);

            break;

            case 3:
                statusIcon.setVisibility(View.VISIBLE);
                // The read-list listener is attached only in this case; moving to another state
                // hides the icon but leaves the listener on it.
                statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        presenter.openReadList();

                    }
                });
                break;
        }
    }

    @Override
    public void setHeader(String text){
        headerView.setText(text);
    }

    /**
     * Null or empty text hides the content view and keeps its old text. In either case the view is
     * linkified, so link taps go to the handler below.
     */
    @Override
    public void setContentText(String string) {
        if(string!= null && !string.isEmpty())
            contentText.setText(string);
        else
            contentText.setVisibility(View.GONE);

        TrackLinkUtils.linkifyText(contentText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
            @Override
            public void handleLinkClick(String link) {
                UoloLogger.debug("NoteDetailsActivity","Link :: "+link);
                // Links that contain click=1 are also posted on EventBus as AppServerEvent type 1.
                // Every link, reported or not, then opens in a Custom Tab on this activity.
                if(link.contains("click=1")) {
                    EventBus.getDefault().post(new AppServerEvent(1, link));
                }
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(NoteDetailsActivity.this,  Uri.parse(link));

            }
        });
    }

    /**
     * Same flow as setContentText but for styled text. Only null hides the view, so an empty
     * Spanned is still set; link taps are handled the same way.
     */
    @Override
    public void setContentSpanned(Spanned spanned) {
        if(spanned != null)
        contentText.setText(spanned);
        else
            contentText.setVisibility(View.GONE);

        TrackLinkUtils.linkifyText(contentText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
            @Override
            public void handleLinkClick(String textView) {
                UoloLogger.debug("NoteDetailsActivity", "Link :: " + textView);

                if (textView.contains("click=1")) {
                    EventBus.getDefault().post(new AppServerEvent(1, textView));
                }
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(NoteDetailsActivity.this, Uri.parse(textView));
            }
        });
    }

    @Override
    public void setTitleText(CharSequence title) {

        titleView.setText(title);
    }

    /**
     * A non-empty list gets a new TagsAdapter, built on the application context, on each call.
     * Null or empty hides the whole tags block instead.
     */
    @Override
    public void showTags(ArrayList<String> stringArrayList) {

        if (null != stringArrayList && !stringArrayList.isEmpty()) {
            TagsAdapter mGridAdapter = null;
            mGridAdapter = new TagsAdapter(getApplicationContext(), R.layout.tags_item, stringArrayList);
            tagsGrid.setAdapter(mGridAdapter);
        }else {
            tagsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Clears earlier rows first so that repeated calls do not stack items. Each CheckListItemTV is
     * added directly, so passing one that already has a parent makes addView throw. Null or empty
     * hides the container.
     */
    @Override
    public void showCheckList(List<CheckListItemTV> checkListItems) {
        if (checkListContainer.getChildCount() != 0)
            checkListContainer.removeAllViews();

        if(checkListItems != null && !checkListItems.isEmpty()) {
            for (CheckListItemTV checkListItemTV : checkListItems) {
                checkListContainer.addView(checkListItemTV);
            }
        }
        else
            checkListContainer.setVisibility(View.GONE);
    }

    /**
     * These getters hand raw widgets to the presenter so it can load images, toggle progress and
     * write text itself; they return null before bindViews runs.
     */
    @Override
    public ImageView getStatusIcon() {
        return statusIcon;
    }

    @Override
    public ImageView getProfileImage() {
        return profileImage;
    }

    @Override
    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public TextView getNameLabel() {
        return nameLabel;
    }

    @Override
    public void setDueDate(String date){
        dueDateView.setText(date);
    }
    @Override
    public void setDescriptionText(String string)
    {

        descriptionLabel.setText(string);
    }

    /**
     * The int goes straight to RSVPResponseButton.setState, which defines what each value means.
     */
    @Override
    public void setRsvpState(int state){
        rsvpButton.setState(state);
    }
    @Override
    public void setPrimaryLabel(CharSequence string)
    {
        primaryLabel.setText(string);
    }

    @Override
    public void setSecondaryLabel(CharSequence string)
    {
        secondaryLabel.setText(string);
    }

    @Override
    public void setAuthorText(CharSequence charSequence) {
        authorLabel.setText(charSequence);
    }

    @Override
    public void setStatusText(CharSequence charSequence) {
        statusLabel.setText(charSequence);
    }
    @Override
    public void setDateText(CharSequence charSequence) {
        dateLabel.setText(charSequence);
    }
    /**
     * Builds an ACTION_INSERT on the calendar events URI with the caller's bundle as extras.
     * resolveActivityInfo is checked first, so a device with no handler gets a snackbar rather
     * than an ActivityNotFoundException. Any exception is logged and shows the same message.
     */
    @Override
    public void addToCalendar(Bundle bundle) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            intent.putExtras(bundle);

            boolean isIntentSafe = intent.resolveActivityInfo(getPackageManager(), 0) != null;
            if (isIntentSafe) {
                startActivity(intent);
            } else {
                showSnackbar("Unable to find Calendar app on your phone");
            }
        }catch (Exception e){
            UoloLogger.error("NoteDetailsActivity", "exception", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));

            showSnackbar("Unable to find Calendar app on your phone");
        }
    }

    /**
     * Starts PreviewActivity with the given bundle copied into the intent extras.
     */
    @Override
    public void openPreview(Bundle bd) {
        Intent intent = new Intent(NoteDetailsActivity.this, PreviewActivity.class);
        intent.putExtras(bd);
        startActivity(intent);
    }

    /**
     * The string is shown directly as the message text, not looked up as a resource.
     */
    @Override
    public void showSnackbar(String messageId) {
        new SnackBar.Builder(NoteDetailsActivity.this)
                .withMessage(messageId)
                .show();
    }

    /**
     * Sends the content to the app's own SharedContentReceiverActivity with ACTION_SEND, not to a
     * system chooser. Type 3 is marked image/jpeg and any other type text/plain.
     */
    @Override
    public void shareContent(Bundle bd, int type) {

        Intent sharingIntent = new Intent(NoteDetailsActivity.this, SharedContentReceiverActivity.class);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtras(bd);

        if(type == 3)
            sharingIntent.setType("image/jpeg");
        else
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    /**
     * An open sheet is dismissed and consumes the press. Otherwise normal back runs; if that
     * throws IllegalStateException, the activity finishes through supportFinishAfterTransition and
     * the exception is logged.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            try { super.onBackPressed(); }
            catch(IllegalStateException e){
                super.supportFinishAfterTransition();

                UoloLogger.error("NoteDetailsActivity", "exception", e);

                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            }
        }
    }

    /**
     * The "View Stats" screen hit is sent each time a listener is installed, not on each tap of
     * the stats block.
     */
    @Override
    public void setStatsClickListener(View.OnClickListener listener) {
        NoteUtils.sendScreenHit("View Stats");
        statsContainer.setOnClickListener(listener);
    }


    @Override
    public void setShareVisibility(int visibility) {
        shareIcon.setVisibility(visibility);
    }

    /**
     * Glide loads the resource id through the application context, so the request is tied to the
     * application rather than to this activity's lifecycle.
     */
    @Override
    public void loadCoverImage(int drawableId) {
     Glide.with(App.getContext()).load(drawableId).into(coverImage);
    }

    @Override
    public void setCoverVisibility(int visibility) {
        coverImage.setVisibility(visibility);
    }

    /**
     * Writes into actionLabel; ownerLabel is reached only through getOwnerLabel.
     */
    @Override
    public void setOwnerText(CharSequence charSequence) {
        actionLabel.setText(charSequence);
    }

    @Override
    public void setCoverClickListener(View.OnClickListener listener) {
        coverImage.setOnClickListener(listener);
    }

    @Override
    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    @Override
    public TextView getActionLabel() {
        return actionLabel;
    }

    @Override
    public void setPreviewDrawable(Drawable drawable) {
        previewImage.setImageDrawable(drawable);
    }

    /**
     * Toggles secondaryImage, while setPreviewDrawable and getPreviewImage work on previewImage.
     */
    @Override
    public void setPreviewImageVisibility(int visibility) {
        secondaryImage.setVisibility(visibility);
    }

    @Override
    public void setAttachmentVisibility(int visibility) {
        attachmentFrame.setVisibility(visibility);
    }

    @Override
    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    @Override
    public void setAttachmentsVisibility(int visibility) {
        attachmentsSection.setVisibility(visibility);
    }

    @Override
    public ImageView getPreviewImage() {
        return previewImage;
    }

    @Override
    public ImageView getSecondaryImage() {
        return secondaryImage;
    }

    @Override
    public View getDividerView() {
        return dividerView;
    }

    @Override
    public FrameLayout getAttachmentFrame() {
        return attachmentFrame;
    }

    @Override
    public TextView getOwnerLabel() {
        return ownerLabel;
    }

    @Override
    public TextView getStatsLabel() {
        return statsLabel;
    }

    @Override
    public TextView getFooterNote() {
        return footerNote;
    }

    @Override
    public TextView getInfoLabel() {
        return infoLabel;
    }

    @Override
    public TextView getHeadingLabel() {
        return headingLabel;
    }



    /**
     * Inflates a fresh sheet layout on each call and gives its list a vertical layout manager, a
     * divider and the adapter. The header goes to the primary counter id, which
     * updateBottomSheetSubtitle later rewrites, and the title goes to the secondary one. If a
     * sheet is already showing, the newly built view is not shown.
     */
    @Override
    public void showReadUsersSheet(CharSequence title, CharSequence header, NoteReadUsersRecyclerAdapter adapter) {

        // Inflated with no parent, because showWithSheetView attaches it to the sheet.
        View purchaseAddressView = getLayoutInflater().inflate(R.layout.read_users_sheet, null, false);
        readersList = (RecyclerView) purchaseAddressView.findViewById(R.id.members_list);
        TextView headerLabel = (TextView) purchaseAddressView.findViewById(R.id.primary_stats_counter);
        TextView titleLabel = (TextView) purchaseAddressView.findViewById(R.id.secondary_stats_counter);
        titleLabel.setText(title);
        titleLabel.setTypeface(regularFont);
        headerLabel.setText(header);
        headerLabel.setTypeface(regularFont);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        readersList.setLayoutManager(layoutManager);
        readersList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        readersList.setAdapter(adapter);
        readersList.refreshDrawableState();
        if (!bottomSheet.isSheetShowing()) {
            bottomSheet.showWithSheetView(purchaseAddressView);
        }
    }

    /**
     * Rewrites the header counter of the open sheet in place. It only logs when the sheet is null,
     * the text is null or empty, or no sheet is showing, so calling it before showReadUsersSheet
     * has no effect.
     */
    @Override
    public void updateBottomSheetSubtitle(CharSequence subtitleText) {
        if (bottomSheet == null) {
            UoloLogger.info("NoteDetailsActivity", "Bottom sheet null");
        } else if (TextUtils.isEmpty(subtitleText)) {
            UoloLogger.info("NoteDetailsActivity", "SubTitle can't be updated with empty text");
        } else if (!bottomSheet.isSheetShowing()) {
            UoloLogger.info("NoteDetailsActivity", "Bottom sheet is not peeked");
        } else {
            ((TextView) bottomSheet.getSheetView().findViewById(R.id.primary_stats_counter))
                    .setText(subtitleText);
            bottomSheet.refreshDrawableState();
            bottomSheet.refreshDrawableState();
        }
    }


    /**
     * Null or empty hides the description view; otherwise the text is set but the view is not made
     * visible again.
     */
    @Override
    public void setSubtitleText(String subtitle) {

            if (TextUtils.isEmpty(subtitle)) {
                descriptionView.setVisibility(View.GONE);
            }else {
                descriptionView.setText(subtitle);
            }
    }
}
