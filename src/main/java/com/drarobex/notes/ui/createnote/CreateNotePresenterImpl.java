/*
 * Drives the note-composing screen: it reads the launch extras, resolves who may author the note
 * and for which recipients, wires the text fields, tag chips and optional Facebook sharing, then
 * builds and dispatches the note. init must run first, because it registers the event bus, creates
 * the repositories and callback manager and binds the views that every later method reads.
 * saveNote builds a Note from the view text, the tags and getRecipients. It then posts it to the
 * web-socket service, or to the media uploader when a schedule is set, and stores a local copy
 * before finishing the screen with a result. Recipient state is shared between init,
 * onSelectGroups, onContactsSelected and getRecipients through channelId, usersList, channelIds
 * and usingDefaultRecipients.
 */
package com.drarobex.notes.ui.createnote;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.commons.views.FloatLabelLayout;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.utils.FbUtils;
import com.drarobex.notes.utils.NotesCallback;
import com.drarobex.notes.utils.ViewUtils;
import com.drarobex.notes.views.TagView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the Facebook AccessTokenTracker and is itself a FacebookCallback, so token changes and
 * login results from the Facebook SDK arrive on this presenter alongside the view callbacks.
 */
public class CreateNotePresenterImpl extends AccessTokenTracker implements FacebookCallback, CreateNotePresenter {
    /**
     * Set in init when the launch bundle has any value under "multiple"; it lets an individual
     * chat still open the group picker in onSelectGroups.
     */
    boolean isMultiple = false;
    /**
     * Null means send immediately over the web socket; once setSchedule stores a time, saveNote
     * turns off Facebook sharing and routes the note to the media uploader instead.
     */
    public Calendar scheduleTime = null;
    /**
     * Id written as the note's composer; init sets it to the user or, for a group where the user
     * is not an admin, to the first child id that is an admin.
     */
    protected String composerId = null;
    /**
     * Current recipient ids. Filled in init from usersList or channelId, replaced wholesale by
     * onContactsSelected, and passed to the picker as the ticked selection.
     */
    protected ArrayList<String> channelIds = new ArrayList<>();
    private final Context context;
    private CreateNoteView view;
    private View topLayout;
    private View bodyLayout;

    private FloatLabelLayout recipientLabelLayout;
    private FloatLabelLayout titleLabelLayout;

    protected EditText titleEditText;
    protected EditText bodyEditText;

    private HorizontalScrollView tagScrollView;
    private LinearLayout tagContainer;
    private LinearLayout hiddenTagContainer;

    private ValueAnimator topLayoutAnimator;

    private List<TagView> tagViews;
    private List<TagView> hiddenTagViews;

    protected EventBus eventBus;
    private UserRepository userRepository;
    private ChannelRepository channelRepository;

    private String usersList;
    public String userId;
    public String channelId;
    protected String channelName;
    public String allContacts;
    public Date sendTime;
    public User user;
    protected UserObject userObject;

    protected Typeface boldFont;
    protected Typeface lightFont;
    protected Typeface regularFont;

    protected NoteRepository noteRepository;
    /**
     * -1 means no height has been recorded, and animateTopLayout does nothing while it holds that
     * value.
     */
    private int topLayoutHeight = -1;
    private boolean topLayoutExpanded = false;
    /**
     * Stays true until the user picks contacts; while true and usersList is present, getRecipients
     * uses usersList rather than channelIds.
     */
    boolean usingDefaultRecipients = true;
    private boolean skipLocalSave = false;
    protected boolean hasChannel = false;
    protected boolean isNotecast = false;
    protected boolean isIndividualChat = false;
    /**
     * Appended to the "To" label; init empties it for notecast (type 3) and individual (type 2)
     * channels, where the picker is refused.
     */
    protected String clickHint = " (Click to edit)";
    public boolean facebookShareEnabled = false;
    public SwitchCompat shareSwitch;
    /**
     * Created in init and fed by handleActivityResult, so Facebook login callbacks only fire after
     * init has run.
     */
    CallbackManager callbackManager;
    ServerRequestRepository serverRequestRepository;

    /**
     * Outer FacebookCallback entry point; the SDK hands back an untyped result, which is cast to
     * LoginResult before being handled.
     */
    @Override
    public void onSuccess(Object o) {
        onFacebookLogin((LoginResult) o);
    }

    public CreateNotePresenterImpl(CreateNoteView view, Context context) {
        this.context = context;
        this.view = view;
    }

