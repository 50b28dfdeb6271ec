/*
 * Shows a channel's notes in two pager tabs, images and videos at position 0 and documents at
 * position 1, and lets the user select notes and delete their local files. The two fragments
 * report selections through the listener callbacks, which store them in imageNotes or docNotes and
 * show or hide the delete icon and select-all label. The delete icon opens a confirmation dialog
 * for the current tab. Confirming deletes each selected note's local file, blanks its mmpath_local
 * in the repository, reloads the tab and resets the selection. getImages and getDocs fill the full
 * lists that the select-all label compares against, and each tab operation reaches the live
 * fragment through the adapter by position.
 */
package com.drarobex.notes.ui.channel;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.CustomDialog;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class MediaGalleryActivity extends BaseActivity
        implements DocumentMediaFragment.SelectDocumentListener,
        ImageMediaFragment.SelectImageOrVideoListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Set in onCreate to one less than the page count, with a minimum of 1.
     */
    int offscreenPageLimit;
    /**
     * Page fragments in tab order; the adapter reads this same list, so index 0 must stay the
     * image fragment and index 1 the document fragment to match the casts made by position
     * elsewhere.
     */
    List<Fragment> fragments = new Vector<>();
    /**
     * Full lists for the channel, assigned only by loadImages and loadDocs; the select-all label
     * compares the selection size against these.
     */
    List<Note> allImages;
    List<Note> allDocs;
    private AppCompatImageView deleteButton;
    private String channelId;
    private MaterialTextView selectAllText;
    /**
     * Current selections as last reported by the fragments; the confirm dialogs count these lists
     * and the delete methods walk them.
     */
    private List<Note> imageNotes;
    private List<Note> docNotes;
    private NoteRepository noteRepository;

    /**
     * Image tab callback: a non-empty selection shows the delete and select-all controls and
     * refreshes the label, while an empty one hides them and resets the current tab's selection.
     */
    @Override
    public void onSelectionChanged(List<Note> selectedFiles) {
        imageNotes = selectedFiles;
        if (!selectedFiles.isEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            updateSelectAllForImages();
        } else {
            deleteButton.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
            updateCurrentTab();
        }
    }
/**
 * Deletes each selected document's local file and, on success, blanks mmpath_local and saves the
 * note, so the record stays but no longer points at a file, then reloads the tab. Notes whose path
 * is already empty are skipped, and a failed delete shows an error and leaves the note unchanged.
 * Afterwards the controls are hidden, the stored selection is emptied and the tab's selection is
 * cleared.
 */
