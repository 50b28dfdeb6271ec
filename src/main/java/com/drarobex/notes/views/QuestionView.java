/*
 * Toggle button that marks a note as questioned. Tapping the icon flips the questioned flag,
 * redraws the icon and its background, and reports the new flag with the stored count through
 * OnClickCallback. When the clickable flag is set, a tap instead reports an error through the
 * callback and logs it, leaving the state unchanged. setQuestioned and setQuestionedCount let the
 * host push state from its data, each followed by a redraw.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.utils.UoloLogger;

public class QuestionView extends LinearLayout implements View.OnClickListener{

	/**
	 * Listener set by the host; onQuestionChanged receives the flag after the toggle and the count
	 * as last set, since a tap never changes the count.
	 */
	public interface OnClickCallback {

		void onQuestionChanged(boolean questioned, int count);

		void onError(String errorMessage);
	}

	ImageView icon;
	TextView countView;

	private Drawable unquestionedBackground, questionedBackground;

	int questionCount = 0;
	boolean questioned = false, clickable = false;

	OnClickCallback callback;

	String logTag = "QuestionView";

	public QuestionView(Context context) {
		super(context);
		initView(context);
	}
	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@Override
	public void onClick(View v) {
		// A true clickable flag turns the tap into an error report instead of a toggle.
		if(clickable){
			if(callback != null){
				callback.onError("Sender cannot question his/her note.");
			}
			UoloLogger.error(logTag, "Composer can't question a note");
		}else{
			questioned = !questioned;
			updateView();
			if(callback != null){
				callback.onQuestionChanged(questioned, questionCount);
			}
		}
	}

	public void initView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_question_button, this, true);
		icon = (ImageView) findViewById(R.id.question_icon);
		countView = (TextView) findViewById(R.id.question_count_view);

		//Prevent event from propagating to its parent
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            //Prevent propagation
			}
		});

		unquestionedBackground = ContextCompat.getDrawable(context, R.drawable.bgd_question_unquestioned);
		questionedBackground = ContextCompat.getDrawable(context, R.drawable.bd_question_questioned);

		icon.setOnClickListener(this);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Dosis/Dosis-Bold.ttf");
		countView.setTextColor(getResources().getColor(R.color.black_54));
		countView.setTypeface(typeface);

		// Runs once so the unquestioned look and blank count show before any setter is called.
		updateView();
	}

	public void setQuestionedCount(int count){
		this.questionCount = count;
		updateView();
	}

	public void setQuestioned(boolean questioned){
		this.questioned = questioned;
		updateView();
	}

	public boolean isQuestioned(){
		return questioned;
	}

	public void setQuestionViewClickable(boolean clickable){
		this.clickable = clickable;
	}

	public void setCallback(OnClickCallback callback){
		this.callback = callback;
	}

	private void updateView(){

		if(isQuestioned()){
			icon.setBackground(questionedBackground);
			icon.setImageResource(R.drawable.ic_help_white_18dp);

			// The count is written only when questioned and clickable, e.g. questioned with count
			// 3 and clickable true shows "3"; with clickable false the text keeps whatever was set
			// before.
			if(clickable) countView.setText(String.valueOf(questionCount));
		}else{
			countView.setText(" ");
			icon.setBackground(unquestionedBackground);
			icon.setImageResource(R.drawable.ic_help_green_18dp);
		}
	}

}
