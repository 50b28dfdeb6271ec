/*
 * Shows one community discussion question with its attachments and answers, and lets the user post
 * answers, vote on them and follow the question. onStart builds the views, reads the discussion id
 * from the intent and asks the presenter to load the question. The presenter reports back through
 * showQuestion, which binds the question and then asks for answers. Scrolling to the bottom pages
 * in more answers through the same presenter call. Swipe refresh, a non-100 result from a child
 * screen and a type 2 CommunityEvent all call onStart again, which rebuilds the views and the
 * presenter from scratch.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.AnswerAdapter;
import com.drarobex.notes.community.adapters.AttachmentViewAdapter;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.ui.notelist.grouplist.GroupListEvent;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class ViewQuestionActivity extends BaseActivity implements QuestionAttachmentView, ViewQuestionView {

    private static final String TAG = "CommunityDebugViewQuestionActivity";

    /**
     * Guards paging so that one scroll to the bottom sends only one answers request. showReplies
     * and showRepliesError clear it; showNoReplies sets it to stop any further paging.
     */
    private boolean loadingMore = false;
    /**
     * Read and reset in onStart. While true, each onStart rebuilds and reloads the whole screen.
     */
    private boolean shouldRefresh = true;
    /**
     * True from the moment an answer is sent until showNewAnswer or showReplyError clears it, so
     * validateAnswer rejects a second tap in the meantime.
     */
    private boolean submitting = false;

    // question view
    private Question question;
    /**
     * Taken from the launching intent's "discussionid" extra and reused by every load and retry.
     * It is null if the extra is absent.
     */
    private String discussionId;
    // answers view
    private RecyclerView answersView;
    private AnswerAdapter answerAdapter;

    // error layout
    private LinearLayout errorLayout;
    private RelativeLayout loadingLayout;
    private TextView errorMessage;
    private Button retryButton;
    private TextView emptyAnswersText;

    // answer input box
    private EditText answerEditText;
    private ImageView submitImage;

    private FrameLayout answerBar;
    private SwipeRefreshLayout swipeRefresh;
    protected EventBus eventBus;
    private Snackbar snackbar;

    RecyclerView attachmentsView;
    AttachmentViewAdapter attachmentAdapter;

    // presenter
    private ViewQuestionPresenter presenter;

    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView scrollView;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private RelativeLayout contentLayout;


    // typeface
    private Typeface titleTypeface;
    private Typeface bodyTypeface;
    private Typeface boldTypeface;

    // letter tile provider
    private LetterTileProvider letterTileProvider;


    private TextView footerText;
    private TextView bodyText;
    private ImageView avatarImage;

    private TextView userNameText;
    private TextView displayNameText;
    private TextView dateText;
    private ImageView statusIcon;
    private TextView followText;

    private CardView followCardOuter;
    private CardView followCardInner;
    private RelativeLayout followLayout;
    private RelativeLayout communityLayout;
    private TextView answerCountText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_question);

        // Reports a screen hit once per activity creation, while onStart may run many times.
        NoteUtils.sendScreenHit("Knit ViewQuestion Activity");

    }

    /**
     * Unregistered on every stop. onStart registers again on every pass, including a skipped one.
     */
    @Override
    protected void onStop() {
        UoloLogger.info(TAG, "unregistering eventbus");
        unregisterEventBus();
        super.onStop();

    }

    /**
     * Passing false makes the next onStart skip its reload once; the flag then returns to true.
     */
    @Override
    public void setAttachmentsVisible(boolean isVisible) {
        this.shouldRefresh = isVisible;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.shouldRefresh = isLoading;
    }

    @Override
    protected void onStart() {
        // super.onStart runs first on every pass, including the direct calls from refresh, results
        // and events.
        super.onStart();
        if (shouldRefresh) {
            try {
                // Analytics failures are logged and reported but never stop the reload.
                NoteUtils.sendEventHit("Knit ViewQuestion Activity", "Knit", "Swipe Refresh", "Question Refresh", getBaseContext());
            } catch (Exception ex) {
                UoloLogger.info(TAG, ex.toString());
                Crashlytics.logException(ex);

            }
            postUnreadCountUpdate();
            // Registration skips an already registered subscriber, so the repeated onStart calls
            // do not register twice.
            registerEventBus();

            // Typefaces must exist before initToolbar and initAnswerInput apply them. initViews
            // and initErrorViews must run before loadQuestion, which reads swipeRefresh and
            // loadingLayout. readDiscussionId must run before loadQuestion so the request carries
            // the id.
            initTypefaces();
            initViews();
            initToolbar();
            initErrorViews();
            initAnswerInput();

            // read discussion id
            readDiscussionId();

            // load question
            loadQuestion();
        } else {
            // Skipped pass: the views and data from the previous pass stay as they are. Only the
            // bus subscription that onStop removed is restored.
            registerEventBus();
            shouldRefresh = true;
        }
    }

    @Override
    public Context getActivityContext() {
        return App.getContext();
    }

    @Override
    public Context getAppContext() {
        return ViewQuestionActivity.this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        UoloLogger.info(TAG, "On New Intent");
        // setIntent must come first because restartActivity starts getIntent(), so the new
        // activity gets the new extras.
        setIntent(intent);

        // restart activity with the new intent
        restartActivity();
    }

    public void initTypefaces() {
        titleTypeface = TypefaceUtils.getTypeface(ViewQuestionActivity.this, 1);
        boldTypeface = TypefaceUtils.getTypeface(ViewQuestionActivity.this, 5);
        bodyTypeface = TypefaceUtils.getTypeface(ViewQuestionActivity.this, 3);
    }

    public void postUnreadCountUpdate() {
        UoloLogger.info(TAG, "Posting Update unread count");
        // Opening a question clears the stored community unread count. The posted event lets
        // listeners that are subscribed to the default bus react to it.
        NoteUtils.setCommunityUnreadCount(App.getContext(), "0");
        EventBus.getDefault().post(new GroupListEvent(6, ""));
    }

    public void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // content layout
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        // swipe refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reruns the full onStart path, which rebuilds the views and
                // reloads the question.
                onStart();
            }
        });

        // hide scroll view
        scrollView.setVisibility(View.INVISIBLE);

        // hide content
        setContentVisibility(View.INVISIBLE);

        // Each pass creates a fresh presenter. Any callback from an earlier request still reaches
        // this activity through the view interface.
        presenter = new ViewQuestionPresenterImpl(this, this);
        emptyAnswersText = (TextView) findViewById(R.id.empty_answers_textview);

        letterTileProvider = new LetterTileProvider(getBaseContext(), CommunityUtils.getTileFontSize(getBaseContext()));
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the toolbar is null-checked. If the layout has no toolbar, this method does
        // nothing.
        if (toolbar != null) {
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setText("Question");
            toolbarTitle.setTypeface(this.titleTypeface);
            toolbar.setNavigationIcon(com.drarobex.notes.commons.R.drawable.md_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UoloLogger.info(TAG, "Back Button Clicked");
                    closeWithResult();
                }
            });
            setSupportActionBar(toolbar);
        }
    }

    public void initAnswerInput() {
        answerEditText = (EditText) findViewById(R.id.answer_edittext);
        submitImage = (ImageView) findViewById(R.id.submit_imageview);
        answerBar = (FrameLayout) findViewById(R.id.answer_layout);
        // Hidden until a question has loaded; showQuestion shows it and bindQuestionView may hide
        // it again.
        answerBar.setVisibility(View.INVISIBLE);
        answerEditText.setTypeface(boldTypeface);
        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UoloLogger.info(TAG, "Submitting the answer");
                submitAnswer();
            }
        });
    }

    private void submitAnswer() {
        // The keyboard is hidden even when validation then fails, so the snackbar is not covered.
        hideKeyboard();
        if (validateAnswer()) {
            // change submit image to progress
            submitImage.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_posting_white_24dp));

            // post answer to server
            submitting = true;
            // The question id is sent, not discussionId, so this needs showQuestion to have run.
            // Otherwise question is null.
            presenter.postAnswer(question.getId(), answerEditText.getText().toString());
        }
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus. The resulting exception is
            // caught and only logged.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            UoloLogger.info(TAG, ex.toString());
        }
    }

    private boolean validateAnswer() {
        // The result is true only for non-blank text when no submit is pending. Blank text shows a
        // snackbar, and a pending submit returns false silently.
        boolean isSubmit = false;
        String answerText = answerEditText.getText().toString().trim();
        if ((answerText == null) || (answerText.isEmpty())) {
            showSnackbar("Please Write Answer");
        } else if (submitting != true) {
            isSubmit = true;
        }

        return isSubmit;
    }

    public void initErrorViews() {
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        errorMessage = (TextView) findViewById(R.id.errormessage);
        retryButton = (Button) findViewById(R.id.retry_button);
        // Only the error layout is hidden here. The loading layout keeps its layout state until
        // loadQuestion or hideLoadingAndErrorViews sets it.
        errorLayout.setVisibility(View.INVISIBLE);
    }

    public void hideLoadingAndErrorViews() {
        swipeRefresh.setRefreshing(false);
        errorLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    public void redirectToLogin() {
        int delay = 310;
        // Posts to the current thread's looper and waits 310 ms before starting the login screen
        // and finishing this one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent(ViewQuestionActivity.this, LoginMainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delay);
    }

    @Override
    public void showDiscussionError(String errorValue, final int errorCode) {
        // A 502 triggers only a token refresh. No error view is shown and the loading view stays
        // as it was.
        if (errorCode == 502) {
            UoloLogger.info(TAG, "Not authorized");
            AppNoteUtils.refreshToken();
        } else {
            UoloLogger.info(TAG, "");
            // Error view replaces the loading view, and the refresh spinner is stopped so a pull
            // can be tried again.
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            errorMessage.setText(errorValue);
            swipeRefresh.setRefreshing(false);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Codes other than 502 load the question again after swapping the error
                    // view for the loading view.
                    switch (errorCode) {
                        case 401:
                            presenter.loadQuestion(discussionId);
                            break;
                        case 404:
                            presenter.loadQuestion(discussionId);
                            break;
                        case 502:
                            UoloLogger.info(TAG, "Not authorized");
                            AppNoteUtils.refreshToken();
                            break;
                        default:
                            presenter.loadQuestion(discussionId);
                            break;
                    }
                }
            });
        }
    }

    public void readDiscussionId() {
        final Intent intent = getIntent();
        discussionId = intent.getStringExtra("discussionid");
        UoloLogger.info(TAG, "Discussion ID :" + discussionId);
    }

    public void bindQuestionView() {
        avatarImage = (ImageView) findViewById(R.id.avatar_imageview);
        dateText = (TextView) findViewById(R.id.datetext);
        bodyText = (TextView) findViewById(R.id.body_text);
        displayNameText = (TextView) findViewById(R.id.display_name_text);
        userNameText = (TextView) findViewById(R.id.user_name_text);
        statusIcon = (ImageView) findViewById(R.id.status_imageview);
        communityLayout = (RelativeLayout) findViewById(R.id.community_layout);
        followText = (TextView) findViewById(R.id.follow_text);
        followCardOuter = (CardView) findViewById(R.id.follow_card_view_outer);
        followCardInner = (CardView) findViewById(R.id.follow_card_view);
        followLayout = (RelativeLayout) findViewById(R.id.follow_layout);
        answerCountText = (TextView) findViewById(R.id.answer_count_text);
        footerText = (TextView) findViewById(R.id.footer_text);

        // bind user view
        Composer user = question.getComposer();
        // Avatar source order: the CDN path if non-empty, then the plain path, else a letter tile.
        // For example, a null CDN path with a non-empty plain path loads the plain path.
        if ((user.getProfilePicPathCdn() != null) && (!user.getProfilePicPathCdn().equals(""))) {
            Picasso.with(getBaseContext())
                    .load(user.getProfilePicPathCdn())
                    .transform(new CircleTransform())
                    .into(avatarImage);
        } else if ((user.getProfilePicPath() != null) && (!user.getProfilePicPath().equals(""))) {
            Picasso.with(getBaseContext())
                    .load(user.getProfilePicPath())
                    .transform(new CircleTransform())
                    .into(avatarImage);
        } else {
            // The tile is drawn from the first name, passed in both text arguments, at a square
            // size from getCommunityDimension, then circle-cropped like the loaded images.
            Bitmap bitmap = letterTileProvider.getLetterTile(user.getFirstName(), user.getFirstName(), CommunityUtils.getCommunityDimension(getBaseContext()), CommunityUtils.getCommunityDimension(getBaseContext()));
            Bitmap bm = new CircleTransform().transform(bitmap);
            avatarImage.setImageBitmap(bm);
        }
        displayNameText.setText(user.getFirstName());
        // Shows the community's name in the user-name field, and tapping it opens that community.
        userNameText.setText(question.getCommunity().name);

        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UoloLogger.info(TAG, "Opening Community View Activity");
                openCommunity(question.getCommunity());
            }
        });
        bodyText.setText(question.getText());
        dateText.setText(CommunityUtils.formatDisplayTime(question.getCaptureTime()));


        // Status 0 hides voting and the answer bar. Status 2 marks the question, shows its reject
        // message on tap and hides the count and follow controls. Any other status, or no status,
        // hides the community row. Status 0 works only because showQuestion made answerBar visible
        // before calling this method.
        if (question.hasStatus()) {
            switch (question.getStatus()) {
                case 0:
                    // hide the voting layout and the answer input
                    RelativeLayout upvoteDownvoteLayout = (RelativeLayout) findViewById(R.id.upvotedownvote_layout);
                    upvoteDownvoteLayout.setVisibility(View.GONE);
                    answerBar.setVisibility(View.GONE);
                    break;
                case 2:
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_close_dark_24dp));
                    communityLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMessage(question.getRejectMessage());
                        }
                    });
                    answerCountText.setVisibility(View.INVISIBLE);
                    followLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    communityLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            communityLayout.setVisibility(View.GONE);
        }

        // The label uses the larger of the loaded answers list size and getRepliesCount.
        if (question.getReplies().size() == 0 && question.getRepliesCount() <= 0) {
            answerCountText.setText("Be the first one to answer");
        } else if (question.getReplies().size() <= 1 && question.getRepliesCount() <= 1) {
            answerCountText.setText("1 Answer");
        } else {
            answerCountText.setText(Math.max(question.getReplies().size(), question.getRepliesCount()) + " Answers");
        }
        displayNameText.setTypeface(titleTypeface);
        userNameText.setTypeface(titleTypeface);
        dateText.setTypeface(bodyTypeface);
        bodyText.setTypeface(titleTypeface);
        answerCountText.setTypeface(boldTypeface);
        followText.setTypeface(titleTypeface);
        footerText.setTypeface(boldTypeface);

        // follow view
        if (question.isNotify()) {
            showFollowing();
        } else {
            showFollow();
        }

        // The flag and label flip locally right after the presenter call, without waiting for any
        // reply.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.toggleFollow(question.getId());
                question.setNotify(!question.isNotify());
                if (question.isNotify()) {
                    showFollowing();
                } else {
                    showFollow();
                }
            }
        });

        // Attachments are bound last because initAttachments creates the adapter that
        // showAttachments fills.
        initAttachments();
        showAttachments(question);
    }

    public void showFollowing() {
        followText.setText("Following");
        followCardOuter.setCardBackgroundColor(ContextCompat.getColor(getBaseContext(), com.drarobex.notes.commons.R.color.green_primary));
        followCardInner.setCardBackgroundColor(ContextCompat.getColor(getBaseContext(), com.drarobex.notes.commons.R.color.green_primary));
        followText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
    }

    public void showFollow() {
        followText.setText("Follow");
        followCardOuter.setCardBackgroundColor(ContextCompat.getColor(getBaseContext(), com.drarobex.notes.commons.R.color.black_24));
        followCardInner.setCardBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        followText.setTextColor(ContextCompat.getColor(getBaseContext(), com.drarobex.notes.commons.R.color.black_24));
    }

    public void initAttachments() {
        attachmentsView = (RecyclerView) findViewById(R.id.attachments_view);
        attachmentAdapter = new AttachmentViewAdapter(ViewQuestionActivity.this);
        // Nested scrolling is off so the outer NestedScrollView scrolls the list together with the
        // question. A zero pool for view type 0 and a zero item cache mean rows are not kept for
        // reuse.
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        attachmentsView.setLayoutManager(linearLayout);
        attachmentsView.setAdapter(attachmentAdapter);
        attachmentsView.setNestedScrollingEnabled(false);
        attachmentsView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        attachmentsView.setItemViewCacheSize(0);
    }

    public void showAttachments(Question question) {
        UoloLogger.info(TAG, "Adding Attachments");
        attachmentAdapter.setAttachmentPaths(question.getAttachmentIds());
    }

    public void initAnswers() {
        answersView = (RecyclerView) findViewById(R.id.answers_view);
        answerAdapter = new AnswerAdapter(ViewQuestionActivity.this, this);
        // The adapter starts with the replies carried by the question. Each showReplies then
        // appends a further page.
        answerAdapter.addAnswers(question.getReplies());
        answerAdapter.setPosition(question.getRepliesCount());
        answersView.setLayoutManager(new LinearLayoutManager(this));
        answersView.setAdapter(answerAdapter);
        answersView.setNestedScrollingEnabled(false);
        // Recycling of view type 0 is disabled, as in the attachments list.
        answersView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        FadeInDownAnimator animator = new FadeInDownAnimator();
        answersView.setItemAnimator(animator);

        // All four animation durations are set to 700 ms, so the fade-in-down of new answers is
        // slow enough to see.
        answersView.getItemAnimator().setAddDuration(700);
        answersView.getItemAnimator().setChangeDuration(700);
        answersView.getItemAnimator().setMoveDuration(700);
        answersView.getItemAnimator().setRemoveDuration(700);
    }

    public void loadQuestion() {
        // During a swipe refresh the swipe spinner already shows progress, so the full loading
        // layout is shown only for other loads.
        if (!swipeRefresh.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        presenter.loadQuestion(discussionId);
    }

    public void setContentVisibility(int visibility) {
        contentLayout.setVisibility(visibility);
    }

    @Override
    public void showRepliesError(final String errorValue, final int errorCode) {
        if (errorCode == 502) {
            UoloLogger.info(TAG, "Not authorized");
            AppNoteUtils.refreshToken();
        } else {
            // Clears the paging guard so a later scroll to the bottom can try again. The content
            // layout is hidden as it is when a page arrives.
            loadingMore = false;
            setContentVisibility(View.INVISIBLE);
            snackbar = Snackbar.make(coordinatorLayout, errorValue, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentVisibility(View.VISIBLE);
                    snackbar.dismiss();
                    // Retry reloads answers only for 401 and 404. Any other code only shows the
                    // content layout again and dismisses the snackbar.
                    switch (errorCode) {
                        case 401:
                            presenter.loadAnswers(question);
                            break;
                        case 404:
                            presenter.loadAnswers(question);
                            break;
                        case 502:
                            UoloLogger.info(TAG, "Not authorized");
                            AppNoteUtils.refreshToken();
                            break;
                    }
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void showReplyError(final String errorValue, final int errorCode) {
        // Clears the pending flag and restores the send icon so the user can edit and resend.
        submitting = false;
        submitImage.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_send_white_24dp));
        snackbar = Snackbar.make(coordinatorLayout, errorValue, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitting must be cleared before submitAnswer, or validateAnswer would reject
                // the retry.
                submitting = false;
                switch (errorCode) {
                    case 401:
                        submitAnswer();
                        break;
                    case 404:
                        submitAnswer();
                        break;
                    case 502:
                        UoloLogger.info(TAG, "Not authorized");
                        // A 502 retry tries a token refresh, and only a false result sends the
                        // user to login after the delay.
                        if (!AppNoteUtils.refreshToken()) {
                            redirectToLogin();
                        }
                        break;
                    case 503:
                        submitAnswer();
                        break;
                }
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void showNewAnswer(Answer answer) {
        submitting = false;
        // show submit image
        submitImage.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_send_white_24dp));

        // Scrolls to the top after the new answer is added to the adapter and the input is
        // cleared.
        scrollView.scrollTo(0, 0);

        emptyAnswersText.setVisibility(View.INVISIBLE);

        RelativeLayout answersLayout = (RelativeLayout) findViewById(R.id.answers_layout);
        // Clears the white background that showReplies sets when there are no answers.
        answersLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bpTransparent));

        answerAdapter.addAnswer(answer);
        answerEditText.setText("");
    }

    public void showSnackbar(final String message) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        UoloLogger.info(TAG, "Back Button Clicked");
        return true;
    }

    public void openCommunity(Community community) {
        final Intent intent = new Intent(this, CommunityViewActivity.class);
        intent.putExtra("community", community);
        // Request code 9. onActivityResult does not check the request code; it checks only the
        // result code.
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 100 is passed up and this screen closes. Any other result, including a plain back
        // press, reruns onStart and reloads the question.
        if (resultCode == 100) {
            setResult(100);
            finish();
        } else {
            onStart();
        }
    }

    public void restartActivity() {
        finish();
        // The restarted instance reads the intent set by onNewIntent.
        startActivity(getIntent());
    }

    public void initScrollListener() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scroll content. The diff is its bottom minus the visible
                // bottom edge. For example, bottom 2000, height 800 and scrollY 1200 give 0, which
                // counts as the end and requests the next page.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
                if (diff <= 0&& !loadingMore) {
                    loadingMore = true;
                    // The content layout is shown while the page request is pending, and
                    // showReplies, showRepliesError or showNoReplies changes it again.
                    setContentVisibility(View.VISIBLE);

                    // dismiss snackbar
                    dismissSnackbar();

                    // load more answers
                    presenter.loadAnswers(question);
                }
            }
        });
        // Each binding resets the scroll position to the top.
        scrollView.scrollTo(0, 0);
    }


    @Override
    public void showQuestion(Question question) {
        // update question
        this.question = question;

        // show scroll view
        scrollView.setVisibility(View.VISIBLE);

        // show answer bar
        answerBar.setVisibility(View.VISIBLE);

        // hide loading and error views
        hideLoadingAndErrorViews();

        // bind question view
        bindQuestionView();

        // initialise adapter
        initAnswers();

        // bind scroll listener
        initScrollListener();

        // Answers are requested only after the adapter and scroll listener exist, because
        // showReplies and paging use both.
        presenter.loadAnswers(question);
    }

    @Override
    public void onAnswerUpvoted(Answer answer) {
        presenter.voteUpAnswer(answer.getId());
    }

    @Override
    public void onAnswerDownvoted(Answer answer) {
        presenter.voteDownAnswer(answer.getId());
    }

    @Override
    public void showReplies(List<Answer> answers) {
        loadingMore = false;
        // A returned page ends the pending load: the guard is cleared and the content layout is
        // hidden again.
        setContentVisibility(View.INVISIBLE);

        // add answers
        answerAdapter.addAnswers(answers);

        // update answers in question
        question.setReplies(answers);

        emptyAnswersText.setVisibility(View.INVISIBLE);

        // The empty message and white background appear only when the adapter holds no answers at
        // all after appending.
        if (answerAdapter.getItemCount() == 0) {
            emptyAnswersText.setText("You will see answers here . There are no answers as of now.");
            emptyAnswersText.setTypeface(titleTypeface);
            emptyAnswersText.setVisibility(View.VISIBLE);
            RelativeLayout answersLayout = (RelativeLayout) findViewById(R.id.answers_layout);
            answersLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        }
    }

    @Override
    public void showNoReplies() {
        // Setting the guard true stops the scroll listener from asking for more until
        // showRepliesError or showReplies clears it.
        loadingMore = true;
        setContentVisibility(View.GONE);
    }

    public void closeWithResult() {
        UoloLogger.info(TAG, "Close activity has called");
        final Intent intent = new Intent();
        // Result 8 carries the current question back to the caller, including follow state and
        // replies changed on this screen.
        intent.putExtra("discussion", question);
        setResult(8, intent);
        finish();
    }

    @Override
    public void showMessage(final String message) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Message")
                .content(message)
                .typeface(titleTypeface, boldTypeface)
                .positiveText("Close")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        // A failed show is logged and reported instead of crashing.
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException(TAG, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }


    public void confirmDiscard() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Discard")
                .content("Are you sure you want to discard the Answer?")

                .typeface(titleTypeface, boldTypeface)
                .positiveText("Discard")
                .negativeText("Keep Editing")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Discarding closes with the same result as an empty back press, and the
                        // typed text is dropped.
                        closeWithResult();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException(TAG, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    @Override
    public void onBackPressed() {
        UoloLogger.info(TAG, "Device Back Clicked ");
        hideKeyboard();
        // Non-blank input asks for confirmation first. Blank or whitespace-only input closes at
        // once.
        if (getAnswerText() != null && !getAnswerText().isEmpty()) {
            confirmDiscard();
        } else {
            closeWithResult();
        }
    }

    public String getAnswerText() {
        return answerEditText.getText().toString().trim();
    }

    public void registerEventBus() {
        // The default bus is taken lazily once and reused.
        if(eventBus == null) {
            UoloLogger.info(TAG, "intiating eventbus");
            eventBus = EventBus.getDefault();
        }

        if (!eventBus.isRegistered(this)) {
            UoloLogger.info(TAG, "registering eventbus");
            eventBus.register(this);
        }
    }

    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Called by the event bus. The handling is moved to the UI thread because it touches views and
     * may rerun onStart or finish the activity.
     */
    public void onEvent(final CommunityEvent event) {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.info(TAG, "CommunityEvent is posted");
                    // Type 2 reloads the screen through onStart. Type 0 closes it with result 100,
                    // and any other type is ignored.
                    if (event.getType() == 2) {
                        // refresh the activity
                        UoloLogger.info(TAG, "CommunityEvent Refresh event");
                        onStart();
                    } else if (event.getType() == 0) {
                        setResult(100);
                        finish();
                    }
                }
            });
        } catch (Exception ex) {
            UoloLogger.info(TAG, ex.toString());
        }
    }

    public void dismissSnackbar() {
        try {
            // The null check covers the case where no snackbar has been shown yet. Any exception
            // from dismiss is caught and logged.
            if (snackbar != null) {
                snackbar.dismiss();
            }
        } catch (Exception e) {
            UoloLogger.info(TAG, e.toString());
        }
    }
}
