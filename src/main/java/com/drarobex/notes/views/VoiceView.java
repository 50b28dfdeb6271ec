/*
 * Draws a voice-level indicator: one of five bitmap frames centered in the view, over a gray
 * circle that grows past the frame size when animateRadius is called and then shrinks back.
 * animateRadius drives setCurrentRadius through an ObjectAnimator, and that setter stores the
 * radius and invalidates the view. setFrame picks which bitmap onDraw uses. onSizeChanged caps the
 * circle at half the smaller side of the view.
 */
package com.drarobex.notes.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarobex.notes.R;
import com.drarobex.notes.utils.ViewAnimationUtils;

@SuppressWarnings("SpellCheckingInspection")
public class VoiceView extends View{

	private static final String TAG = VoiceView.class.getName();
	private float maxRadius, currentRadius;
	/**
	 * Half of 68 dp in pixels; it offsets the bitmaps from the center and is the resting radius at
	 * which the circle is hidden.
	 */
	private float baseRadius;
	private Paint paint;
	private AnimatorSet animatorSet = new AnimatorSet();
	private Bitmap firstFrame, secondFrame, thirdFrame, fourthFrame, fifthFrame;
	private int frameIndex = 0;

	@SuppressWarnings("unused")
	private boolean animating = false;

	public VoiceView(Context context) {
		super(context);
		initView();
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		firstFrame = BitmapFactory.decodeResource(getResources(), R.drawable.voice_frame_01_48dp);
		secondFrame = BitmapFactory.decodeResource(getResources(), R.drawable.voice_frame_03_48dp);
		thirdFrame = BitmapFactory.decodeResource(getResources(), R.drawable.voice_frame_02_48dp);
		fourthFrame = BitmapFactory.decodeResource(getResources(), R.drawable.voice_frame_04_48dp);
		fifthFrame = BitmapFactory.decodeResource(getResources(), R.drawable.voice_frame_05_48dp);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 219, 219, 219));
		baseRadius = ViewAnimationUtils.dpToPx(getContext(), 68)/2;
		currentRadius = baseRadius;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the smaller side, e.g. a 200 by 160 px view gives a cap of 80.
		maxRadius = Math.min(w, h)/2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// xCenter and yCenter hold the full canvas width and height; each use divides them by 2 to
		// reach the center.
		int xCenter = canvas.getWidth();
		int yCenter = canvas.getHeight();

		//Draw expanding circle
		if(currentRadius > baseRadius){
			canvas.drawCircle(xCenter / 2, yCenter / 2, currentRadius, paint);
		}

		// An index outside 0 to 4 draws no bitmap at all.
		switch(frameIndex){
			case 0:
				canvas.drawBitmap(firstFrame, xCenter/2 - baseRadius,
						yCenter/2 - baseRadius, paint);
				break;
			case 1:
				canvas.drawBitmap(secondFrame, xCenter/2 - baseRadius,
						yCenter/2 - baseRadius, paint);
				break;
			case 2:
				canvas.drawBitmap(thirdFrame, xCenter/2 - baseRadius,
						yCenter/2 - baseRadius, paint);
				break;
			case 3:
				canvas.drawBitmap(fourthFrame, xCenter/2 - baseRadius,
						yCenter/2 - baseRadius, paint);
				break;
			case 4:
				canvas.drawBitmap(fifthFrame, xCenter/2 - baseRadius,
						yCenter/2 - baseRadius, paint);
				break;
		}
	}

	public void animateRadius(float targetRadius){

		//Do not animate circle if we're animating down
		if(targetRadius <= currentRadius) return;

		// Clamps the target, e.g. with baseRadius 102 px and maxRadius 150 px a target of 200
		// becomes 150.
		if(targetRadius > maxRadius)
			targetRadius = maxRadius;
		else if(targetRadius < baseRadius)
			targetRadius = baseRadius;

		// After clamping the target can equal the current radius, e.g. when the circle already
		// sits at maxRadius, and then no animation starts.
		if(targetRadius == currentRadius) return;

		// Cancelling first stops an old shrink from running against the new expansion; a fresh
		// AnimatorSet is then built for every call.
		if(animatorSet.isRunning()){
			animatorSet.cancel();
		}
		animatorSet = new AnimatorSet();

		//Use animator to expand circle then contract
		animatorSet.playSequentially(
				ObjectAnimator.ofFloat(this, "CurrentRadius", getCurrentRadius(), targetRadius).setDuration(50),
				ObjectAnimator.ofFloat(this, "CurrentRadius", targetRadius, baseRadius).setDuration(600)
		);

		animatorSet.start();
	}

	public float getCurrentRadius() {
		return currentRadius;
	}

	public void setCurrentRadius(float currentRadius) {
		this.currentRadius = currentRadius;
		invalidate();
	}

	/**
	 * Valid frames are 0 to 4; onDraw shows any other index as no bitmap.
	 */
	public void setFrame(int index) {
		this.frameIndex = index;
		invalidate();
	}
}