void deleteDocs(List<Note> selectedFiles) {
    for (Note note:selectedFiles) {
        if (!note.mmpath_local.isEmpty()) {
            boolean success = (FileUtils.deleteDocumentFile(this, new File(note.mmpath_local)));
            if (success) {
                note.mmpath_local = "";
                noteRepository.updateNote(note);
                UoloLogger.log("MediaGalleryActivity", "Deleted");
                // Runs once per deleted note, so deleting three documents reloads the tab three
                // times.
                refreshCurrentTabAfterDelete();
            } else {
                showMessage(getString(R.string.something_went_wrong));
            }
        }
    }
    selectAllText.setVisibility(View.GONE);
    deleteButton.setVisibility(View.GONE);
    docNotes.clear();
    updateCurrentTab();
}
    void deleteImages(List<Note> selectedFiles) {
        for (Note note : selectedFiles) {
            if (!note.mmpath_local.isEmpty()) {
                boolean success = false;
                File fl = new File(note.mmpath_local);
                String fl_name = fl.getName();
                // A file name containing .mp4, such as clip.mp4, goes to video deletion; any other
                // name, such as photo.jpg, is deleted as an image.
                if (fl_name.contains(".mp4")) {
                    success = (FileUtils.deleteVideoFile(this, fl));
                } else {
                    success = (FileUtils.deleteImageFile(this, fl));
                }
                UoloLogger.log("MediaGalleryActivity", "Deleted");
                if (success) {
                    note.mmpath_local = "";
                    noteRepository.updateNote(note);
                    refreshCurrentTabAfterDelete();
                } else {
                    showMessage(getString(R.string.something_went_wrong));
                }
            }
        }
        selectAllText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        imageNotes.clear();
        updateCurrentTab();
    }


    /**
     * Document tab counterpart of onSelectionChanged, keeping docNotes in step with the document
     * fragment.
     */
    @Override
    public void onDocumentSelectionChanged(List<Note> selectedDocs) {
        docNotes = selectedDocs;
        if (!selectedDocs.isEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            updateSelectAllForDocs();
        } else {
            deleteButton.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
            updateCurrentTab();
        }
    }
    /**
     * Activity.runOnUiThread runs the task at once when called on the main thread and otherwise
     * posts it, so allDocs is current on return only for main-thread callers. The repository is
     * created here if it is still null.
     */
    void loadDocs(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(noteRepository == null){
                    noteRepository = new NoteRepository(MediaGalleryActivity.this);
                }
                allDocs = noteRepository.getDocumentNotes(channelId);
            }
        });}
    /**
     * Triggers a reload and returns whatever allDocs holds afterwards.
     */
    public List<Note> getDocs() {
        loadDocs();
        return allDocs;
    }
    public List<Note> getImages() {
        loadImages();
        return allImages;
    }
    /**
     * Same as loadDocs but fills allImages from the channel's media notes.
     */
    void loadImages() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(noteRepository == null){
                    noteRepository = new NoteRepository(MediaGalleryActivity.this);
                }
                allImages = noteRepository.getMediaNotes(channelId);
            }
        });
    }

    /**
     * Binds the views and wires the two header controls; the delete icon acts on the tab shown,
     * with position 0 asking to delete images and any other position documents.
     */
    void initViews() {
        setTitle("");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarTitle = findViewById(R.id.toolbar_title_textview);
        tabLayout = findViewById(R.id.media_tabs);
        viewPager = findViewById(R.id.vp_fragment_container);
        deleteButton =findViewById(R.id.iv_delete_btn);
        selectAllText = findViewById(R.id.tv_select_all);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() == 0) {
                    confirmDeleteImages();
                } else {
                    confirmDeleteDocs();
                }
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text carries the select-all state: while it reads Deselect All a tap
                // clears everything, otherwise it selects everything.
                if (selectAllText.getText().toString().equalsIgnoreCase("Deselect All")) {
                    selectAll(false);
                } else {
                    selectAll(true);
                }
            }
        });
    }

    /**
     * For FragmentStatePagerAdapter, instantiateItem returns the fragment already attached at that
     * position, so this reaches the live page rather than a new one. After the fragment changes
     * its selection, the label is recomputed.
     */
    void selectAll(boolean check) {
        int currentTab = viewPager.getCurrentItem();
        Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentTab);
        if (currentTab == 0) {
            ((ImageMediaFragment) currentFragment).selectAll(check);
            updateSelectAllForImages();
        } else {
            ((DocumentMediaFragment) currentFragment).selectAll(check);
            updateSelectAllForDocs();
        }
    }

    /**
     * Shows Deselect All only when every document is selected, judged by count: with 5 documents
     * and 5 selected it reads Deselect All, with 4 selected Select All. Needs allDocs loaded and
     * docNotes set first.
     */
    void updateSelectAllForDocs() {
        if (docNotes.size() == allDocs.size()) {
            selectAllText.setText("Deselect All");
        } else {
            selectAllText.setText("Select All");
        }
    }

    void updateSelectAllForImages() {
        if (imageNotes.size() == allImages.size()) {
            selectAllText.setText("Deselect All");
        } else {
            selectAllText.setText("Select All");
        }
    }

    /**
     * The dialog text counts imageNotes when it opens; only the Delete button runs deleteImages,
     * using the selection held at that moment.
     */
    void confirmDeleteImages() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogTitle("Delete Media");
        dialog.setDescription("Are you sure you want to delete " + imageNotes.size() + " media files");
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteImages(imageNotes);
            }
        });
        dialog.setNegativeButton("No, Keep", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void confirmDeleteDocs() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogTitle("Delete Docs");
        dialog.setDescription("Are you sure you want to delete " + docNotes.size() + " docs files");
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteDocs(docNotes);
            }
        });
        dialog.setNegativeButton("No, Keep", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the current page to reload its notes so that deleted files drop out of its list.
     */
    void refreshCurrentTabAfterDelete() {
        int currentTab = viewPager.getCurrentItem();
        Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentTab);
        if (currentTab == 0) {
            ((ImageMediaFragment) currentFragment).loadNotes();
        } else {
            ((DocumentMediaFragment) currentFragment).reloadDocuments();
        }
    }

    /**
     * Clears the selection in the current page and recomputes the label.
     */
    void updateCurrentTab() {
        int currentTab = viewPager.getCurrentItem();
        Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, currentTab);
        if (currentTab == 0) {
            ((ImageMediaFragment) currentFragment).resetSelectionMode();
            updateSelectAllForImages();
        } else {
            ((DocumentMediaFragment) currentFragment).clearSelection();
            updateSelectAllForDocs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);
        // Channel whose notes both tabs list; the loaders query by this id.
        channelId = getIntent().getStringExtra("channel_id");
        noteRepository = new NoteRepository(this);
        initViews();
        // This order fixes the tab positions that every position check in this class relies on.
        fragments.add(Fragment.instantiate(this, ImageMediaFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, DocumentMediaFragment.class.getName()));
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The adapter supplies no page titles, so setupWithViewPager creates untitled tabs and
        // this loop names them by position.
        for (int i = 0; i < Objects.requireNonNull(viewPager.getAdapter()).getCount(); i++) {
            switch (i) {
                case 0:
                    Objects.requireNonNull(tabLayout.getTabAt(i)).setText("Images & Videos");
                    break;
                case 1:
                    Objects.requireNonNull(tabLayout.getTabAt(i)).setText("Docs");
                    break;
                default:
                    break;
            }
        }
        // On a tab switch the controls reappear only if that tab still has a stored selection, and
        // only then is the analytics event for that tab pushed.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0 && imageNotes != null && !imageNotes.isEmpty()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    updateSelectAllForImages();
                    CleverTapAnalyticsHelper.getInstance(MediaGalleryActivity.this).pushEvent(CleverTapAnalyticsConstants.inboxGroupInfoSchoolMediaImagesVideosTabClick);
                } else if (position == 1 && docNotes != null && !docNotes.isEmpty()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    updateSelectAllForDocs();
                    CleverTapAnalyticsHelper.getInstance(MediaGalleryActivity.this).pushEvent(CleverTapAnalyticsConstants.inboxGroupInfoSchoolMediaDocsTabClick);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    selectAllText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With two pages this gives 1, so the hidden neighbour page is kept alive and its
        // selection survives tab switches; a single page also gets 1.
        offscreenPageLimit = pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
