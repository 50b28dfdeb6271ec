/*
 * Each row keeps its own position and state and reports to the owner's change callback, which adds
 * or removes rows. The owner keeps positions current by calling invalidateState on each row after
 * a removed one, and sets top, middle or last through setState. Typing into the last row turns it
 * into a middle row and asks for a new row, once.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarobex.notes.utils.NotesCallback;

/**
 * One editable row of a checklist being composed. The change callback gets a Pair of event type
 * and position: 1 when the last row gets text (add a row), 4 when the row's remove button is
 * tapped. States: 1 = top, 2 = last, 3 = middle.
 */
public class CheckListItemView extends LinearLayout {
    private final NotesCallback changeCallback;
    private final EditText editText;
    private final ImageView removeButton;
    private int position;
    /**
     * A new row starts as the last one, so its remove button is hidden until setState says
     * otherwise.
     */
    private int state = 2;

    public CheckListItemView(Context context, NotesCallback changeCallback, int position) {
        super(context);
        this.changeCallback = changeCallback;
        this.position = position;
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        removeButton = new ImageView(context);
        removeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(removeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so shifts made by invalidateState are
                // reported.
                CheckListItemView.this.changeCallback.onCallback(new Pair<Integer, Integer>(4, CheckListItemView.this.position));
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only on the first non-empty text of a row in state 2. The state leaves 2
                // at once, so more typing asks for no further rows. setText with text has the same
                // effect.
                if (state == 2 && s.length() > 0) {
                    // Only validateState changes the remove button, so the button keeps its
                    // visibility here until the owner calls setState.
                    state = 3;
                    CheckListItemView.this.changeCallback.onCallback(new Pair<Integer, Integer>(1, CheckListItemView.this.position));
                }
            }
        });
        validateState();
    }

    public void setState(int state) {
        this.state = state;
        validateState();
    }

    /**
     * The row moved up by one after an earlier row was removed.
     */
    public void invalidateState() {
        position--;
    }

    public void validateState() {
        // INVISIBLE rather than GONE keeps the button's space, so the text field has the same
        // width on every row.
        removeButton.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
}
