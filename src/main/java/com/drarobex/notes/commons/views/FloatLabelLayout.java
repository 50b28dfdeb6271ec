/*
 * Shows a small label above an EditText only while the field has text or focus. The constructor
 * adds an invisible 12sp label as the first child of a vertical layout. setEditText copies the
 * field's hint and typeface into the label and attaches a text watcher and a focus listener. Both
 * of these go through updateLabel, which recomputes visibility from the field's current text and
 * the focus flag it is given.
 */
package com.drarobex.notes.commons.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout around an EditText whose hint floats up as a small label above the field once the field
 * has text or focus. The label is the layout's first child; the EditText comes from XML and is
 * handed over with setEditText.
 */
public class FloatLabelLayout extends LinearLayout {

    private final TextView label;
    /**
     * Set only by setEditText and null until then, which updateLabel treats as a field with no
     * text.
     */
    private EditText editText;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setVisibility(View.INVISIBLE);
        // Index 0 puts the label before any children inflated from XML, so it sits above the field
        // in the vertical layout.
        addView(label, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditText(final EditText editText) {
        this.editText = editText;
        label.setText(editText.getHint());
        label.setTypeface(editText.getTypeface());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field's current focus is read after each edit, so typing into a focused
                // field that becomes empty keeps the label shown.
                updateLabel(editText.hasFocus());
            }
        });
        // setOnFocusChangeListener replaces any focus listener the EditText already had; code that
        // needs its own can forward to onEditTextFocusChanged.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditTextFocusChanged(hasFocus);
            }
        });
        // Sets the starting state, so a field that already holds text shows its label at once.
        updateLabel(editText.hasFocus());
    }

    public void onEditTextFocusChanged(boolean hasFocus) {
        updateLabel(hasFocus);
    }

    private void updateLabel(boolean hasFocus) {
        boolean hasText = editText != null && !TextUtils.isEmpty(editText.getText());
        // INVISIBLE rather than GONE keeps the label's space reserved, so the field does not shift
        // when the label appears.
        label.setVisibility(hasText || hasFocus ? View.VISIBLE : View.INVISIBLE);
    }
}
