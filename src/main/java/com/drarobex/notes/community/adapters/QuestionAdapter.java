/*
 * Feeds a RecyclerView with Question cards. Each card shows the composer's avatar and name, the
 * community, the capture time, a shortened question text, a preview of the first reply, an answer
 * count, status-driven controls, a follow toggle and a nested list of attachments. Questions come
 * in through addQuestions, which skips ids already held; updateQuestion replaces them one id at a
 * time and clearQuestions drops them all. bindHolder wires every tap back to the CommunityHomeView
 * given at construction, which also backs the loading indicator and app context this adapter
 * exposes as a QuestionAttachmentView. That interface is what each card's AttachmentViewAdapter
 * receives.
 */
package com.drarobex.notes.community.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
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
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.ui.community.CommunityHomeView;
import com.drarobex.notes.ui.community.QuestionAttachmentView;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder>
                                 implements QuestionAttachmentView {

    private CommunityHomeView homeView;

    /**
     * Initialised inline, so questions can be added before any clear. clearQuestions swaps in a
     * new list instead of emptying this one.
     */
    private List<Question> questions = new ArrayList<>();

    private LetterTileProvider tileProvider;

    /**
     * Edge length in pixels for resizing profile pictures through Picasso, set to one third of
     * DisplayUtils.getMaxImageWidth; for example, a width of 1080 gives 360.
     */
    private int avatarSize;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    public QuestionAdapter(CommunityHomeView homeView) {
        this.homeView = homeView;

        tileProvider = new LetterTileProvider(App.getContext(),
                CommunityUtils.getTileFontSize(App.getContext()));

        avatarSize = DisplayUtils.getMaxImageWidth(homeView.getContext()) / 3;
    }


    /**
     * Ids are matched with equals, and only against the entries present before this call, because
     * currentSize is fixed first. Two questions with the same id inside one incoming list are
     * therefore both added. Example: held ids A, B and incoming B, C, C leave A, B, C, C.
     */
    public void addQuestions(List<Question> list) {
        int size = list.size();
        int currentSize = questions.size();

        for (int i = 0; i < size; i++) {
            Question question = list.get(i);

            boolean found = false;

            for (int j = 0; j < currentSize; j++) {
                if (questions.get(j).getId().equals(question.getId())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                questions.add(question);
            }
        }

        // Every row is rebound, even when every incoming question was already present.
        notifyDataSetChanged();
    }

    /**
     * Clear the Adapter's contents and notify the Views
     * for it to reload
     */
    public void clearQuestions() {
        // The old list object is left as it was and a fresh empty one takes its place; the
        // notification then shows an adapter with no rows.
        questions = new ArrayList<>();

        UoloLogger.info("CommunityDebugQuestionAdapter", "clearing adapter");

        notifyDataSetChanged();
    }


    /**
     * Shows or hide a loading indicator for attachments
     * @param visible true - show loading, false - don't show loading
     */
    @Override
    public void setAttachmentsVisible(boolean visible) {
        homeView.showLoading(visible);
    }


    /**
     * Returns the application-wide context from App, the same one used for images and fonts, not a
     * context taken from homeView.
     */
    @Override
    public Context getActivityContext() {
        return App.getContext();
    }

    @Override
    public Context getAppContext() {
        return homeView.getAppContext();
    }



    /**
     * Ids equal positions, so the id of a question changes whenever rows before it shift.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Each position becomes its own view type. RecyclerView pools holders by view type, so a
     * holder is only reused for the same position, and each new position gets a newly created
     * holder.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }


    /**
     * Replaces each held question whose id equals sourceQuestion's id and notifies only those
     * positions; when no id matches, nothing changes or redraws. The loop bound comes from
     * getItemCount, which is questions.size().
     */
    public void updateQuestion(Question sourceQuestion) {
        UoloLogger.info("CommunityDebugQuestionAdapter", "Question is updating");

        int count = getItemCount();

        for (int index = 0; index < count; index++) {
            Question question = questions.get(index);

            if (question.getId().equals(sourceQuestion.getId())) {
                questions.set(index, sourceQuestion);
                notifyItemChanged(index);
            }
        }
    }


    public Question getQuestion(int pos) {
        return questions.get(pos);
    }


    public ViewHolder newViewHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                2130968681, parent, false);

        return new ViewHolder(view);
    }


    public void bindHolder(final ViewHolder holder, int pos) {

        final Question question = getQuestion(pos);

        // Set Create Question Icon
        if (question.getComposer().getProfilePicPath() != null && !question.getComposer().getProfilePicPath().equals("")) {

            // A non-empty composer profile path is loaded through Picasso, cropped to a circle and
            // resized to avatarSize on both sides. Otherwise a letter tile of the first name is
            // drawn locally and made round with the same CircleTransform.
            Picasso.with(App.getContext())
                    .load(question.getComposer().getProfilePicPath())
                    .transform(new CircleTransform())
                    .resize(avatarSize, avatarSize)
                    .into(holder.avatar);

        } else {
            Bitmap bitmap = tileProvider.
                    drawLetterTile(question.getComposer().getFirstName(),
                            question.getComposer().getFirstName(),
                            CommunityUtils.getCommunityDimension(App.getContext()),
                            CommunityUtils.getCommunityDimension(App.getContext()));

            Bitmap circleBitmap = (new CircleTransform()).transform(bitmap);

            holder.avatar.setImageBitmap(circleBitmap);

        }

        // Set Create Question Title Text
        holder.titleText.setText(question.getComposer().getFirstName());

        // Both time fields and text fields take their display strings from CommunityUtils:
        // formatDisplayTime for times and truncateSummary for the question body, which goes into
        // dateText.
        holder.timeText.setText(CommunityUtils.formatDisplayTime(question.getCaptureTime()));

        holder.communityNameText.setText(question.getCommunity().name);
        // A later setOnClickListener call on communityNameText in this method replaces this
        // listener, so a tap ends up calling homeView.showCommunity rather than only logging.
        holder.communityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UoloLogger.info("CommunityDebugQuestionAdapter", "Move to Community Info Activity");
            }
        });

        holder.dateText.setText(CommunityUtils.truncateSummary(question.getText()));


        if (question.getReplies().size() == 0) {
            // Hide Answer Info
            holder.answerInfoLayout.setVisibility(View.GONE);
        } else {
            // Only the first answer is previewed.
            final Answer answer = question.getReplies().get(0);
            // The answerer's avatar follows the same rule as the composer's: a non-empty profile
            // path goes through Picasso with a circle crop and resize, and anything else gets a
            // circled letter tile.
            Composer answerer = answer.getComposer();

            holder.answerInfoLayout.setVisibility(View.VISIBLE);

            // Load the Answerer Avatar
            if (answerer.getProfilePicPath() != null && !answerer.getProfilePicPath().equals("") ) {

                Picasso.with(App.getContext())
                        .load(answerer.getProfilePicPath())
                        .transform(new CircleTransform())
                        .resize(avatarSize, avatarSize)
                        .into(holder.answererAvatar);

            } else {
                Bitmap bitmap = tileProvider.
                        drawLetterTile(answerer.getFirstName(),
                                answerer.getFirstName(),
                                CommunityUtils.getCommunityDimension(App.getContext()),
                                CommunityUtils.getCommunityDimension(App.getContext()));

                Bitmap circleBitmap = (new CircleTransform()).transform(bitmap);

                holder.answererAvatar.setImageBitmap(circleBitmap);
            }

            // answerTimeText receives the shortened reply text via truncateDescription, while
            // answerDateText, set below, holds the reply's formatted time.
            holder.answerTimeText.setText(CommunityUtils.truncateDescription(answer.getText()));

            // Display the Name of Answerer
            holder.answererNameText.setText(answerer.getFirstName());

            // Display the Date of Answer
            holder.answerDateText.setText(CommunityUtils.formatDisplayTime(answer.getCaptureTime()));

            // Set Answer Status
            if (answer.hasStatus()) {
                // Only answer status 2 shows the status badge, with its drawable and a tap handler
                // that passes the answer's getRejectMessage to homeView.showTitle. Any other
                // status, or no status at all, hides the badge.
                switch (answer.getStatus()) {
                    case 2:
                        // Display Best Answer
                        holder.answerStatusLayout.setVisibility(View.VISIBLE);
                        holder.answerStatusIcon.setImageDrawable(ContextCompat.getDrawable(
                                App.getContext(),
                                2130837733));

                        // set click listener
                        holder.answerStatusLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // open best answer view
                                homeView.showTitle(
                                        answer.getRejectMessage());
                            }
                        });

                        break;

                    default:
                        holder.answerStatusLayout.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.answerStatusLayout.setVisibility(View.GONE);
            }

        }

        // Set the answer count label
        if (question.getReplies().size() == 0) {
            // The label is chosen by the size of the held reply list. With no replies the
            // invitation text shows, one reply gives "1 Answer", and two or more use
            // getRepliesCount.
            holder.answerCountLabel.setText("Be the first one to answer");
        } else if (question.getReplies().size() == 1) {
            holder.answerCountLabel.setText("1 Answer");
        } else {
            // getRepliesCount can be lower than the two or more replies held, so a count of 1 or
            // less falls back to "2 Answers". Example: 3 replies held and a count of 7 shows "7
            // Answers - Read more".
            if (question.getRepliesCount() <= 1) {
                holder.answerCountLabel.setText("2 Answers" + " - Read more");
            } else {
                holder.answerCountLabel.setText(question.getRepliesCount() + " Answers - Read more");
            }
        }


        // Set Status Icon
        holder.statusIconLayout.setVisibility(View.VISIBLE);
        // Every status-dependent control is made visible first, so that state left from an earlier
        // bind does not linger. The switch below then hides only what the status calls for.
        holder.writeAnswerLayout.setVisibility(View.VISIBLE);
        holder.followLayout.setVisibility(View.VISIBLE);
        holder.hiddenLayout.setVisibility(View.VISIBLE);
        // Status 2 sets the icon drawable, makes the status icon call homeView.showTitle with the
        // question's getRejectMessage, and hides write-answer and follow. Status 0 hides only
        // hiddenLayout. Other statuses, or no status, hide the status icon.
        if (question.hasStatus()) {
            switch (question.getStatus()) {

                case 2:
                    // Best Answer
                    holder.answererAvatarIcon.setImageDrawable(ContextCompat.getDrawable(
                            App.getContext(),
                            2130837733));

                    // set click listener
                    holder.statusIconLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UoloLogger.info("CommunityDebugQuestionAdapter", "status icon has clicked");

                            // open best answer view
                            homeView.showTitle(question.getRejectMessage());
                        }
                    });

                    holder.writeAnswerLayout.setVisibility(View.GONE);
                    holder.followLayout.setVisibility(View.GONE);

                    break;

                case 0:
                    // Hidden Post
                    holder.hiddenLayout.setVisibility(View.GONE);

                    break;

                default:
                    holder.statusIconLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.statusIconLayout.setVisibility(View.GONE);
        }


        // Set Click Listeners
        holder.writeAnswerLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UoloLogger.info("CommunityDebugQuestionAdapter", "Move to Write Answer Activity");

                        // The bound question is handed to homeView.updateQuestion when the
                        // write-answer area is tapped.
                        homeView.updateQuestion(
                                question);
                    }
                });

        holder.root.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UoloLogger.info("CommunityDebugQuestionAdapter", "Open View Question Activity");

                        // Tapping anywhere on the card itself passes the question to
                        // homeView.removeQuestion.
                        homeView.removeQuestion(question);
                    }
                });

        holder.communityNameText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UoloLogger.info("CommunityDebugQuestionAdapter", "Open View Community Activity");

                        // Open Community Info View
                        homeView.showCommunity(question.getCommunity());
                    }
                });


        // Set Click Listener for More button
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UoloLogger.info("CommunityDebugQuestionAdapter", "More Button has Clicked");

                // The more button hands the bound question to homeView.showQuestion.
                homeView.showQuestion(
                        question);
            }
        });

        // The follow state is read from the question on every bind. The toggle below survives
        // rebinding only because it writes its result back to that same question object.
        if (question.isNotify()) {
            holder.showFollowing();
        } else {
            holder.showFollow();
        }

        /**
         * Follow Button Click Listener
         */
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UoloLogger.info("CommunityDebugQuestionAdapter", "Follow option has clicked");

                // The flag is flipped on the Question instance held in the list, so later binds of
                // this position show the new state. The question id is then passed to
                // homeView.showMessage.
                question.setNotify(!question.isNotify());

                if (question.isNotify()) {
                    holder.showFollowing();
                } else {
                    holder.showFollow();
                }

                homeView.showMessage(question.getId());
            }
        });


        // Attachments are bound last, replacing the nested adapter's paths with this question's
        // attachment ids.
        holder.bindAttachments(question);
    }


    @Override
    public int getItemCount() {
        return questions.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View root;

        ImageView avatar;

        TextView titleText;

        TextView communityNameText;
        TextView timeText;

        TextView dateText;
        TextView answerCountText;

        RecyclerView attachmentList;
        /**
         * Each holder owns its own nested adapter, created in initAttachments when the holder is
         * built.
         */
        AttachmentViewAdapter attachmentAdapter;

        LinearLayout answerInfoLayout;

        ImageView answererAvatar;
        ImageView answererAvatarIcon;
        TextView answererNameText;
        TextView answerDateText;
        TextView answerTimeText;
        RelativeLayout statusIconLayout;
        RelativeLayout answerStatusLayout;
        TextView answerStatusText;
        ImageView answerStatusIcon;

        RelativeLayout hiddenLayout;

        RelativeLayout moreLayout;
        RelativeLayout writeAnswerLayout;

        TextView writeAnswerText;
        TextView answerCountLabel;

        RelativeLayout followLayout;
        TextView followText;

        CardView followCard;
        CardView followCardInner;

        private Typeface boldFont;
        private Typeface titleFont;
        private Typeface bodyFont;


        public ViewHolder(View root) {
            super(root);

            this.root = root;

            // bindViews must run before initTypefaces, which sets fonts on the views it finds.
            // bindViews also sets up the attachment list.
            bindViews(root);
            initTypefaces();
        }

        private void bindViews(View root) {
            avatar = (ImageView) root.findViewById(R.id.avatar);

            titleText = (TextView) root.findViewById(R.id.titleText);

            communityNameText = (TextView) root.findViewById(R.id.communityNameText);
            timeText = (TextView) root.findViewById(R.id.timeText);

            dateText = (TextView) root.findViewById(R.id.dateText);
            answererAvatarIcon =
                    (ImageView) root.findViewById(R.id.answererAvatarIconImage);
            answerCountText = (TextView) root.findViewById(R.id.answerCountText);

            answerInfoLayout = (LinearLayout) root.findViewById(R.id.answerInfoLayout);

            answererAvatar = (ImageView) root.findViewById(R.id.answererAvatarImage);
            answererNameText = (TextView) root.findViewById(R.id.answererNameText);
            answerDateText = (TextView) root.findViewById(R.id.answerDateText);
            answerTimeText = (TextView) root.findViewById(R.id.answerTimeText);
            answerStatusIcon = (ImageView) root.findViewById(R.id.answerStatusIcon);
            answerStatusText = (TextView) root.findViewById(R.id.answerStatusText);
            // The status icon container is the view with id answererAvatarLayout; bindHolder shows
            // or hides it by question status.
            statusIconLayout = (RelativeLayout) root.findViewById(R.id.answererAvatarLayout);
            answerStatusLayout = (RelativeLayout) root.findViewById(R.id.answerStatusLayout);

            writeAnswerLayout = (RelativeLayout) root.findViewById(R.id.writeAnswerLayout);
            writeAnswerText = (TextView) root.findViewById(R.id.writeAnswerText);

            answerCountLabel = (TextView) root.findViewById(R.id.answerCountLabel);

            moreLayout = (RelativeLayout) root.findViewById(R.id.moreLayout);

            followText = (TextView) root.findViewById(R.id.followText);

            followCard = (CardView) root.findViewById(R.id.buttonCard);
            followCardInner = (CardView) root.findViewById(R.id.buttonCardInner);

            followLayout = (RelativeLayout) root.findViewById(R.id.followLayout);

            hiddenLayout = (RelativeLayout) root.findViewById(R.id.hiddenLayout);

            initAttachments();
        }


        private void initTypefaces() {
            boldFont = TypefaceUtils.getTypeface(App.getContext(),
                    1);

            titleFont = TypefaceUtils.getTypeface(App.getContext(),
                    5);

            bodyFont = TypefaceUtils.getTypeface(App.getContext(),
                    3);

            titleText.setTypeface(boldFont);
            timeText.setTypeface(bodyFont);

            dateText.setTypeface(boldFont);
            communityNameText.setTypeface(boldFont);

            answerDateText.setTypeface(bodyFont);

            answerTimeText.setTypeface(titleFont);

            // Answerer Name Text
            answererNameText.setTypeface(boldFont);

            // Write Answer Text
            writeAnswerText.setTypeface(boldFont);

            // Answer Count Label
            answerCountLabel.setTypeface(titleFont);
            answerStatusText.setTypeface(titleFont);
            answerCountText.setTypeface(titleFont);

            followText.setTypeface(boldFont);

        }


        /**
         * Both card layers get green_primary and the text gets a color from a numeric resource id.
         * showFollow reverses the roles: the outer card and the text take black_24, and the inner
         * card takes that numeric color.
         */
        public void showFollowing() {
            followText.setText("Following");

            followCard.setCardBackgroundColor(ContextCompat.getColor(App.getContext(),
                    R.color.green_primary));

            followCardInner.setCardBackgroundColor(ContextCompat.getColor(App.getContext(),
                    R.color.green_primary));

            followText.setTextColor(ContextCompat.getColor(App.getContext(), 2131689482));


        }

        public void showFollow() {
            followText.setText("Follow");

            followCard.setCardBackgroundColor(ContextCompat.getColor(App.getContext(),
                    R.color.black_24));

            followCardInner.setCardBackgroundColor(ContextCompat.getColor(App.getContext(),
                    2131689482));

            followText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.black_24));

        }


        public void initAttachments() {
            attachmentList =
                    (RecyclerView) root.findViewById(R.id.attachmentList);
            // The nested adapter gets QuestionAdapter.this, so its loading state reaches
            // homeView.showLoading through setAttachmentsVisible.
            attachmentAdapter = new AttachmentViewAdapter(QuestionAdapter.this);
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(homeView.getContext(),
                            LinearLayoutManager.VERTICAL, false);
            attachmentList.setLayoutManager(layoutManager);
            attachmentList.setAdapter(attachmentAdapter);
            // With nested scrolling off, the attachment list does not scroll on its own inside the
            // outer list.
            attachmentList.setNestedScrollingEnabled(false);

            // Keeping zero pooled views for view type 0 and no offscreen cache means attachment
            // rows are not held for reuse; each one is created fresh when it comes into view.
            attachmentList.getRecycledViewPool().setMaxRecycledViews(0, 0);
            attachmentList.setItemViewCacheSize(0);
        }


        public void bindAttachments(Question question) {
            UoloLogger.info("CommunityDebugQuestionAdapter", "Adding Attachments");

            attachmentAdapter.setAttachmentPaths(
                    question.getAttachmentIds());
        }
    }

}
