/*
 * Removable tag chip that inflates a label and a remove icon and shows the given text in a
 * medium-weight font. A tap on the icon passes the stored text to the remove callback, so the host
 * can identify which tag to drop.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.utils.NotesCallback;

public class TagView extends LinearLayout implements View.OnClickListener {

	private final Context context;
	private Typeface typeface;
	private String text;
	private NotesCallback removeCallback;

	public TagView(Context context, String text, NotesCallback removeCallback) {
		super(context);
		this.context = context;
		this.text = text;
		this.removeCallback = removeCallback;
		initView();
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_tag, this, true);

		TextView textView = (TextView) findViewById(R.id.tag_view_text);

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Medium.ttf");

		textView.setTypeface(typeface);
		// A null text leaves the label as the layout defines it.
		if(text != null) textView.setText(text);

		ImageView removeIcon = (ImageView) findViewById(R.id.tag_view_remove_icon);
		removeIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The callback receives the current value of the text field, and nothing happens when no
		// callback is set.
		if(removeCallback != null) removeCallback.onCallback(text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public NotesCallback getRemoveCallback() {
		return removeCallback;
	}

	public void setRemoveCallback(NotesCallback removeCallback) {
		this.removeCallback = removeCallback;
	}
}
