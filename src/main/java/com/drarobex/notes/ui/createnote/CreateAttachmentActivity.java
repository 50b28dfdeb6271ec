/*
 * Screen for composing a note that carries one file attachment. The launching intent's action and
 * shared stream URIs are exposed to the presenter, which drives the screen through the view
 * callbacks here (showPdfInfo, showEmptyState, setAdapter, showFilePicker, showSendResult). A file
 * picked in the custom picker comes back through onActivityResult, where it is size-checked,
 * renamed without whitespace and handed to presenter.attachUri. The presenter is created in
 * initPresenter, and most handlers dereference it, so they depend on that having run first.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.PDFNoteAttachmentAdapter;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.views.CustomGridLayoutManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CreateAttachmentActivity extends CreateNoteActivity implements CreateAttachmentView {

    /**
     * Resource id returned by getLayoutResId; it is a protected field, so a subclass can assign a
     * different layout before the base class asks for it.
     */
    protected int layoutId = 2130968606;
    /**
     * Set to 2 when constructed and in showEmptyState, and to 1 once file details are shown in
     * showPdfInfo.
     */
    private int state;
    protected CreateAttachmentPresenter presenter;

    private RecyclerView attachmentList;

    private TextView hintText;
    private CardView previewCard;
    private ImageView previewImage;

    private TextView fileNameLabel, fileNameText;
    private TextView fileSizeLabel, fileSizeText;

    private ImageButton clearButton;

    private Menu menu;

    public CreateAttachmentActivity() {
        state = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return layoutId;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        // The presenter restores its own state from the bundle first, then is registered with the
        // base class through setPresenter.
        presenter = new CreateAttachmentPresenterImpl(this, this);
        presenter.init(savedInstanceState);
        setPresenter(presenter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) return false;
        // Clearing before inflating keeps items from being added twice when the menu is rebuilt;
        // the menu is kept in a field for later use.
        menu.clear();
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131820549, menu);

        saveMenuItem = menu.findItem(R.id.action_save);
        sendMenuItem = menu.findItem(R.id.action_send);

        // When the presenter already holds a schedule, the date picker button is hidden so no
        // second date can be chosen.
        if (presenter != null && presenter.hasSchedule()) {
            datePickerButton.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save || id == R.id.action_send) {
            presenter.saveNote();
        } else if (id == android.R.id.home) {
            // Up navigation leaves the screen directly only when the title is empty and the
            // presenter allows exit; otherwise the presenter decides, and false is returned so the
            // event is not treated as consumed.
            if (titleEditText.getText().length() > 0 || !presenter.canExit()) {
                presenter.onBackPressed();
                return false;
            } else {
                finish();
            }
        } else if (id == R.id.action_choose_date) {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // An open date overlay is closed first, so back never leaves the screen while the overlay
        // is showing.
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            if (!(titleEditText.getText().length() > 0) && presenter.canExit())
                super.onBackPressed();
            else presenter.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is only assigned in initPresenter, so the null check covers an activity
        // destroyed before that ran.
        if (presenter != null) {
            presenter.onDestroy();
            presenter.onStart();
        }
        super.onDestroy();
        UoloLogger.error("PDFAttachmentActivity", "onDestroy");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UoloLogger.info("PDFAttachmentActivity", "onRestoreInstanceState");

        // State is restored into the presenter only when both the bundle and the presenter exist;
        // each missing case is just logged.
        if (savedInstanceState != null) {
            if (presenter != null)
                presenter.restoreState(savedInstanceState);
            else
                UoloLogger.error("PDFAttachmentActivity", "presenter is null");
        } else {
            UoloLogger.error("PDFAttachmentActivity", "bundle is null");
        }

    }

    @Override
    protected void initNoteViews() {
        initMainViews();

        //add all extra views here
        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        // The base class's hint layout and scroll view are hidden; this screen uses its own hint
        // text and preview card instead.
        hintLayout.setVisibility(View.GONE);

        //add all listeners and stuff here
        titleEditText = (EditText) findViewById(R.id.title_edittext);
        titleEditText.setTypeface(regularTypeface);

        previewCard = (CardView) findViewById(R.id.preview_card);
        previewImage = (ImageView) findViewById(R.id.preview_imageview);

        fileNameLabel = (TextView) findViewById(R.id.file_name_label);
        fileNameLabel.setTypeface(boldTypeface);
        fileNameText = (TextView) findViewById(R.id.file_name_text);
        fileNameText.setTypeface(regularTypeface);

        fileSizeLabel = (TextView) findViewById(R.id.file_size_label);
        fileSizeLabel.setTypeface(boldTypeface);
        fileSizeText = (TextView) findViewById(R.id.file_size_text);
        fileSizeText.setTypeface(regularTypeface);

        clearButton = (ImageButton) findViewById(R.id.clear_button);
        // Tapping the clear button asks the presenter to start a new capture rather than only
        // emptying the preview.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startImageCapture();
            }
        });

        snackBarAnchor = (LinearLayout) findViewById(R.id.snack_bar_anchor);

        hintText = (TextView) findViewById(R.id.pdf_hint);
        // The limit in MB comes from NoteUtils, so the text matches the check in onActivityResult.
        hintText.setText("Supports upto "+ NoteUtils.getPdfMaxSize(App.getInstance())+" MB size "+NotetypeUtils.getAttachmentLabel());
        hintText.setTypeface(boldTypeface);

        scrollView.setVisibility(View.GONE);

        //toolbarTitle
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title_textview);
        toolbarTitle.setText("Share "+NotetypeUtils.getAttachmentLabel());

        // The screen starts in the empty state, with the hint visible and the preview and title
        // hidden.
        setPreviewVisible(false);
    }

    @Override
    public void setAdapter(PDFNoteAttachmentAdapter adapter) {
        // The list and its grid layout manager are looked up and rebuilt on each call, so calling
        // this again replaces the previous adapter.
        attachmentList = (RecyclerView) findViewById(R.id.attachment_list);
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(CreateAttachmentActivity.this, 5, 1, true);
        attachmentList.setLayoutManager(customGridLayoutManager);
        attachmentList.setAdapter(adapter);
    }

    @Override
    public int getNoteType() {
        return 7;
    }

    @Override
    public void showPdfInfo(final String title, final String fileName, final String fileSize, final String mimeType) {
        // Posted to the UI thread so the presenter can report file details from a background
        // thread; showEmptyState has no such wrapper and must be called on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state = 1;
                previewImage.setImageDrawable(NotetypeUtils.getFileIcon(App.getInstance(), mimeType));
                fileNameText.setText(fileName);
                fileSizeText.setText(fileSize);
                titleEditText.setText(title);
                setPreviewVisible(true);
                setLoadingVisible(false);
            }
        });
    }

    @Override
    public void showEmptyState() {
        state = 2;
        setPreviewVisible(false);
        setLoadingVisible(true);
    }

    @Override
    public String getIntentAction() {
        return getIntent().getAction();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<Uri> getShareUris() {
        // The multi-item form of EXTRA_STREAM; getShareUri below reads the single-item form of the
        // same extra.
        return getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Override
    public Uri getShareUri() {
        return getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Override
    public boolean hasWatermarkExtra() {
        // Reads the "haswm" boolean extra; it is false when the launcher did not set it.
        return getIntent().getBooleanExtra("haswm", false);
    }

    private void setLoadingVisible(boolean visible) {

    }

    /**
     * The hint and the preview card with the title are shown as alternatives: making one visible
     * hides the other.
     */
    private void setPreviewVisible(boolean visible) {
        if (visible) {
            hintText.setVisibility(View.GONE);
            previewCard.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.VISIBLE);
        } else {
            previewCard.setVisibility(View.GONE);
            titleEditText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFilePicker() {
        // The picker opens at the root of external storage, allows a single file and no folder
        // creation; request code 1 is the one onActivityResult matches.
        Intent i = new Intent(CreateAttachmentActivity.this, CustomPDFFilePickerActivity.class);
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, 1);
    }

    @Override
    public void initAttachmentList() {
        UoloLogger.info("PDFAttachmentActivity", "starting PDF uploader service");
        // Starts the uploader service with a bare intent, so it gets no extras from this screen.
        startService(new Intent(this, MediaUploaderService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.getData() != null) {
                Uri uri = data.getData();
                DecimalFormat df = new DecimalFormat("#.0");
                File f = new File(uri.getPath());

                // replace whitespace in the file name and rebuild the path with the new name
                String genFileName = f.getName().replaceAll("\\s", "_");
                String[] split = f.getPath().split("/");

                String genPath = "";
                for (int i = 0; i < split.length; i++) {
                    if (i != split.length - 1) {
                        if (i != 0) {
                            genPath += ("/" + split[i]);
                        }
                    } else {
                        genPath += "/" + genFileName;
                    }
                }

                UoloLogger.info("Size Test", "file name" + genFileName + " gen file path " + genPath + " org Path " + f.getPath());

                double length = (double) f.length();
                // Bytes are converted to MB by dividing by 1048576, so a file of 5,242,880 bytes
                // gives 5.0.
                double size = length / (1024.0 * 1024);
                // The check is inclusive, so a file exactly at the limit is accepted; larger files
                // are rejected with a message and never renamed.
                if (size <= NoteUtils.getPdfMaxSize(context)) {
                    UoloLogger.info("Size Test", "on activity result");
                    // The file is renamed on disk only after it passes the size check; if the
                    // rename fails, the original path is used.
                    if (!f.renameTo(new File(genPath))) {
                        genPath = f.getPath();
                    }
                    // From here the presenter gets the renamed path (or the original path if the
                    // rename failed) parsed as a uri, not the uri the picker returned.
                    uri = Uri.parse(genPath);
                    UoloLogger.info("Size Test", uri.toString());
                    presenter.attachUri(uri);
                } else {
                    showMessage("file size is more than " + NoteUtils.getPdfMaxSize(context) + " MB.");
                }
            }
        }
        // The base class receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showSendResult(int result, int count, ArrayList<String> noteids) {
        // The caller gets the saved note ids and the success count as extras, with the presenter's
        // result code as the activity result, and the screen then closes.
        Intent data = new Intent();
        data.putStringArrayListExtra("note_ids", noteids);
        data.putExtra("success", count);
        setResult(result, data);
        finish();
    }
}
