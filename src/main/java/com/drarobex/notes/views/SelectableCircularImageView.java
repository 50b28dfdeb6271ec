/*
 * Circular image view that swaps its picture for a check-circle drawable while selected and puts
 * the last set image back when deselected. Each of the three image setters remembers its argument
 * but passes it to the superclass only when not selected. An image set during selection therefore
 * appears when the view is deselected.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;

import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.R;

public class SelectableCircularImageView extends CircularImageView {

	private boolean selected = false;

	@SuppressWarnings("FieldCanBeLocal")
	private Drawable selectedDrawable;
	private Drawable imageDrawable;
	private Bitmap imageBitmap;
	/**
	 * Zero means no resource has been set, which setSelected treats as nothing to restore.
	 */
	private int imageResource = 0;

	//Constructors
	public SelectableCircularImageView(Context context) {
		super(context);
		initView(context);
	}
	public SelectableCircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public SelectableCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	//Intercept set image methods
	@Override
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
		if(!selected) super.setImageBitmap(imageBitmap);
	}
	@Override
	public void setImageDrawable(Drawable imageDrawable){
		this.imageDrawable = imageDrawable;
		if(!selected) super.setImageDrawable(imageDrawable);
	}
	@Override
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
		if(!selected) super.setImageResource(this.imageResource);
	}

	@SuppressWarnings("unused")
	@Override
	public void setBackgroundColor(int backgroundColor) {
		super.setBackgroundColor(backgroundColor);
		super.refresh();
	}

	private void initView(Context context){
		selectedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_green_24dp);

		//Display check circle in edit mode
		if(isInEditMode()) super.setImageDrawable(selectedDrawable);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;

		if(selected){
			super.setImageDrawable(selectedDrawable);
		}else{
			// Restore priority is bitmap, then drawable, then resource, taking the first one set;
			// with none set the check drawable stays. These calls go through the overridden
			// setters, which pass the image on because selected is already false.
			if (imageBitmap != null) setImageBitmap(imageBitmap);
			else if (imageDrawable != null) setImageDrawable(imageDrawable);
			else if (imageResource != 0) setImageResource(imageResource);
		}
	}

	public void toggleSelected(){
		setSelected(!selected);
	}
}