    /**
     * Sets up the screen from the launch bundle and stops with showErrorAndFinish when the bundle,
     * user id, user record, channel record or composer cannot be resolved. The steps run in order:
     * event bus, recipient parsing, user and channel lookup, composer choice, then view binding.
     * The group picker opens at the end when no channel was given.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // The bundle here carries the launch extras; without it nothing can be resolved, so the
        // screen is closed.
        if (savedInstanceState == null) {
            view.showErrorAndFinish();
        } else {
            if (savedInstanceState.getString("multiple", null) != null)
                isMultiple = true;
            registerEventBus();
            // Only shows a message naming the note type; an unknown type is logged and setup
            // continues.
            switch (view.getNoteType()) {
                case 1:
                    view.showMessage("Create Simple Note Activity");
                    break;
                case 2:
                    view.showMessage("Create Checklist Note Activity");
                    break;
                case 3:
                    view.showMessage("Create Image Note Activity");
                    break;
                case 4:
                    view.showMessage("Create RSVP Note Activity");
                    break;
                case 6:
                    view.showMessage("Create Audio Note Activity");
                    break;
                default:
                    UoloLogger.error("CreateNotePresenterImpl", "Unknown Type " + view.getNoteType());
            }
            view.hideLoading();
            tagViews = new ArrayList<TagView>();
            hiddenTagViews = new ArrayList<TagView>();
            userId = savedInstanceState.getString("user_id");
            channelId = savedInstanceState.getString("channel_id");
            usersList = savedInstanceState.getString("usersList");
            allContacts = savedInstanceState.getString("allContacts");
            // A null user id ends setup here, before any repository is created.
            if (userId == null) {
                UoloLogger.error("CreateNotePresenterImpl", "userid is null");
                view.showErrorAndFinish();
                return;
            }
            // With no channel the note starts with no recipients, and the picker is opened at the
            // end of init.
            if (channelId == null || channelId.isEmpty()) {
                UoloLogger.error("CreateNotePresenterImpl", "channel id is null");
                hasChannel = false;
            } else {
                hasChannel = true;
                // usersList is space separated; for example "c1 c2" gives channelIds [c1, c2], and
                // without it the single channelId is used.
                if (usersList != null) {
                    String[] channelArr = usersList.split(" ");
                    for (int i = 0; i < channelArr.length; i++) {
                        channelIds.add(channelArr[i]);
                    }
                } else {
                    channelIds.add(channelId);
                }
            }

            userRepository = new UserRepository(context);
            user = userRepository.getUserById(userId);

            if (user == null) {
                UoloLogger.error("CreateNotePresenterImpl", "user model is null");
                view.showErrorAndFinish();
                return;
            }

            userObject = new UserObject(user, userId);
            channelRepository = new ChannelRepository(context);

            if (hasChannel) {
                Channel c = channelRepository.getChannelById(channelId);
                if (c == null) {
                    UoloLogger.error("CreateNotePresenterImpl", "channel model is null");
                    view.showErrorAndFinish();
                    return;
                }

                channelName = c.name;
                // Types 3 and 2 mark notecast and individual chats, and both drop the click hint
                // because their recipients cannot be edited.
                if (c.type == 3) {
                    isNotecast = true;
                    clickHint = "";
                } else if (c.type == 2) {
                    isIndividualChat = true;
                    clickHint = "";
                }
                view.setGroupsText("To : " + channelName + clickHint);

                // select composer Id
                if (!isIndividualChat) {
                    // When the user is not an admin of the channel, the first child id found among
                    // the admins composes on the child's behalf; with no match composerId stays
                    // null and setup stops below.
                    if (!c.admins.contains(userId)) {
                        for (String id : userObject.getChildIds()) {
                            if (c.admins.contains(id)) {
                                composerId = id;
                                break;
                            }
                        }
                    } else {
                        composerId = userId;
                    }
                } else {
                    composerId = userId;
                }


                if (composerId == null) {
                    UoloLogger.error("CreateNotePresenterImpl", "composer Id is null");
                    view.showErrorAndFinish();
                    return;
                }


            } else {
                composerId = userId;
                // Without a channel the user composes as themselves.
                view.setGroupsText("To: <Empty> (Click to Add groups)");
            }
            noteRepository = new NoteRepository(context);

            topLayout = view.getContentLayout();
            bodyLayout = view.getHintLayout();

            recipientLabelLayout = view.getDescriptionLayout();
            titleEditText = view.getDescriptionEditText();
            // The tag watcher and the filter act on the same field: the filter passes only
            // letters, digits and spaces, and a space typed at the end turns the text into a tag
            // chip.
            titleEditText.addTextChangedListener(tagTextWatcher);
            InputFilter[] filter = { alphanumericFilter };
            titleEditText.setFilters(filter);
            bodyEditText = view.getTitleEditText();

            // Restores any prefilled text from the bundle; "message" goes into bodyEditText and
            // "title" goes into messageEditText.
            String messageText = savedInstanceState.getString("message");
            if (messageText != null) {
                if (bodyEditText != null) {
                    bodyEditText.setText(messageText);
                }
            }

            titleLabelLayout = view.getNoteLayout();
            messageEditText = view.getNoteEditText();

            // messageEditText is not null-checked here, unlike bodyEditText, so the view must
            // supply it.
            String titleText = savedInstanceState.getString("title");
            if (titleText!= null) {
                messageEditText.setText(titleText);
            }
            tagScrollView = view.getScrollView();
            tagContainer = (LinearLayout) tagScrollView.findViewById(R.id.tag_container);
            hiddenTagContainer = (LinearLayout) view.getOverlayContentLayout();

            // Installs the focus, click and switch listeners; it needs messageEditText and
            // bodyLayout, which are bound just above.
            startImageCapture();

            removePreview();

            // Relies on registerEventBus having run at the top of init; otherwise eventBus would
            // still be null here.
            eventBus.post(new WebSocketRequestEvent(1, ""));

            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
            lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Light.ttf");
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
            callbackManager = CallbackManager.Factory.create();

            UoloLogger.info("CreateNotePresenterImpl", "isFacebookSharingEnabled : "+ FbUtils.isPostOnFbEnabled(context));
            serverRequestRepository = new ServerRequestRepository(context);
            messageEditText.clearFocus();
            UoloLogger.info("CreateNotePresenterImpl", "cleared Focus");
            // Runs last, after channelRepository and userObject exist, because onSelectGroups
            // reads both.
            if (!hasChannel) {
                onSelectGroups();
            }
        }

    }

    /**
     * Attaches the view listeners. The only listeners with an effect are focus on messageEditText,
     * which updates its float label and calls animateTopLayout, and the share switch, which stores
     * the Facebook posting preference.
     */
    private void startImageCapture() {
        UoloLogger.info("CreateNotePresenterImpl", "setListeners");
        if (bodyEditText != null) {
            bodyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        }

        //Handles cases where User clicks on Text to activate it
        messageEditText.setOnClickListener(new View.OnClickListener() {
            // Explicit requestFocus so a tap also goes through the focus listener below; any
            // exception is logged locally and to Crashlytics rather than thrown.
            @Override
            public void onClick(View v) {
                UoloLogger.info("CreateNotePresenterImpl", "got click for title edt");
                try {
                    messageEditText.requestFocus();
                } catch (Exception e) {
                    UoloLogger.logException("CreateNotePresenterImpl", "exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, "titleEditText is null").toString()));
                }
            }
        });

        //Handles the usual case of User Clicking on Text
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UoloLogger.info("CreateNotePresenterImpl", "hasFoucus " + hasFocus);
                if (titleLabelLayout != null) {
                    titleLabelLayout.onEditTextFocusChanged(hasFocus);
                    UoloLogger.info("CreateNotePresenterImpl", "titleFLL is not null");
                }
                if (hasFocus) {
                    UoloLogger.info("CreateNotePresenterImpl", "titleEditText got focus. OpenTop Layout");
                    animateTopLayout();
                }
            }
        });


        bodyLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });


        // shareSwitch is a public field filled from outside; if it is still null when init runs,
        // no listener is attached.
        if(shareSwitch != null) {
            shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isShareEnabled) {
                    if (FbUtils.isLoggedIn() == false && isShareEnabled) {
                    }
                    FbUtils.setPostOnFbEnabled(isShareEnabled, context);
                }
            });
        }
    }


    /**
     * true hides both the recipient label and the tag strip; false shows the tag strip, and shows
     * the recipient label only while fewer than 3 tags exist, matching addTag and
     * addCapturedImage.
     */
    private void setTopLayoutVisible(boolean visibility) {
        if (visibility) {
            recipientLabelLayout.setVisibility(View.GONE);
            tagScrollView.setVisibility(View.GONE);
        } else {
            tagScrollView.setVisibility(View.VISIBLE);
            if (tagViews.size() < 3) {
                recipientLabelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only when a height is recorded and the layout is marked expanded. The animator is built
     * once and reused; it grows the top layout's height from 140 to topLayoutHeight over 300 ms.
     * When it ends, the layout is marked collapsed and the tag strip is shown, so a second call
     * does nothing until topLayoutExpanded is set again.
     */
    public void animateTopLayout() {
        int layoutHeight;

        layoutHeight = topLayoutHeight;
        UoloLogger.info("CreateNotePresenterImpl", "topLayoutHeight: " + String.valueOf(layoutHeight));
        if (layoutHeight != -1 && topLayoutExpanded) {
            if (topLayoutAnimator == null) {
                topLayoutAnimator = ValueAnimator.ofInt(140, layoutHeight);
                topLayoutAnimator.setDuration(300);
                topLayoutAnimator.setRepeatCount(0);
                topLayoutAnimator.setInterpolator(new DecelerateInterpolator());
                topLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the animated integer into the layout params and
                        // reapplies them so the parent re-lays out at the new height.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                        lp.height = (Integer) animation.getAnimatedValue();
                        topLayout.setLayoutParams(lp);
                    }
                });
                topLayoutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topLayoutExpanded = false;
                        setTopLayoutVisible(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            topLayoutAnimator.start();
        }
    }


    /**
     * Asks for confirmation instead of closing at once; only "Discard" closes the screen, and
     * "Keep Editing" just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        MaterialDialog dialog =
                new MaterialDialog.Builder(context)
                        .title("Discard")
                        .content("Are you sure you want to discard the note?")
                        .typeface(boldFont, regularFont)
                        .positiveText("Discard")
                        .negativeText("Keep Editing")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                view.closeScreen();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        })
                        .build();
        view.showDialog(dialog);
    }

    /**
     * Offers Facebook sharing for the signed-in profile and returns silently when there is none.
     * Accepting sets facebookShareEnabled and tints the menu icon white; declining clears the flag
     * and uses a translucent tint. saveNote and shouldWarnFacebook read the flag.
     */
    @Override
    public void sendNoteWithFacebook(final MenuItem menuItem) {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            UoloLogger.error("CreateNotePresenterImpl", "null facebook profile instance");
            return;
        }
        MaterialDialog dialog =
                new MaterialDialog.Builder(context)
                        .title("Share on Facebook")
                        .content("Logged In as : " + profile.getName())
                        .typeface(boldFont, regularFont)
                        .positiveText("ALLOW SHARING")
                        .negativeText("NOT NOW")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                facebookShareEnabled = true;
                                dialog.dismiss();
                                if (menuItem != null) {
                                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_fb);
                                    drawable = ViewUtils.tintDrawable(drawable, context.getResources().getColor(com.drarobex.notes.commons.R.color.white));
                                    menuItem.setIcon(drawable);
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                facebookShareEnabled = false;
                                if (menuItem != null) {
                                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_fb);
                                    drawable = ViewUtils.tintDrawable(drawable, context.getResources().getColor(com.drarobex.notes.commons.R.color.black_12_transp));
                                    menuItem.setIcon(drawable);
                                }
                            }
                        })
                        .build();
        // Showing the dialog can throw, for example when the screen is already gone; the failure
        // is logged instead of crashing.
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.info("CreateNotePresenterImpl", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }


    /**
     * Safe to call more than once: the default bus is fetched lazily and registration is skipped
     * when this presenter is already registered.
     */
    public void registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Pairs with registerEventBus so the bus stops delivering events to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Releases the three repositories created in init; each is null-checked because init may have
     * stopped before creating it.
     */
    @Override
    public void onStart() {
        if (userRepository != null) {
            userRepository.clearDatabase();
        }
        if (noteRepository != null) {
            noteRepository.closeDatabase();
        }
        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }
    }

    /**
     * Does nothing before init has built userObject. Notecast channels, and individual chats
     * unless isMultiple, are refused with a snackbar. Otherwise the picker is opened with the
     * current channelIds ticked.
     */
    @Override
    public void onSelectGroups() {
        if (userObject != null) {
            if (isNotecast) {
                view.showSnackBar("Notecast group can not be associated with any other groups");
            } else if (isIndividualChat && !isMultiple) {
                view.showSnackBar("Individual chats can not be associated with any other groups");
            } else {
                // Channels where the user or any of their children is an admin; for example
                // children [k1] and user u give admins [k1, u].
                List<String> admins = new ArrayList<>();
                admins.addAll(userObject.getChildIds());
                admins.add(userObject.getId());
                List<String> groupIds = channelRepository.getAdminChannelIds(admins);

                if (groupIds == null || groupIds.isEmpty()) {
                    UoloLogger.error("CreateNotePresenterImpl", "group_ids is null");
                    UoloLogger.info("CreateNotePresenterImpl", "admins: " + admins.toString());
                    view.showSnackBar("No Groups found where you are an admin");
                } else {
                    // The admin group list is still required above, but in this branch the picker
                    // offers all the contacts, with the current choice ticked.
                    if (allContacts != null) {
                        // allContacts is space separated like usersList, so "a b" gives the list
                        // [a, b].
                        String[] channelArr = allContacts.split(" ");
                        ArrayList<String> all_channel_ids = new ArrayList<String>();

                        for (int i = 0; i < channelArr.length; i++) {
                            all_channel_ids.add(channelArr[i]);
                        }

                        Bundle b = new Bundle();
                        b.putStringArrayList("channelIds", all_channel_ids);
                        b.putStringArrayList("selected_channel_ids", channelIds);
                        view.showGroupList(b);
                    } else {
                        Bundle b = new Bundle();
                        b.putStringArrayList("channelIds", new ArrayList<String>(groupIds));
                        b.putStringArrayList("selected_channel_ids", channelIds);
                        view.showGroupList(b);
                    }
                }
            }
        }
    }

    /**
     * Receives the picker's choice. The ids replace channelIds and turn off the default
     * recipients, so getRecipients uses them from now on.
     */
    @Override
    public void onContactsSelected(ArrayList<String> contactsList, ArrayList<String> groupNamesList) {
        channelIds = contactsList;
        usingDefaultRecipients = false;
        int i;
        String message = "To: ";
        // At most two names are listed before the remainder is summarised. For example [A, B, C,
        // D] gives "To: A, B, and 2 more", and [A, B] gives "To: A, B, " with the hint appended.
        for (i = 0; i < groupNamesList.size(); i++) {
            if (i == 2) {
                message += "and " + (groupNamesList.size() - 2) + " more";
                break;
            }
            message += groupNamesList.get(i) + ", ";
        }
        view.setGroupsText(message + clickHint);
    }

    /**
     * Fades in the screen: after a 300 ms delay the fade animation starts on the top layout, which
     * is made visible at its start, while the body becomes visible at its end.
     */
    private void removePreview() {
        final Animation previewAnimation = AnimationUtils.loadAnimation(context, R.anim.preview_bg_fade_out);
        previewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bodyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.startAnimation(previewAnimation);
            }
        }, 300);
    }

    /**
     * Builds the comma-separated tag string stored on the note. Chip texts are lowercased and any
     * untagged text still in the field is appended unchanged; for example chips [Math, Art] with
     * "exam" typed gives "math,art,exam".
     */
    public String getTagsText() {
        String result = "";
        for(int i = 0; i < tagViews.size(); i++) {
            result += tagViews.get(i).getText().toLowerCase();
            if(i != tagViews.size() - 1) {
                result += ",";
            }
        }

        if(!titleEditText.getText().toString().isEmpty()) {
            if(!result.isEmpty()) {
                result += ",";
            }
            result += titleEditText.getText().toString();
        }
        return result;
    }

    /**
     * Validates input, builds the Note, optionally queues a Facebook share, dispatches the note
     * and finishes the screen. Each early return leaves the screen open with a snackbar or log and
     * saves nothing.
     */
    @Override
    public void saveNote() {
        // A scheduled note never shares to Facebook, so the flag is cleared before it is read
        // below.
        if (scheduleTime != null) {
            facebookShareEnabled = false;
            UoloLogger.info("CreateNotePresenterImpl", "Facebook sharing disabled");
        }

        NoteUtils.sendScreenHit("Compose Note");
        view.hideKeyboard();
        // view.getTitleText supplies the required text, which is stored as note.message; the
        // optional getNoteText becomes note.title and may be empty.
        String title = view.getTitleText().trim();
        if (title.isEmpty()) {
            view.showSnackBar("No Message Provided");
            return;
        }

        String body = view.getNoteText().trim();
        if (body.isEmpty()) {
            body = "";
        }

        // getRecipients falls back to channelId, which can be null when no channel and no picker
        // choice exist.
        String recipients = getRecipients();
        if (recipients == null || recipients.isEmpty()) {
            UoloLogger.error("CreateNotePresenterImpl", "null recipients");
            view.showSnackBar("Please select at least 1 group");
            return;
        }

        // Each comma-separated recipient gets an individual channel if it is a known user without
        // one, so user ids work as recipients.
        String[] channelArr = getRecipients().split(",");
        for (int i=0;i<channelArr.length;i++) {
            String recUserId = channelArr[i].trim();
            ensureIndividualChannel(recUserId);
        }

        view.getDescriptionText();

        int noteType = view.getNoteType();
        UoloLogger.info("CreateNotePresenterImpl", "note_type = " + noteType);

        final Note note = new Note();
        // The current time in milliseconds serves as both local and server id until the server
        // answers; publishNoteToFacebook reuses local_id to point at this note.
        note.local_id = String.valueOf(new Date().getTime());
        note.id = note.local_id;
        note.composer_id = composerId;
        note.message = title;
        note.title = body;
        note.tags = getTagsText();
        // Group notes carry the recipient list as channel_id with mtype 1; individual chats leave
        // channel_id empty and put the recipients in recipient_id with mtype 2.
        if (!isIndividualChat) {
            note.channel_id = getRecipients();
            note.mtype = 1;
        } else {
            note.channel_id = "";
            note.recipient_id = getRecipients();
            note.mtype = 2;
        }
        note.mmtype = 1;
        note.mmsize = 0;
        note.mmpath = "";
        note.note_type = noteType;
        note.src = 1;
        note.capture_ts = new Date();
        note.state = 0;
        note.systemCreatedBy = note.composer_id;
        note.systemCreatedAt = note.capture_ts;
        UoloLogger.info("CreateNotePresenterImpl", "isFacebooksharingEnabled : " + facebookShareEnabled);


        if(facebookShareEnabled) {
            note.fb_share_status = 1;
            UoloLogger.info("CreateNotePresenterImpl", "fb_share_status : " + note.fb_share_status);
        }

        // When a login is needed the share is only queued in the login success callback, which may
        // run after this method has finished and the note has been saved.
        if (facebookShareEnabled) {
            UoloLogger.info("CreateNotePresenterImpl", "Facebook Sharing enabled");
            if (!FbUtils.isLoggedIn()) {
                FbUtils.logIn(context, callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onLoginResult((LoginResult) o);
                    }

                    public void onLoginResult(LoginResult loginResult) {
                        if (facebookShareEnabled) {
                            publishNoteToFacebook(note);
                        }
                    }

                    @Override
                    public void onCancel() {
                        UoloLogger.error("CreateNotePresenterImpl", "onCancel Login failed");
                        view.showSnackBar("Unable to Share note on Facebook");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        UoloLogger.error("CreateNotePresenterImpl", "Facebook exception " + exception);
                        view.showSnackBar("Something went wrong.");
                    }
                });
            } else {
                // user is already logged in
                if (facebookShareEnabled) {
                    publishNoteToFacebook(note);
                }
            }
        } else {
            UoloLogger.error("CreateNotePresenterImpl", "Facebook access disabled");
        }

        // The JSON request is built from the note as it stands here, before the local copy's
        // channel_id is changed below. A JSONException aborts the send and skips both the local
        // save and the finish.
        if (scheduleTime == null) {
            UoloLogger.error("CreateNotePresenterImpl", "Posting notes to WebSocketService.");
            JSONObject requestObject;
            try {
                requestObject = NoteUtils.getBaseRequest(user, note, context);
                requestObject.put("request", "compose_note/v3.0");
                requestObject.put("version", "3.0");
                requestObject.put("composer_id", this.composerId);
                requestObject.put("note", NoteUtils.getNoteRequestData(note));
            } catch (JSONException e) {
                UoloLogger.logException("CreateNotePresenterImpl","JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                return;
            }
            // Records when the request was posted.
            sendTime = new Date();
            eventBus.post(new WebSocketRequestEvent(2, requestObject.toString()));
        } else {
            UoloLogger.error("CreateNotePresenterImpl", "Posting schedule notes to MediaUploaderService.");
            note.state = 1;
            note.schedulestate = 1;
            note.schedulets = scheduleTime.getTime();
            eventBus.post(new MediaUploaderEvent(note, 1));
        }

        if (!skipLocalSave) {
            // For an individual chat the stored copy's channel_id becomes composer plus
            // recipients, for example "u1,u2".
            if (isIndividualChat) {
                note.channel_id = this.composerId + "," + getRecipients();
            }
            note.read_status = 1;
            noteRepository.insertNote(note);
            // Notes sent to contacts from allContacts finish with the recipient list; otherwise
            // the result code is -1 for an immediate note and 0 for a scheduled one, with the note
            // id.
            if (allContacts != null) {
                if (noteType == 2) {
                    Toast.makeText(context, "Your Checklist Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Your Text Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                }
                view.finishWithChannels(200, 1, getRecipients());
            } else {
                view.finishWithResult((scheduleTime == null ? -1 : 0), 1, note.id);
            }
        } else {
            if (allContacts != null) {
                if (noteType == 2) {
                    Toast.makeText(context, "Your Checklist Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Your Text Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
                }
                UoloLogger.info("CreateNotePresenterImpl", "FFFF " + getRecipients());
                view.finishWithChannels(200, 1, getRecipients());
            }
        }
    }

    /**
     * Returns the recipients as a comma-separated string. usersList wins while the defaults are in
     * use, for example "a b c" gives "a,b,c"; otherwise a non-empty channelIds is joined the same
     * way. Failing both, the raw channelId is returned, possibly null or empty.
     */
    protected String getRecipients() {
        String channels = channelId;
        if (usersList != null && usingDefaultRecipients) {
            String[] channelArr = usersList.split(" ");
            channels = "";
            for (int i=0;i<channelArr.length-1;i++) {
                channels = channels + channelArr[i] + ",";
            }
            channels = channels + channelArr[channelArr.length-1];
        } else if (channelIds != null && !channelIds.isEmpty()) {
            channels = "";
            for (int i=0;i<channelIds.size()-1;i++) {
                channels = channels + channelIds.get(i) + ",";
            }
            channels = channels + channelIds.get(channelIds.size()-1);
            UoloLogger.error("CreateNotePresenterImpl", "getRecipients " + channels);
        }

        return channels;
    }

    /**
     * Handler the event bus looks up by its onEvent name for WebSocketResponseEvent; it receives
     * responses but takes no action.
     */
    public void onEvent(WebSocketResponseEvent webSocketResponseInfo) {
    }

    /**
     * Empty titles are ignored. Each tag creates two chips with the same text, one in the visible
     * strip and one in the hidden overlay, which keeps tagViews and hiddenTagViews the same length
     * and order.
     */
    protected void addTag(String title) {
        if (!title.isEmpty()) {
            TagView tagView = new TagView(context, title, new TagRemoveCallback());
            tagViews.add(tagView);
            tagContainer.addView(tagView);
            tagView = new TagView(context, title, new TagRemoveCallback());
            hiddenTagViews.add(tagView);
            hiddenTagContainer.addView(tagView);
            // From 3 tags on, the recipient label is hidden to make room; addCapturedImage shows
            // it again below 3.
            if (tagViews.size() >= 3) {
                recipientLabelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passed to every chip; when a chip reports removal with its text, the matching tag pair is
     * removed and the outcome is returned to the chip.
     */
    public class TagRemoveCallback implements NotesCallback {
        @Override
        public boolean onCallback(Object obj) {
            String title = (String) obj;
            boolean result;
            result = addCapturedImage(title);

            return result;
        }
    }

    /**
     * Removes the first tag whose text equals the given title, along with the hidden chip at the
     * same index. This relies on the two lists staying parallel, as addTag keeps them. Returns
     * false when no text matches.
     */
    private boolean addCapturedImage(String title) {
        boolean result = false;
        for (int i = 0; i < tagViews.size(); i++)  {
            TagView tagView = tagViews.get(i);
            TagView hiddenTagView = hiddenTagViews.get(i);
            if (title.equals(tagView.getText())) {
                tagContainer.removeView(tagView);
                tagViews.remove(tagView);
                hiddenTagContainer.removeView(hiddenTagView);
                hiddenTagViews.remove(hiddenTagView);
                if (tagViews.size() < 3) {
                    recipientLabelLayout.setVisibility(View.VISIBLE);
                }
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Turns typed words into tags: a trailing space moves the trimmed field text into a chip.
     * Clearing the field fires this watcher again with empty text, which the isEmpty check
     * ignores; a lone space trims to "" and addTag drops it.
     */
    TextWatcher tagTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String tagString = editable.toString();
            if (!tagString.isEmpty() && Character.valueOf(tagString.charAt(tagString.length() - 1)) == ' ') {
                String title = titleEditText.getText().toString().trim();
                titleEditText.setText("");
                addTag(title);
            }
        }
    };

    /**
     * Keeps only letters, digits and space characters typed into the tag field. Returning null
     * accepts the input unchanged; otherwise the filtered text is returned, for example "ab-c"
     * becomes "abc", with spans copied when the source had them.
     */
    InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned destination, int destinationStart, int destinationEnd) {
            boolean keepOriginal = true;
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowedChar(c)) {
                    sb.append(c);
                } else
                    keepOriginal = false;
            }
            if (keepOriginal)
                return null;
            else {
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }
        }

        private boolean isAllowedChar(char c) {
            return Character.isLetterOrDigit(c) || Character.isSpaceChar(c);
        }
    };

    /**
     * Handles a successful login from the outer callback by logging any denied permissions and
     * turning on the stored Facebook posting preference.
     */
    public void onFacebookLogin(LoginResult loginResult) {
        UoloLogger.info("CreateNotePresenterImpl", loginResult.getRecentlyDeniedPermissions().toString());
        FbUtils.setPostOnFbEnabled(true, context);
    }

    /**
     * A cancelled login turns the stored posting preference off.
     */
    @Override
    public void onCancel() {
        UoloLogger.error("CreateNotePresenterImpl", "onCancel FbLogin..");
        FbUtils.setPostOnFbEnabled(false, context);
    }

    @Override
    public void onError(FacebookException exception) {
        UoloLogger.error("CreateNotePresenterImpl", "Facebook Exceptione " + exception.getMessage());
        view.showSnackBar("Something went wrong, Please try again later.");
    }


    /**
     * Bound in init from view.getNoteEditText; its focus changes drive the float label and
     * animateTopLayout.
     */
    protected EditText messageEditText;


    /**
     * Starts a Facebook login with its own callback: success only logs denied permissions, and
     * cancel restores the menu icon and turns the posting preference off.
     */
    @Override
    public void sendNote(MenuItem item) {
        final MenuItem menuItem = item;
        FbUtils.logIn(context, callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onLoginResult((LoginResult) o);
            }

            public void onLoginResult(LoginResult loginResult) {
                UoloLogger.info("CreateNotePresenterImpl", loginResult.getRecentlyDeniedPermissions().toString());
            }

            @Override
            public void onCancel() {
                UoloLogger.error("CreateNotePresenterImpl", "onCancel FbLogin..");
                menuItem.setIcon(R.drawable.ic_fb);
                FbUtils.setPostOnFbEnabled(false, context);
            }

            @Override
            public void onError(FacebookException exception) {
                UoloLogger.error("CreateNotePresenterImpl", exception.getMessage());
            }
        });
    }

    /**
     * Forwards activity results to the Facebook callback manager so the login callbacks above get
     * their results; callbackManager exists only after init.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        UoloLogger.info("CreateNotePresenterImpl", "onActivityResult");
    }

    /**
     * Queues a "publish_on_fb" server request carrying the note's local id, with a millisecond
     * timestamp as its id. The request is stored only for note type 3, so other types queue
     * nothing.
     */
    public void publishNoteToFacebook(Note note) {
        ServerRequest request = new ServerRequest();
        request.id = String.valueOf(System.currentTimeMillis());
        request.request = "publish_on_fb";
        // pass the id of note to be posted on fb
        request.message = note.local_id;
        if (note.note_type == 3) {
            serverRequestRepository.insertRequest(request);
        }
    }

    /**
     * Called by the Facebook SDK when the current token changes; it shows the share dialog again
     * for the view's Facebook menu item.
     */
    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        UoloLogger.info("CreateNotePresenterImpl", "onCurrentAccessTokenChanged");
        sendNoteWithFacebook(view.getFbMenuItem());
    }

    /**
     * Uses fresh repositories rather than the shared fields. When no channel has the given id, the
     * id is treated as a user id. If both the sender and that user exist, an individual channel is
     * built and created unless one with its id already exists.
     */
    public void ensureIndividualChannel(String recepient) {
        ChannelRepository channelRepository = new ChannelRepository(context);
        UserRepository userRepository = new UserRepository(context);
        Channel c = channelRepository.getChannelById(recepient);
        if (c == null) {
            User r = userRepository.getUserById(recepient);
            if (user != null && r != null) {
                Channel channel = NoteUtils.createIndividualChannel(user, r);
                if (channel != null) {
                    boolean exists = channelRepository.channelExists(channel.id);
                    if (!exists) {
                        channelRepository.createChannel(channel);
                    }
                }
            }
        }
    }

    /**
     * Reports isIndividualChat, so schedule support follows the individual-chat flag set in init.
     */
    @Override
    public boolean hasSchedule() {
        return isIndividualChat;
    }

    /**
     * A non-null calendar makes saveNote schedule the note and disable Facebook sharing.
     */
    @Override
    public void setSchedule(Calendar calendar) {
        scheduleTime = calendar;
    }

    /**
     * Mirrors the share flag set by the Facebook dialog and cleared when a schedule is present at
     * save time.
     */
    @Override
    public boolean shouldWarnFacebook() {
        return facebookShareEnabled;
    }
}
