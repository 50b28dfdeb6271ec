// Stand-in for the library Pinview (com.goodiebag.pinview.Pinview): one numeric EditText of pinLength digits (4); the
// listener hears when the pin is complete (fromUser true when typed, false when set by setValue).
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Uses one numeric EditText capped at four digits, unlike Pinview, which shows one box per digit
 * and reads pin length and other settings from XML attributes, both ignored here.
 */
public class Pinview extends LinearLayout {
    private final EditText editText;
    private int pinLength = 4;
    private boolean fromUser = true;
    private PinViewEventListener listener;

    public Pinview(Context context) { this(context, null); }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
        addView(editText, new LayoutParams(-1, -2));
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == pinLength && listener != null) listener.onDataEntered(Pinview.this, fromUser);
            }
        });
    }

    public String getValue() { return editText.getText().toString(); }

    public void setValue(String value) {
        fromUser = false;
        editText.setText(value);
        fromUser = true;
    }

    public void setPinBackgroundRes(int res) { editText.setBackgroundResource(res); }

    public void setPinViewEventListener(PinViewEventListener listener) { this.listener = listener; }

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
