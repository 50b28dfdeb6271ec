// Stand-in for the library material-dialogs 0.8.x (com.afollestad.materialdialogs.MaterialDialog): the Builder
// members the app calls, building a working android.app.AlertDialog (title, content, buttons, list, progress).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Unlike the library's dialog, which inflates its own Material layout, this stub is a platform
 * AlertDialog, so title, message, buttons and list take the platform's look.
 */
public class MaterialDialog extends AlertDialog {
    private final Builder builder;
    private boolean cancelled;

    protected MaterialDialog(Builder b) {
        super(b.context);
        builder = b;
        if (b.title != null) setTitle(b.title);
        if (b.content != null) setMessage(b.content);
        if (b.iconRes != 0) setIcon(b.iconRes);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        if (b.dismissListener != null) setOnDismissListener(b.dismissListener);
        setOnCancelListener(d -> cancelled = true);
        if (b.positiveText != null) setButton(BUTTON_POSITIVE, b.positiveText, (d, w) -> click(w));
        if (b.negativeText != null) setButton(BUTTON_NEGATIVE, b.negativeText, (d, w) -> click(w));
        if (b.neutralText != null) setButton(BUTTON_NEUTRAL, b.neutralText, (d, w) -> click(w));
        if (b.items != null) {
            b.adapter = new ArrayAdapter<>(b.context, b.singleChoiceCallback != null
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, b.items);
        }
        if (b.adapter != null) {
            ListView list = new ListView(b.context);
            list.setAdapter(b.adapter);
            if (b.singleChoiceCallback != null) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (b.selectedIndex >= 0) list.setItemChecked(b.selectedIndex, true);
            }
            list.setOnItemClickListener(this::itemClick);
            setView(list);
        } else if (b.progress) {
            ProgressBar bar = new ProgressBar(b.context);
            bar.setIndeterminate(b.indeterminate);
            bar.setMax(b.max);
            setView(bar);
        }
    }

    private void click(int which) {
        ButtonCallback cb = builder.callback;
        if (which == BUTTON_POSITIVE && builder.singleChoiceCallback != null) sendSingleChoice(null);
        if (cb == null) return;
        if (which == BUTTON_POSITIVE) cb.onPositive(this);
        else if (which == BUTTON_NEGATIVE) cb.onNegative(this);
        else cb.onNeutral(this);
        cb.onAny(this);
    }

    private void itemClick(AdapterView<?> parent, View view, int i, long id) {
        Object item = builder.adapter.getItem(i);
        CharSequence text = item == null ? null : item.toString();
        if (builder.listCallback != null) builder.listCallback.onSelection(this, view, i, text);
        if (builder.singleChoiceCallback != null) {
            builder.selectedIndex = i;
            if (builder.positiveText != null) return;
            sendSingleChoice(view);
        }
        dismiss();
    }

    private void sendSingleChoice(View view) {
        int i = builder.selectedIndex;
        Object item = i < 0 ? null : builder.adapter.getItem(i);
        // The callback's boolean result is ignored in this stub; in the library it decides whether
        // the choice is accepted.
        builder.singleChoiceCallback.onSelection(this, view, i, item == null ? null : item.toString());
    }

    public void setContent(CharSequence content) { setMessage(content); }

    public boolean isCancelled() { return cancelled; }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText;
        int iconRes, max, selectedIndex = -1;
        boolean cancelable = true, canceledOnTouchOutside = true, progress, indeterminate;
        ButtonCallback callback;
        ListAdapter adapter;
        ListCallback listCallback;
        ListCallbackSingleChoice singleChoiceCallback;
        DialogInterface.OnDismissListener dismissListener;
        CharSequence[] items;

        public Builder(Context context) { this.context = context; }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder iconRes(int res) { iconRes = res; return this; }
        public Builder positiveText(CharSequence t) { positiveText = t; return this; }
        public Builder negativeText(CharSequence t) { negativeText = t; return this; }
        public Builder neutralText(CharSequence t) { neutralText = t; return this; }
        public Builder callback(ButtonCallback callback) { this.callback = callback; return this; }
        /**
         * The typefaces are ignored in this stub; the library applies them to the dialog's title,
         * buttons and content.
         */
        public Builder typeface(Typeface medium, Typeface regular) { return this; }
        public Builder cancelable(boolean b) { cancelable = b; canceledOnTouchOutside = b; return this; }
        public Builder canceledOnTouchOutside(boolean b) { canceledOnTouchOutside = b; return this; }
        public Builder dismissListener(DialogInterface.OnDismissListener l) { dismissListener = l; return this; }
        public Builder progress(boolean indeterminate, int max) { progress = true; this.indeterminate = indeterminate; this.max = max; return this; }
        public Builder adapter(ListAdapter adapter, ListCallback callback) { this.adapter = adapter; listCallback = callback; return this; }
        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex; singleChoiceCallback = callback; return this;
        }
        public MaterialDialog build() { return new MaterialDialog(this); }
        public MaterialDialog show() { MaterialDialog d = build(); d.show(); return d; }
    }

    public static abstract class ButtonCallback {
        public void onAny(MaterialDialog dialog) {}
        public void onPositive(MaterialDialog dialog) {}
        public void onNegative(MaterialDialog dialog) {}
        public void onNeutral(MaterialDialog dialog) {}
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }
}
