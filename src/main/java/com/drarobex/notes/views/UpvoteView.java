/*
 * Thumbs-up toggle for an arbitrary target object. Tapping the icon flips the voted flag, redraws
 * the icon and its background, and reports the target, the new flag and the current count through
 * ClickCallback. When senderOfNote is set through setUpVoteViewClickable, a tap only reports an
 * error and logs it. The host drives the displayed count through setVotes, and a tap leaves the
 * count as it is.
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

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;

public class UpvoteView extends LinearLayout implements View.OnClickListener {

	ImageView voteIcon;
	TextView votesView;

	/**
	 * Loaded once in initView; updateView only swaps these references, so toggling never reloads
	 * drawables.
	 */
	private Drawable unvotedIcon, votedIcon, unvotedBackground, votedBackground;

	private boolean voted = false;
	private int votes = 0;
	boolean senderOfNote = false;

	/**
	 * Object handed back to the callback; it stays null for views built from XML until setTarget
	 * is called.
	 */
	private Object target;

	public interface ClickCallback {
		void onVoteChanged(Object object, boolean voted, int votes);

		void onError(String errorMessage);
	}

	ClickCallback callback;

	String logTag = "UpvoteView";

	public UpvoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * @param context The context.
	 * @param target The object that the vote is being cast on.
	 */
	public UpvoteView(Context context, Object target) {
		super(context);
		this.target = target;
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.view_upvote, this, true);

		//Prevent event from propagating to its parent
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			//Prevent propagation
			}
		});

		voteIcon = (ImageView) findViewById(R.id.vote_icon);
		votesView = (TextView) findViewById(R.id.votes_view);

		voteIcon.setOnClickListener(this);

		unvotedIcon = ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_unvoted_24dp);
		votedIcon = ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_white_24dp);
		unvotedBackground = ContextCompat.getDrawable(context, R.drawable.bgd_question_unquestioned);
		votedBackground = ContextCompat.getDrawable(context, R.drawable.bgd_upvote_upvoted);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Dosis/Dosis-Bold.ttf");
		votesView.setTypeface(typeface);

		// The layout editor preview shows the voted look with a count of 7.
		if(isInEditMode()){
			voted = true;
			votes = 7;
		}

		updateView();
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
		updateView();
	}

	public void setVotes(int votes) {
		this.votes = votes;
		updateView();
	}

	/**
	 * @param target The object that the vote is being cast on.
	 */
	public void setTarget(Object target) {
		this.target = target;
	}

	private void updateView(){

		if(voted){
            voteIcon.setBackground(votedBackground);
            voteIcon.setImageDrawable(votedIcon);
		}else{
            voteIcon.setBackground(unvotedBackground);
            voteIcon.setImageDrawable(unvotedIcon);
		}

		// Zero or negative counts show as empty text, e.g. votes 0 shows nothing and 7 shows "7".
		if(votes > 0) votesView.setText(String.valueOf(votes));
		else votesView.setText("");
	}

	@Override
	public void onClick(View v) {
		if (senderOfNote) {
			if(callback != null){
				callback.onError("Sender cannot like his/her note.");
			}
			UoloLogger.error(logTag, "Admin can't like a note");
		} else {
			voted = !voted;
			updateView();
			if (callback != null) {
				// votes is passed exactly as last set by setVotes or the preview default.
				callback.onVoteChanged(target, voted, votes);
			}
		}
	}

	public void setCallback(ClickCallback callback){
		this.callback = callback;
	}

	/**
	 * Despite the setter name, a true value blocks voting rather than enabling it.
	 */
	public void setUpVoteViewClickable(boolean senderOfNote){
		this.senderOfNote = senderOfNote;
	}
}
