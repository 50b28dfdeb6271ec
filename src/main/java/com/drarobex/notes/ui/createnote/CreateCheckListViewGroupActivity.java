/*
 * Checklist-note composing screen. Rows live both in items and as child views of itemContainer,
 * and each add or remove updates both together. onCreate restores rows from the intent extras
 * through the presenter and then appends one empty row; each row reports add and remove events
 * through ChangeCallback. getTitleText serialises the rows to a JSON string for the presenter, and
 * back and home go through the presenter's discard flow when rows exist.
 */
package com.drarobex.notes.ui.createnote;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.CheckListItemArrayList;
import com.drarobex.notes.utils.DatePickerUtils;
import com.drarobex.notes.utils.NotesCallback;
import com.drarobex.notes.utils.ViewUtils;
import com.drarobex.notes.views.CheckListItemView;

import org.json.JSONArray;

public class CreateCheckListViewGroupActivity extends CreateNoteActivity implements CreateCheckListView {

    private LinearLayout itemContainer;
    private CheckListItemArrayList items;
    private boolean ready = true;

    protected CreateCheckListPresenter checkListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UoloLogger.info("CheckListViewActivity","onCreate");
        // checkListPresenter and itemContainer are used right after this call, so they must
        // already be set when it returns.
        super.onCreate(savedInstanceState);
        items = new CheckListItemArrayList();
        // While ready is false, a type-1 event from a row does not append another empty row, so
        // restoring items adds no extra empty rows.
        ready = false;
        // Rows come from the launching intent's extras, not from savedInstanceState; the result is
        // ignored and one empty row is appended afterwards either way.
        checkListPresenter.restoreItems(getIntent().getExtras());
        ready = true;
        addEmptyItemView();
    }

    /**
     * Read by getLayoutResId; as a field initialiser it is set before onCreate runs.
     */
    protected int layoutId = R.layout.activity_create_checklist_note;

    @Override
    protected int getLayoutResId() {
        return layoutId;
    }

    @Override
    protected void initPresenter(Bundle bundle) {
        // The activity serves as both view and context; init with a null bundle closes the screen.
        checkListPresenter = new CreateCheckListPresenterImpl(this, this);
        checkListPresenter.init(bundle);
        this.setPresenter(checkListPresenter);
    }

    @Override
    protected void initNoteViews() {
        initMainViews();
        datePickerButton = (ImageButton) findViewById(R.id.datePickerButton);
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerUtils(CreateCheckListViewGroupActivity.this, CreateCheckListViewGroupActivity.this, "Set").show();
            }
        });
        clearScheduleButton = (ImageButton) findViewById(R.id.clearScheduleButton);
        clearScheduleButton.setOnClickListener(new View.OnClickListener() {
            // Clearing the schedule hides its row, shows the date picker again and swaps the send
            // action for save; the presenter is not called here.
            @Override
            public void onClick(View v) {
                scheduleLayout.setVisibility(View.GONE);
                datePickerButton.setVisibility(View.VISIBLE);
                saveMenuItem.setVisible(true);
                sendMenuItem.setVisible(false);
            }
        });
        scheduleLayout = (LinearLayout) findViewById(R.id.scheduleLayout);
        scheduleTextView = (TextView) findViewById(R.id.scheduleTextView);
        scheduleTextView.setTypeface(regularTypeface);
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        // The row container starts invisible and is also returned as the hint layout.
        itemContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_create_text_note, menu);
        MenuItem menuItem = menu.findItem(R.id.action_save);
        saveMenuItem = menuItem;
        sendMenuItem = menu.findItem(R.id.action_send);
        // The text-note menu is reused; its photo action is tinted and hidden.
        MenuItem photoMenuItem = menu.findItem(R.id.action_photo);
        Drawable icon = getResources().getDrawable(R.drawable.ic_photo_camera_grey_700_24dp);
        icon = ViewUtils.tintDrawable(icon, getResources().getColor(com.drarobex.notes.commons.R.color.black_12_transp));
        photoMenuItem.setIcon(icon);
        photoMenuItem.setVisible(false);
        if (checkListPresenter != null && checkListPresenter.hasSchedule()) {
            datePickerButton.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save and send both call saveNote.
        if (id == R.id.action_save || id == R.id.action_send) {
            checkListPresenter.saveNote();
            return true;
        }
        if (id == android.R.id.home) {
            // Home with rows hands over to the presenter's back handling and returns false; with
            // none the activity finishes.
            if(items.toJsonArray().length() > 0) {
                checkListPresenter.onBackPressed();
                return false;
            } else {
                finish();
            }
        } else if (id == R.id.action_share) {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The share overlay is hidden first, then rows decide: with any, the presenter handles
        // back and super.onBackPressed is not called.
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        }
        if (items.toJsonArray().length() > 0) {
            checkListPresenter.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private class ChangeCallback implements NotesCallback {

        @Override
        public boolean onCallback(Object obj) {
            // first: event type, second: item position
            Pair info = (Pair) obj;
            int eventType = (int) info.first;
            int position = (int) info.second;
            switch (eventType) {
                case 1:
                    if (ready) {
                        addEmptyItemView();
                    }
                    break;
                case 2:
                    removeLastItemView();
                    break;
                case 4:
                    removeItemView(position);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    private void addEmptyItemView() {
        // A new row is given the current count as its index, so with three rows it gets 3.
        int size = items.size();
        CheckListItemView itemView = new CheckListItemView(CreateCheckListViewGroupActivity.this, new ChangeCallback(), size);
        items.appendItem(itemView);
        itemContainer.addView(itemView);
    }

    @Override
    public void addItem(CharSequence item) {
        int size = items.size();
        CheckListItemView itemView = new CheckListItemView(CreateCheckListViewGroupActivity.this, new ChangeCallback(), size);
        // Same as an empty row, but the text is set before the row is appended.
        itemView.setText(item);
        items.appendItem(itemView);
        itemContainer.addView(itemView);
    }

    private void removeLastItemView() {

        CheckListItemView itemView = items.popItem();
        itemContainer.removeView(itemView);
    }

    private void removeItemView(int position) {
        CheckListItemView itemView = items.removeItemAt(position);
        itemContainer.removeView(itemView);
    }

    @Override
    public String getTitleText() {
        // The rows' JSON array as a string, or an empty string when the array is empty.
        JSONArray jArray = items.toJsonArray();
        return jArray.length() > 0 ? jArray.toString() : "";
    }

    @Override
    public int getNoteType() {
        return 2;
    }

    @Override
    public View getHintLayout() {
        return itemContainer;
    }

}
