/*
 * Shows a question's answers as cards in a RecyclerView, each with an author avatar, date, text,
 * vote and accept controls, and a nested list of attachments. Answers arrive through addAnswers or
 * addAnswer, and onBindViewHolder fills a ViewHolder from each one. The vote listeners change the
 * Answer object in place, rebind its row through notifyItemChanged, and then report the vote to
 * the ViewQuestionView. The adapter also implements QuestionAttachmentView and passes itself to
 * each row's AttachmentViewAdapter, so context lookups and open callbacks from attachment rows
 * reach the same ViewQuestionView.
 */
package com.drarobex.notes.community.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.ui.community.QuestionAttachmentView;
import com.drarobex.notes.ui.community.ViewQuestionView;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ViewHolder> implements QuestionAttachmentView {

    private Context context;
    private ViewQuestionView questionView;

    /**
     * Backing list in display order. Every bind and getItemCount read it, and only addAnswers and
     * addAnswer change it, each followed by a notify call.
     */
    private List<Answer> answers;
    private int position;
    /**
     * Built once with the font size from CommunityUtils and reused for every avatar that has no
     * picture path.
     */
    private LetterTileProvider letterTileProvider;

    public AnswerAdapter(Context context, ViewQuestionView questionView) {

        this.context = context;
        this.questionView = questionView;

        answers = new ArrayList<>();
        letterTileProvider = new LetterTileProvider(context, CommunityUtils.getTileFontSize(context));
    }

    /**
     * Appends answers whose id is not yet held, then redraws the whole list. The id check only
     * scans the first currentAdapterSize entries, which are those present before the call, so two
     * answers with the same id inside listAnswers are both added. Example: holding ids [a, b] and
     * passing [b, c] appends only c, giving [a, b, c]. An empty list adds nothing but still
     * triggers a full redraw.
     */
    public void addAnswers(List<Answer> listAnswers) {

        int size = listAnswers.size();
        int currentAdapterSize = answers.size();

        for (int i = 0; i < size; i++) {

            Answer answer = listAnswers.get(i);

            boolean found = false;
            for (int j = 0; j < currentAdapterSize; j++) {
                if (answers.get(j).getId().equals(answer.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                answers.add(answer);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Prepends one answer as the first card, unlike addAnswers with no id check, and reports only
     * that single insertion so existing rows shift down by one.
     */
    public void addAnswer(Answer answer) {

        answers.add(0, answer);
        notifyItemInserted(0);
    }

    /**
     * Called by the nested attachment adapter just before it opens an attachment. Here it only
     * clears the question view's loading state, whatever isVisible is.
     */
    @Override
    public void setAttachmentsVisible(boolean isVisible) {
        questionView.setLoading(false);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Context getActivityContext() {
        return questionView.getActivityContext();
    }

    @Override
    public Context getAppContext() {
        return questionView.getAppContext();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives each position its own view type, so the RecyclerView only hands a recycled holder back
     * for that same position and never reuses a card across positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answer_card_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills one card from answers.get(position), so position must lie in 0..getItemCount()-1. The
     * click listeners capture the Answer object, not the index, so they keep changing the right
     * answer even after other answers are inserted before it.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Answer answer = answers.get(position);

        holder.authorName.setText(answer.getComposer().getFirstName());
        holder.dateText.setText(CommunityUtils.formatDisplayTime(answer.getCaptureTime()));
        holder.contentText.setText(answer.getText());

        Composer composer = answer.getComposer();
        // Tries the CDN picture path first, then the plain picture path, then a generated letter
        // tile; null and the empty string both count as no path. Either loaded picture is cropped
        // to a circle by CircleTransform.
        if (composer.getProfilePicPathCdn() != null && !composer.getProfilePicPathCdn().equals("")) {

            Picasso.with(context)
                .load(composer.getProfilePicPathCdn())
                .transform(new CircleTransform())
                .into(holder.avatar);

        } else if (composer.getProfilePicPath() != null && !composer.getProfilePicPath().equals("")) {

            Picasso.with(context)
                .load(composer.getProfilePicPath())
                .transform(new CircleTransform())
                .into(holder.avatar);

        } else {

            // The first name is passed in both name arguments, and the tile is square, with width
            // and height both taken from getCommunityDimension.
            Bitmap letterTile = letterTileProvider.drawLetterTile(
                composer.getFirstName(),
                composer.getFirstName(),
                CommunityUtils.getCommunityDimension(context),
                CommunityUtils.getCommunityDimension(context));
            Bitmap circleBitmap = new CircleTransform().transform(letterTile);

            holder.avatar.setImageBitmap(circleBitmap);
        }

        // All three layouts are made visible again on every bind, so their visibility comes only
        // from the current answer's status and not from what the holder showed before.
        holder.acceptLayout.setVisibility(View.VISIBLE);
        holder.upvoteLayout.setVisibility(View.VISIBLE);
        holder.downvoteLayout.setVisibility(View.VISIBLE);
        // Only a status of 2 keeps the accept layout. That answer gets the accepted icon, a click
        // on it shows the answer's reject message, and both vote controls are hidden. Any other
        // status, or no status at all, hides the accept layout and leaves voting enabled.
        if (answer.hasStatus()) {

            switch (answer.getStatus()) {

                case 2:
                    holder.acceptIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_accepted));

                    holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionView.showMessage(answer.getRejectMessage());
                        }
                    });

                    holder.upvoteLayout.setVisibility(View.GONE);
                    holder.downvoteLayout.setVisibility(View.GONE);
                    break;

                default:
                    holder.acceptLayout.setVisibility(View.GONE);
            }
        } else {
            holder.acceptLayout.setVisibility(View.GONE);
        }

        // Draws icons and counts for the current vote state. The listeners below only change the
        // model and rely on the rebind from notifyItemChanged to redraw.
        holder.updateVoteIcons(answer);
        holder.upvoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases, worked with 5 upvotes and 2 downvotes. If the answer is downvoted,
                // the vote moves over, giving 6 up and 1 down. If it is already upvoted, the
                // upvote is removed, giving 4 up. If neither, it becomes upvoted with 6 up. The
                // view is told after the model changes, so onAnswerUpvoted sees the new flags and
                // counts.
                if (answer.isUpvoted() || answer.isDownvoted()) {

                    if (!answer.isUpvoted()) {

                        // Already downvoted.
                        answer.setDownvoted(false);
                        answer.setUpvoted(true);
                        answer.setUpvotes(answer.getUpvotes() + 1);
                        answer.setDownvotes(answer.getDownvotes() - 1);

                    } else {

                        // Upvote toggled.
                        answer.setUpvoted(false);
                        answer.setUpvotes(answer.getUpvotes() - 1);
                    }

                } else {
                    // Upvote.
                    answer.setUpvoted(true);
                    answer.setUpvotes(answer.getUpvotes() + 1);
                }

                // The position is looked up at click time, not captured at bind time.
                notifyItemChanged(holder.getAdapterPosition());

                questionView.onAnswerUpvoted(answer);
            }
        });

        // Mirror of the upvote listener, worked with 5 up and 2 down. If the answer is upvoted,
        // the vote moves over, giving 4 up and 3 down. If it is already downvoted, the downvote is
        // removed, giving 1 down. If neither, it becomes downvoted with 3 down.
        holder.downvoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (answer.isUpvoted() || answer.isDownvoted()) {

                    if (!answer.isDownvoted()) {

                        // Already upvoted.
                        answer.setDownvoted(true);
                        answer.setUpvoted(false);
                        answer.setUpvotes(answer.getUpvotes() - 1);
                        answer.setDownvotes(answer.getDownvotes() + 1);

                    } else {

                        // Downvote toggled.
                        answer.setDownvoted(false);
                        answer.setDownvotes(answer.getDownvotes() - 1);
                    }

                } else {
                    // downvote
                    answer.setDownvoted(true);
                    answer.setDownvotes(answer.getDownvotes() + 1);
                }

                notifyItemChanged(holder.getAdapterPosition());

                questionView.onAnswerDownvoted(answer);
            }
        });

        // Replaces the nested list's paths with this answer's attachment ids, so a rebound card
        // drops the attachments it showed before.
        holder.bindAttachments(answer);
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * Caches each card's views once at creation, sets their typefaces, and owns that card's nested
     * attachment list and adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the itemView field of RecyclerView.ViewHolder with one of the same name, which the
         * constructor assigns itself.
         */
        View itemView;

        // Header Views
        ImageView avatar;
        TextView authorName, dateText;
        TextView contentText;

        // Footer Views
        RelativeLayout footerLayout;
        TextView commentCount;
        LinearLayout upvoteLayout, downvoteLayout;
        ImageView upvoteIcon, downvoteIcon, acceptIcon;
        TextView upvoteCount, downvoteCount;
        RelativeLayout acceptLayout;

        // Attachment Views
        RecyclerView attachmentList;
        AttachmentViewAdapter attachmentAdapter;

        private Typeface boldTypeface, mediumTypeface, lightTypeface;

        public ViewHolder(View itemView) {
            super(itemView);

            // Must come before findViews, because setupAttachmentList reads this field rather than
            // the constructor parameter and would otherwise find it null.
            this.itemView = itemView;
            // findViews must run before setupTypefaces, which sets typefaces on the views found
            // here.
            findViews(itemView);
            setupTypefaces();
        }

        public void findViews(View itemView) {

            // EXTRACT AND CACHE ALL VIEWS

            avatar = (ImageView) itemView.
                findViewById(R.id.id_answer_avatar);

            authorName = (TextView) itemView.
                findViewById(R.id.id_answer_head_text);

            dateText = (TextView) itemView.
                findViewById(R.id.id_answer_date_text);

            contentText = (TextView) itemView.
                findViewById(R.id.id_answer_content_text);

            acceptIcon = (ImageView) itemView.
                findViewById(R.id.id_answer_accept_icon);

            acceptLayout = (RelativeLayout) itemView.
                findViewById(R.id.id_answer_accept_layout);

            upvoteIcon = (ImageView) itemView.
                findViewById(R.id.id_answer_upvote_icon);

            downvoteIcon = (ImageView) itemView.
                findViewById(R.id.id_answer_downvote_icon);

            upvoteCount = (TextView) itemView.
                findViewById(R.id.id_answer_upvote_count);

            downvoteCount = (TextView) itemView.
                findViewById(R.id.id_answer_downvote_count);

            footerLayout = (RelativeLayout) itemView.
                findViewById(R.id.id_answer_footer);

            commentCount = (TextView) itemView.
                findViewById(R.id.id_answer_comment_count);

            upvoteLayout = (LinearLayout) itemView.
                findViewById(R.id.id_answer_upvote_layout);

            downvoteLayout = (LinearLayout) itemView.
                findViewById(R.id.id_answer_downvote_layout);

            setupAttachmentList();
        }

        /**
         * Loads typefaces by numeric code through TypefaceUtils and applies them to the header and
         * footer texts, which must already be found.
         */
        public void setupTypefaces() {

            boldTypeface = TypefaceUtils.getTypeface(context, 1);
            mediumTypeface = TypefaceUtils.getTypeface(context, 5);
            lightTypeface = TypefaceUtils.getTypeface(context, 3);

            authorName.setTypeface(boldTypeface);
            dateText.setTypeface(lightTypeface);

            contentText.setTypeface(mediumTypeface);

            upvoteCount.setTypeface(boldTypeface);
            downvoteCount.setTypeface(boldTypeface);
            commentCount.setTypeface(mediumTypeface);
        }

        /**
         * Picks one of three icon pairs. Upvoted highlights up and greys down, downvoted does the
         * reverse, and no vote shows the unselected pair. Counts are written as decimal text, so 6
         * becomes "6".
         */
        public void updateVoteIcons(Answer answer) {

            if (answer.isUpvoted() || answer.isDownvoted()) {

                if (answer.isUpvoted()) {

                    upvoteIcon.setImageDrawable(ContextCompat
                        .getDrawable(context, R.drawable.ic_upvoted_teal));
                    downvoteIcon.setImageDrawable(ContextCompat
                        .getDrawable(context, R.drawable.ic_downvote_grey));

                } else {

                    upvoteIcon.setImageDrawable(ContextCompat
                        .getDrawable(context, R.drawable.ic_upvote_grey));
                    downvoteIcon.setImageDrawable(ContextCompat
                        .getDrawable(context, R.drawable.ic_downvoted_teal));
                }

            } else {

                upvoteIcon.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.ic_upvote_teal));
                downvoteIcon.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.ic_downvote_teal));
            }

            upvoteCount.setText(answer.getUpvotes() + "");
            downvoteCount.setText(answer.getDownvotes() + "");
        }

        /**
         * Builds a vertical list inside the card with its own AttachmentViewAdapter, which
         * receives the outer adapter as its QuestionAttachmentView.
         */
        public void setupAttachmentList() {

            attachmentList = (RecyclerView) itemView
                .findViewById(R.id.id_answer_comment_list);
            attachmentAdapter = new AttachmentViewAdapter(
                AnswerAdapter.this);

            LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(
                    questionView.getAppContext(),
                    LinearLayoutManager.VERTICAL,
                    false);
            attachmentList.setLayoutManager(linearLayoutManager);
            attachmentList.setAdapter(attachmentAdapter);

            // Nested scrolling is off so the outer answer list scrolls as one. With a pool size of
            // 0 for view type 0 and no item cache, attachment row holders are discarded rather
            // than kept for reuse.
            attachmentList.setNestedScrollingEnabled(false);
            attachmentList.getRecycledViewPool().setMaxRecycledViews(0, 0);
            attachmentList.setItemViewCacheSize(0);
        }

        public void bindAttachments(Answer answer) {

            UoloLogger.log("CommunityDebugAnswerAdapter", "Adding Attachments");

            List<String> attachmentPaths = answer.getAttachmentIds();
            attachmentAdapter.setAttachmentPaths(attachmentPaths);
        }
    }
}
