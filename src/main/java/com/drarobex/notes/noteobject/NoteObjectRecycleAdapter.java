/*
 * Binds a list of notes to a RecyclerView in which position 0 is a header row and every later
 * position shows the note at list index position minus one. getItemViewType turns each note's type
 * code into a view type, createNoteViewHolder inflates the matching layout and holder, and
 * bindNoteViewHolder fills the shared card parts (avatar, title, time, tags, votes, question
 * state, schedule footer) before a switch fills the parts for that note type. Download taps start
 * MediaDownloaderService and post a MediaDownloaderEvent on the default EventBus after a delay.
 * The adapter registers on that bus in initialize and receives results through its onEvent
 * methods, which replace the matching list entry and refresh its row. Votes, questions and reads
 * change notes in place and mark them modified, refreshNotes writes them to the NoteRepository,
 * and release must be called to close that repository and unregister from the bus.
 */
package com.drarobex.notes.noteobject;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.device.yearclass.YearClass;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.AppServerEvent;
import com.drarobex.notes.communication.MediaDownloaderEvent;
import com.drarobex.notes.services.AudioPlayerService;
import com.drarobex.notes.services.MediaDownloaderService;
import com.drarobex.notes.ui.channel.ChannelView;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesCallback;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TrackLinkUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.vidcomprnupload.ui.VideoDownloadResponseObject;
import com.drarobex.notes.vidcomprnupload.ui.VideoNoteObject;
import com.drarobex.notes.views.CheckListItemTV;
import com.drarobex.notes.views.QuestionView;
import com.drarobex.notes.views.RSVPResponseButton;
import com.drarobex.notes.views.UpvoteView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Recycler view adapter for Note Object List
 */
public class NoteObjectRecycleAdapter extends RecyclerView.Adapter {

    /**
     * Also sent as the "tag" extra to AudioPlayerService and compared in
     * onEvent(AudioPlayerObject), which ignores player events carrying any other tag; renaming it
     * changes which events this adapter accepts.
     */
    private static final String TAG = "NoteObjectRecyleAdapter";

    /**
     * Array containing note objects
     */
    public ArrayList<NoteObjectInterface> noteObjects;


    /**
     * Receives row clicks, tag clicks, quiz actions and messages. It is set through setCallback
     * and may stay null, in which case the handlers that check it do nothing.
     */
    private NotesRecyclerViewCallback callback;

    /**
     * Instance of context
     */
    private Context context;

    /**
     * Lettertileprovider instance
     */
    private LetterTileProvider letterTileProvider;

    /**
     * Tile image size
     */
    private int tileSize = 48;

    /**
     * Tile image text fontsize
     */
    private int tileFontSize = 48;

    /**
     * Id of layout that is to be used as header
     */
    private int headerLayoutId;

    /**
     * One tag listener is shared by every TagsAdapter built during bind, and it forwards tag
     * clicks to callback.
     */
    private TagCallback tagCallback;

    private Drawable placeholderDrawable;

    /**
     * Shown in image rows when the attachment is flagged missing or the local file is gone. It is
     * loaded once in initialize so binds do not reload it.
     */
    private Drawable errorDrawable;

    /**
     * The typefaces are fetched in initialize and applied by the holder constructors and by the
     * dialogs. Holders read them when created, so they must be set before the first
     * onCreateViewHolder, and both constructors ensure this by calling initialize.
     */
    private Typeface titleTypeface;

    private Typeface bodyTypeface;

    private Typeface captionTypeface;

    /**
     * Handed to each new TagsAdapter as the selected tag. It is read only on the next bind, so
     * rows already on screen keep their old highlight until they are rebound.
     */
    private String searchQuery;

    /**
     * Persists share status, local image paths and modified notes. It is opened in initialize and
     * closed in release.
     */
    private NoteRepository repository;

    /**
     * The defaults of 48 are replaced by dimension resources in initialize and halved there on low
     * year-class devices.
     */
    private int imageWidth = 48;

    private int imageHeight = 48;

    /**
     * Screen density from the display metrics, captured once in initialize.
     */
    private float density;

    /**
     * Set by the five-argument constructor and left null by the two-argument one.
     */
    private ChannelView channelView;
    /**
     * Created in initialize with the no-argument constructor, so it posts to the looper of the
     * thread that built the adapter. Event handlers use it to change noteObjects and notify rows
     * on that thread, and click handlers use it to delay download events.
     */
    Handler handler;
    /**
     * The default greenrobot EventBus. The adapter registers in initialize, unregisters in
     * release, posts download and link-tracking events, and receives results through the public
     * onEvent methods.
     */
    EventBus eventBus;
    /**
     * A third and a sixth of the maximum image width from DisplayUtils. The third is the smallest
     * square edge used when a local image is loaded.
     */
    int thirdScreenWidth;
    int sixthScreenWidth;
    /**
     * The app_pref preferences. Bind reads logged_in_user from them to decide ownership.
     */
    SharedPreferences preferences;
    /**
     * Stored from the five-argument constructor; the two-argument constructor leaves it false.
     */
    private boolean isChannelView = false;
    AudioNoteHolder playingHolder = null;
    /**
     * Mirrors the retained flag of the last bound video note and is set to true when a video
     * download starts. It is one flag for the whole adapter, not one per row.
     */
    boolean isDownloading = false;
    boolean isEnabled = false;
    /**
     * Decided once in initialize from the first note's schedule timestamp. When true, every row is
     * bound in scheduled mode (schedule date, error text, footer), and media of notes whose
     * schedule state is below 2 refuse to play. setNotes does not recompute it.
     */
    boolean isScheduled = false;


    /**
     * Told whether the list's item animator should run. The adapter passes false when an audio
     * note reports playback progress and true when playback stops.
     */
    public interface ItemAnimatorDisableListener {
        void onAnimatorToggled(boolean shouldEnabled);
    }


    /**
     * Full constructor taking the header layout and a channel view. The list is kept by reference,
     * not copied, so later changes to it show up here, and release empties the caller's list.
     */
    public NoteObjectRecycleAdapter(ArrayList<NoteObjectInterface> noteObjects, int headerLayoutId, Context context, ChannelView channelView, boolean isChannelView) {
        super();
        this.noteObjects = noteObjects;
        this.headerLayoutId = headerLayoutId;
        this.context = context;
        this.channelView = channelView;
        this.isChannelView = isChannelView;

        // Called last so that the list and context it reads are already in place.
        initialize();
    }

    /**
     * Shorter constructor using the default header layout; channelView stays null and
     * isChannelView stays false.
     */
    public NoteObjectRecycleAdapter(ArrayList<NoteObjectInterface> noteObjects, Context context) {
        super();
        this.noteObjects = noteObjects;
        this.context = context;
        this.headerLayoutId = R.layout.layout_note_object_header;

        initialize();
    }

    int selectedPosition = -1;

    /**
     * Prepares everything binds need: sizes, the tile provider, typefaces, drawables, the
     * repository, the handler and the EventBus registration. It must run before any holder is
     * created, because holder constructors read the typefaces and context.
     */
    private void initialize() {
        preferences = context.getSharedPreferences("app_pref",
                Context.MODE_PRIVATE);
        Resources resources = context.getResources();

        // Dimension resources come back in pixels that are already scaled for density.
        tileSize = resources.getDimensionPixelSize(R.dimen.note_object_tile_size);
        tileFontSize = resources.getDimensionPixelSize(R.dimen.note_object_tile_font_size);
        imageWidth = resources.getDimensionPixelSize(R.dimen.image_note_image_width);
        imageHeight = resources.getDimensionPixelSize(R.dimen.image_note_image_height);

        // Draws letter avatars for notes without a thumbnail and for users whose picture fails to
        // load.
        letterTileProvider = new LetterTileProvider(context, tileFontSize);
        density = context.getResources().getDisplayMetrics().density;

        // A null or empty list leaves isScheduled false. Only the first note is checked, and its
        // scheduled state then applies to every row.
        if (noteObjects != null) {
            if (noteObjects.size() > 0) {
                if (noteObjects.get(0).getScheduleTs() != null) {
                    isScheduled = true;
                }
            }
        }
        UoloLogger.info(TAG, "is to shoe scheduled notes " + isScheduled);

        titleTypeface = TypefaceUtils.getTypeface(context, 1);
        bodyTypeface = TypefaceUtils.getTypeface(context, 5);
        captionTypeface = TypefaceUtils.getTypeface(context, 4);

        placeholderDrawable = context.getResources().getDrawable(R.drawable.ic_image_placeholder_shadow);
        errorDrawable = context.getResources().getDrawable(R.drawable.ic_action_broken_image);

        // On devices whose YearClass is below 2011 the image size is halved with integer division;
        // for example, 301 by 200 pixels becomes 150 by 100.
        if (YearClass.get(context) < YearClass.CLASS_2011) {
            this.imageWidth = imageWidth/2;
            this.imageHeight = imageHeight/2;
        }

        // The repository opens here and stays open until release. The tag callback is created once
        // and reused by every bind.
        tagCallback = new TagCallback();
        repository = new NoteRepository(context);
        handler = new Handler();
        eventBus = EventBus.getDefault();
        // Registering lets the bus find the onEvent methods below. Until release unregisters it,
        // the bus keeps this adapter reachable and keeps delivering events to it.
        eventBus.register(this);

        // For a maximum image width of 1080 pixels these give 180 and 360.
        sixthScreenWidth = DisplayUtils.getMaxImageWidth(context) / 6;
        thirdScreenWidth = DisplayUtils.getMaxImageWidth(context) / 3;
    }

    /**
     * Tears the adapter down: closes the database, empties the list and leaves the bus. Afterwards
     * refreshNotes has nothing left to persist, and the closed repository should not be used
     * again.
     */
    public void release() {
        UoloLogger.info(TAG, "release");
        if (repository != null)
            repository.closeDatabase();
        if (noteObjects != null) {
            // This is the same list passed to the constructor or to setNotes, so the caller's list
            // is emptied too. Notifying stops the RecyclerView from reading items that are gone.
            noteObjects.clear();
            notifyDataSetChanged();
        }
        // Unregistering stops the onEvent handlers from changing a released adapter.
        if(eventBus != null){
            eventBus.unregister(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that holder creation can also be called directly with a known view type.
        return createNoteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createNoteViewHolder returns only ViewHolder subclasses.
        bindNoteViewHolder((ViewHolder) holder, position);
    }

    /**
     * Maps a view type from getItemViewType to a layout and holder: 1 simple, 2 checklist, 3
     * image, 4 RSVP, 5 event, 6 audio, 7 and 10 the shared PDF layout, 8 video, 9 quiz, -1 the
     * header layout chosen by the constructor, and any other value the generic layout.
     */
    public ViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_simple_note, parent, false);
            viewHolder = new SimpleNoteHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_checklist_note, parent, false);
            viewHolder = new CheckListHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_note, parent, false);
            viewHolder = new ImageNoteHolder(view);
        } else if (viewType == -1) { //Only header type has -1 as viewType
            view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            // The header holder is a bare ViewHolder; bind only clears its click listener.
            viewHolder = new HeaderHolder(view);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rsvp_note, parent, false);
            viewHolder = new RSVPNoteHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_note, parent, false);
            // EventNoteHolder extends ViewHolder, not BaseNoteHolder, so bind must return before
            // its BaseNoteHolder cast for type 5.
            viewHolder = new EventNoteHolder(view);
        } else if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_note, parent, false);
            viewHolder = new AudioNoteHolder(view);
        } else if (viewType == 7) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pdf_note, parent, false);
            viewHolder = new PDFNoteHolder(view);
        } else if (viewType == 10) {
            // Type 10 reuses the PDF layout and holder. Bind treats 7 and 10 alike and labels the
            // file from its type text.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pdf_note, parent, false);
            viewHolder = new PDFNoteHolder(view);
        }
        else if (viewType == 8) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video, parent, false);
            viewHolder = new VideoNoteHolder(view);
        } else if (viewType == 9) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quiz_note, parent, false);
            viewHolder = new QuizNoteHolder(view);
        } else {
            // Reached for type 11, which getItemViewType gives to every unrecognised note type.
            UoloLogger.info(TAG, "Unsupported note type");
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_other_note, parent, false);
            viewHolder = new OtherNoteHolder(view);
        }

        return viewHolder;
    }

    /**
     * Fills one row. Position 0 is the header; any other position reads noteObjects at position
     * minus one, so position 3 shows the note at index 2. The shared card parts are bound first,
     * then a switch on the holder's view type binds the parts for that type, and finally an unread
     * note is marked as read.
     */
    public void bindNoteViewHolder(ViewHolder holder, int position) {
        if (isHeaderPosition(position)) // If the position is at the header, then bind the Header related information
        {
            // A header row gets no click action and none of the note binding.
            holder.itemView.setOnClickListener(null);
            return;
        }

        int index = position - 1; // get the index to use based on the note object list
        final NoteObjectInterface noteObjectInterface = noteObjects.get(index);
        // Event rows have no shared card parts and their holder is not a BaseNoteHolder, so they
        // are filled here and bind stops before the shared code.
        if (noteObjectInterface.getNoteType() == 5) {
            // Event Holders are simple they don't have top layout and any action on an item
            ((EventNoteHolder) holder).titleText.setText(noteObjectInterface.getMessage());

            return;
        }

        // Setting onclick listener on the row
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // A video note with its retained flag set has a download running, so opening
                    // its details is refused with a message.
                    if (noteObjectInterface.getNoteType() == 8){
                        VideoNoteObject videoNoteObject = (VideoNoteObject) noteObjectInterface;
                        if (videoNoteObject.retained)
                            new SnackBar.Builder((Activity) context).withMessage("You cannot see details while downloading video").show();
                        else
                            callback.onNoteClicked(noteObjectInterface);

                    }else
                        callback.onNoteClicked(noteObjectInterface);
                }
            }
        });

        // Setting long click listener on the row
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null)
                    callback.onNoteLongClicked(noteObjectInterface);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        final BaseNoteHolder baseHolder = (BaseNoteHolder) holder;
        // The logged-in user id defaults to an empty string. With no stored user, a note counts as
        // owned only if its composer id is also empty.
        String loggedInUser = preferences.getString("logged_in_user", "");
        final Boolean owner = noteObjectInterface.getComposerId().equals(loggedInUser);
        // The owner flag is passed to both views. The vote and question callbacks below also treat
        // owners differently from other users.
        baseHolder.upvoteView.setUpVoteViewClickable(owner);
        baseHolder.questionView.setQuestionViewClickable(owner);

        // Selected rows use 0x88F7D002, an ARGB colour with alpha 0x88 (about 53 percent opacity).
        // Other rows are reset to white, because a recycled card may have been selected before.
        int color = -1;
        if (noteObjectInterface.isSelected()) {
            UoloLogger.info(TAG, "selected " + noteObjectInterface.getMessage());
            color = 0x88F7D002;
            baseHolder.cardView.setCardBackgroundColor(color);
        } else {
            UoloLogger.info(TAG, "un selected " + noteObjectInterface.getMessage());
            color = Color.WHITE;
            baseHolder.cardView.setCardBackgroundColor(color);
        }

        baseHolder.titleText.setText(noteObjectInterface.getTitle());
        baseHolder.titleText.setAllCaps(false);

        ArrayList<String> tags = noteObjectInterface.getTagList();
        // Tags are shown only when the note has at least one tag and is not scheduled. A new
        // TagsAdapter is built on every bind and highlights the tag that equals searchQuery.
        if (!(tags == null || tags.size() == 0) && noteObjectInterface.getScheduleTs() == null) {
            TagsAdapter tagsAdapter = new TagsAdapter(context, R.layout.layout_tags_item, tags);
            tagsAdapter.setCallback(tagCallback);
            tagsAdapter.setSelectedTag(searchQuery);

            baseHolder.tagsGrid.setAdapter(tagsAdapter);
            baseHolder.tagsGrid.setVisibility(View.VISIBLE);
        } else {
            baseHolder.tagsGrid.setVisibility(View.GONE);
        }

        // If creator is present then display it else don't display it
        if (noteObjectInterface.getComposerName() != null && !noteObjectInterface.getComposerName().isEmpty()) {
            baseHolder.creatorText.setVisibility(View.VISIBLE);
            baseHolder.creatorText.setText(noteObjectInterface.getComposerName());
        } else {
            baseHolder.creatorText.setVisibility(View.GONE);
        }

        //Set the avatar based on creator information
        Bitmap creatorImageBitmap = noteObjectInterface.getThumbnail();
        // Without a thumbnail, a letter tile is drawn from the note title and stored back on the
        // note, so later binds reuse that bitmap instead of drawing a new one.
        if (creatorImageBitmap == null) {
            creatorImageBitmap = letterTileProvider.drawLetterTile(noteObjectInterface.getTitle(), noteObjectInterface.getTitle(), tileSize, tileSize);
            // Cache the generated tile on the note
            noteObjectInterface.setThumbnail(creatorImageBitmap);
        }
        UserObject user = noteObjectInterface.getUserObject();
        // A recycled avatar view may still have a Picasso load pending for another row. Cancelling
        // the Target kept in its tag stops that load from painting the wrong picture here.
        if (baseHolder.avatarView.getTag() instanceof Target)
            Picasso.with(context).cancelRequest((Target) baseHolder.avatarView.getTag());
        // When the user has a profile picture URL, Picasso loads it into a LoadImageCallback.
        // Storing the callback as the view tag keeps a strong reference to it and lets the next
        // bind cancel it. Otherwise the thumbnail or letter tile is shown directly.
        if (user != null && !TextUtils.isEmpty(user.getProfilePicUrl())) {
            LoadImageCallback callback = new LoadImageCallback(baseHolder.avatarView, user);
            baseHolder.avatarView.setTag(callback);
            String creatorProfileUrl = user.getProfilePicUrl();

            Picasso.with(context).load(creatorProfileUrl).into(callback);
        } else {
            UoloLogger.error(TAG, "user is null");
            baseHolder.avatarView.setImageBitmap(creatorImageBitmap);
        }


        //Set the time information based on createdat/updatedat
        Date dt = noteObjectInterface.getSystemUpdatedAt();
        // The time shown is the system update time, or the creation time when that is null.
        if (dt == null) {
            dt = noteObjectInterface.getCreatedAt();
        }
        String dateText = NoteUtils.getChatDisplayableTime(dt);
        baseHolder.timeText.setText(dateText);
        // State 0 shows the status icon and hides voting and questions; any other state does the
        // reverse. The scheduled checks further down can change these again.
        int state = noteObjectInterface.getState();
        if (state == 0) {
            baseHolder.iconView.setVisibility(View.VISIBLE);
            baseHolder.upvoteView.setVisibility(View.GONE);
            baseHolder.questionView.setVisibility(View.GONE);
        } else {
            baseHolder.iconView.setVisibility(View.GONE);
            baseHolder.upvoteView.setVisibility(View.VISIBLE);
            baseHolder.questionView.setVisibility(View.VISIBLE);
        }


        // Only an upvote response of exactly 1 counts as voted.
        boolean voted = (noteObjectInterface.getUserUpvoteResponse() == 1) ? true : false;
        baseHolder.upvoteView.setVoted(voted);
        UoloLogger.info(TAG, "number of votes " + noteObjectInterface.getUpvoteCount() + " " + noteObjectInterface.getComposerName());
        baseHolder.upvoteView.setVotes(noteObjectInterface.getUpvoteCount());
        baseHolder.upvoteView.setTarget(noteObjectInterface.getNoteId());
        // The vote callback receives the count from before the change and applies the change
        // itself: votes 4 with voted true stores 5, and voted false stores 3. A non-owner who
        // votes also loses any question flag, so the two stay exclusive for non-owners. The note
        // is marked modified for refreshNotes.
        baseHolder.upvoteView.setCallback(new UpvoteView.ClickCallback() {
            @Override
            public void onVoteChanged(Object target, boolean voted, int votes) {
                int voteCount = votes;
                if (voted) {
                    voteCount++;
                    noteObjectInterface.setUserUpvoteResponse(1);
                    if (!owner) {
                        noteObjectInterface.setUserQuestionedFlag(0);
                        baseHolder.questionView.setQuestioned(noteObjectInterface.isUserQuestioned());
                    }

                } else {
                    voteCount--;
                    noteObjectInterface.setUserUpvoteResponse(0);
                }
                noteObjectInterface.setUpvoteCount(voteCount);
                baseHolder.upvoteView.setVotes(voteCount);
                noteObjectInterface.setModified(true);
            }

            @Override
            public void onError(String message) {
                // Errors from the vote view are shown through callback when one is set.
                if (callback != null) {
                    callback.showMessage(message);
                }
            }
        });

        // Question state
        baseHolder.questionView.setQuestionedCount(noteObjectInterface.getUserQuestionedCount());
        // Owners see the question mark as set when anyone has questioned the note (count above 0);
        // other users see their own flag.
        if (owner) {
            if (noteObjectInterface.getUserQuestionedCount() > 0)
                baseHolder.questionView.setQuestioned(true);
            else
                baseHolder.questionView.setQuestioned(false);
        } else {
            baseHolder.questionView.setQuestioned(noteObjectInterface.isUserQuestioned());
        }
        // A non-owner who questions a note they had upvoted loses that vote: an upvote count of 5
        // becomes 4 and the response returns to 0. Any change of the flag marks the note modified.
        baseHolder.questionView.setCallback(new QuestionView.OnClickCallback() {
            @Override
            public void onQuestionChanged(boolean questioned, int count) {
                if (questioned) {
                    if (noteObjectInterface.getUserUpvoteResponse() == 1 && !owner) {
                        int votes = noteObjectInterface.getUpvoteCount() - 1;
                        noteObjectInterface.setUpvoteCount(votes);
                        baseHolder.upvoteView.setVotes(votes);
                        noteObjectInterface.setUserUpvoteResponse(0);
                        // Reads back the response that was just cleared, so the vote view shows
                        // not voted.
                        boolean isUpvoted = (noteObjectInterface.getUserUpvoteResponse() == 1) ? true : false;
                        baseHolder.upvoteView.setVoted(isUpvoted);
                    }
                    noteObjectInterface.setUserQuestionedFlag(1);
                } else {
                    noteObjectInterface.setUserQuestionedFlag(0);

                }
                baseHolder.questionView.setQuestioned(noteObjectInterface.isUserQuestioned());
                noteObjectInterface.setModified(true);
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.showMessage(message);
                }
            }
        });
        // A scheduled note is flagged until its schedule state reaches 2. An unscheduled note is
        // flagged while its state is 0.
        boolean showerroicon = false;
        if (noteObjectInterface.getScheduleTs() != null) {
            if (noteObjectInterface.getScheduleState() != 2) {
                showerroicon = true;
            } else {
                showerroicon = false;
            }
        } else {
            if (noteObjectInterface.getState() == 0) {
                showerroicon = true;
            } else {
                showerroicon = false;
            }
        }
        UoloLogger.info(TAG, "showErrorIcon " + showerroicon + " " + noteObjectInterface.getRetryCount());
        // The red icon appears only for a flagged note retried more than three times: state 0 with
        // 4 retries is red, and state 0 with 3 retries keeps the normal icon.
        if (showerroicon && noteObjectInterface.getRetryCount() > 3) {
            UoloLogger.info(TAG, "set red icon");
            Picasso.with(context).load(R.drawable.ic_action_red_info).into(baseHolder.iconView);
        } else {
            UoloLogger.info(TAG, "set dunble icon");
            Picasso.with(context).load(R.drawable.ic_action_info).into(baseHolder.iconView);

        }
        // For scheduled notes this overrides the visibility set from state above: the icon stays
        // visible until the schedule state is 2.
        if (noteObjectInterface.getScheduleTs() != null) {
            if (noteObjectInterface.getScheduleState() != 2) {
                baseHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                baseHolder.iconView.setVisibility(View.GONE);
            }
        }

        // Calendar.setTime cannot take a null date, so this branch needs every note to have a
        // schedule timestamp. The row shows the relative schedule time and the note's error
        // message, hides the voting parts and shows the footer instead.
        if (isScheduled) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(noteObjectInterface.getScheduleTs());
            baseHolder.dateText.setText(DateUtils.formatRelativeDateTime(calendar));
            String message = noteObjectInterface.buildNote().errormessage;
            if (!TextUtils.isEmpty(message)) {
                baseHolder.errorText.setVisibility(View.VISIBLE);
                baseHolder.errorText.setText(message);
            } else {
                baseHolder.errorText.setVisibility(View.GONE);
            }
            // findViewById returns null for ids a layout lacks, so these checks let layouts
            // without those views pass.
            if (baseHolder.bottomLayout != null) {
                baseHolder.bottomLayout.setVisibility(View.GONE);
            }
            if (baseHolder.upvoteView != null) {
                baseHolder.upvoteView.setVisibility(View.GONE);
            }
            if (baseHolder.questionView != null) {
                baseHolder.questionView.setVisibility(View.GONE);
            }
            if (baseHolder.rootLayout != null) {
                baseHolder.rootLayout.setVisibility(View.GONE);
            }
            if (baseHolder.footerLayout != null) {
                baseHolder.footerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside scheduled mode the footer is hidden. This branch does not check footerLayout
            // for null, so every note layout with a base holder needs a layout_footer view.
            baseHolder.footerLayout.setVisibility(View.GONE);
        }

        // Populate the view based on the note's type
        final NoteObjectInterface noteObject = noteObjectInterface;

        // The switch uses the holder's view type, which createNoteViewHolder paired with the
        // holder class, so each holder cast fits. The note casts rely on getItemViewType returning
        // the note's own type code.
        switch (holder.getItemViewType()) {
            case 1:
                SimpleNoteHolder simpleNoteHolder = (SimpleNoteHolder) holder;
                SimpleNoteObject simpleNoteObject = (SimpleNoteObject) noteObject;
                // Current time in milliseconds, compared with the creation time for the share
                // timeout below.
                long date = Calendar.getInstance().getTimeInMillis();
                UoloLogger.info(TAG, "Facebook status : Index " + index + " : " + simpleNoteObject.getFbShareStatus());
                simpleNoteHolder.headerLayout.setVisibility(View.GONE);
                simpleNoteHolder.bodyText.setVisibility(View.VISIBLE);
                // An HTML body, when present, is rendered with Html.fromHtml; otherwise the plain
                // message is shown.
                if (TextUtils.isEmpty(noteObjectInterface.buildNote().hmessage))
                    simpleNoteHolder.bodyText.setText(noteObject.getMessage());
                else
                    simpleNoteHolder.bodyText.setText(Html.fromHtml(noteObjectInterface.buildNote().hmessage));
                // Each link tap is logged. A link containing click=1 is first reported as an
                // AppServerEvent of type 1, and then the link opens in a Custom Tab. The cast
                // requires the adapter's context to be an Activity.
                TrackLinkUtils.linkifyText(simpleNoteHolder.bodyText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });
                // Share status icons appear only on the logged-in user's own notes; other users'
                // rows hide the action layout.
                if (noteObjectInterface.getComposerId().compareTo(loggedInUser) == 0) {
                    UoloLogger.info("Facebook1 ", noteObject.getFbShareStatus() + " " + noteObject.getMessage() + (((date - noteObjectInterface.getCreatedAt().getTime()) / (60 * 1000)) >= 5) + " " + noteObjectInterface);
                    // Age in whole minutes: a note created 7 minutes ago gives 420000 / 60000 = 7.
                    // A status still at 1 after five or more minutes is changed to 3, both in
                    // memory and in the repository, so the row shows the error icon from then on.
                    if ((((date - noteObjectInterface.getCreatedAt().getTime()) / (60 * 1000)) >= 5) && noteObject.getFbShareStatus() == 1) {
                        ((SimpleNoteObject) noteObject).setFbShareStatus(3);
                        repository.updateFbShareStatus(noteObject.getNoteId(), 3);
                        simpleNoteHolder.statusIcon.setVisibility(View.GONE);
                        Glide.with(context).load(R.drawable.ic_action_action_error).into(simpleNoteHolder.errorIcon);
                        simpleNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Status 2 shows the check circle, 3 the error icon, 1 the tick together
                        // with the done icon, and any other value hides the action layout.
                        if (noteObject.getFbShareStatus() == 2) {
                            simpleNoteHolder.statusIcon.setVisibility(View.GONE);
                            Glide.with(context).load(R.drawable.ic_action_action_check_circle).into(simpleNoteHolder.errorIcon);
                            simpleNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                        } else if (noteObject.getFbShareStatus() == 3) {
                            simpleNoteHolder.statusIcon.setVisibility(View.GONE);
                            Glide.with(context).load(R.drawable.ic_action_action_error).into(simpleNoteHolder.errorIcon);
                            simpleNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                        } else if (noteObject.getFbShareStatus() == 1) {
                            simpleNoteHolder.statusIcon.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.ic_tick_1).dontAnimate().into(simpleNoteHolder.statusIcon);
                            Glide.with(context).load(R.drawable.ic_action_action_done).into(simpleNoteHolder.errorIcon);
                            simpleNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            simpleNoteHolder.actionLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    simpleNoteHolder.actionLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                CheckListNoteObject checkListNoteObject = (CheckListNoteObject) noteObject;
                CheckListHolder checkListHolder = (CheckListHolder) holder;
                checkListHolder.headerLayout.setVisibility(View.GONE);
                // Holders are recycled, so the container is emptied before the current note's
                // items are added.
                checkListHolder.itemsContainer.removeAllViews();
                for (CheckListItemTV item : checkListNoteObject.getItems()) {
                    // The item views belong to the note object and are reused across binds. A view
                    // can have only one parent and addView throws if it still has one, so each
                    // item is first detached from the container that held it last. That parent
                    // must be a LinearLayout for the cast to succeed.
                    if (item.getParent() != null) {
                        ((LinearLayout) item.getParent()).removeView(item);
                    }
                    checkListHolder.itemsContainer.addView(item);
                }
                break;
            case 3:
                final ImageNoteObject imageNoteObject = (ImageNoteObject) noteObject;
                final ImageNoteHolder imageNoteHolder = (ImageNoteHolder) holder;
                imageNoteHolder.headerLayout.setVisibility(View.GONE);

                // Visibility follows the plain message: an empty message hides the body even when
                // an HTML body exists.
                String text = noteObject.getMessage();
                if (text != null && !text.isEmpty()) {
                    imageNoteHolder.bodyText.setVisibility(View.VISIBLE);
                    imageNoteHolder.bodyText.setText(text);
                } else {
                    imageNoteHolder.bodyText.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(noteObjectInterface.buildNote().hmessage))
                    imageNoteHolder.bodyText.setText(noteObject.getMessage());
                else
                    imageNoteHolder.bodyText.setText(Html.fromHtml(noteObjectInterface.buildNote().hmessage));
                // Same share-status rules as for simple notes, using the image row's loading and
                // download icons.
                long date1 = Calendar.getInstance().getTimeInMillis();
                if (noteObjectInterface.getComposerId().compareTo(loggedInUser) == 0) {
                    UoloLogger.info("Facebook1 ", noteObject.getFbShareStatus() + " " + noteObject.getMessage() + (((date1 - noteObjectInterface.getCreatedAt().getTime()) / (60 * 1000)) >= 5) + " " + noteObjectInterface);
                    if ((((date1 - noteObjectInterface.getCreatedAt().getTime()) / (60 * 1000)) >= 5) && noteObject.getFbShareStatus() == 1) {
                        imageNoteObject.setFbShareStatus(3);
                        repository.updateFbShareStatus(noteObject.getNoteId(), 3);
                        imageNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                        imageNoteHolder.loadingIcon.setVisibility(View.GONE);
                        Glide.with(context).load(R.drawable.ic_action_action_error).into(imageNoteHolder.downloadIcon);
                    } else {
                        if (noteObject.getFbShareStatus() == 2) {
                            imageNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                            imageNoteHolder.loadingIcon.setVisibility(View.GONE);
                            Glide.with(context).load(R.drawable.ic_action_action_check_circle).into(imageNoteHolder.downloadIcon);
                        } else if (noteObject.getFbShareStatus() == 3) {
                            imageNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                            imageNoteHolder.loadingIcon.setVisibility(View.GONE);
                            Glide.with(context).load(R.drawable.ic_action_action_error).into(imageNoteHolder.downloadIcon);
                        } else if (noteObject.getFbShareStatus() == 1) {
                            imageNoteHolder.actionLayout.setVisibility(View.VISIBLE);
                            imageNoteHolder.loadingIcon.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.ic_tick_1).dontAnimate().into(imageNoteHolder.loadingIcon);
                            Glide.with(context).load(R.drawable.ic_action_action_done).into(imageNoteHolder.downloadIcon);
                        } else {
                            imageNoteHolder.actionLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    imageNoteHolder.actionLayout.setVisibility(View.GONE);
                }
                //Check if attachment is missing
                if (!imageNoteObject.getAttachmentFlag()) {
                    //attachment is not missing
                    if (TextUtils.isEmpty(imageNoteObject.getMediaPathLocal())) {
                        // load from server
                        UoloLogger.info(TAG, "Preparing to download image");
                        // Reached when the attachment is not flagged missing and there is no local
                        // copy, so the image must come from the network.
                        try {
                            // Below the 3072 free-space threshold the download is skipped and the
                            // attachment is flagged missing; the image view is not updated on this
                            // bind.
                            if (FileUtils.getFreeStorageSpace() < 3072) { //check if space is less than 3MB
                                imageNoteObject.setAttachmentFlag(true);
                            } else {
                                // The CDN path is preferred over the plain media path, and with
                                // neither path the broken-image icon is shown. Loading into a
                                // tagged LoadImageCallback lets the callback save the bitmap
                                // locally and record its path.
                                LoadImageCallback callback = new LoadImageCallback(imageNoteHolder.imageView, imageNoteObject);
                                imageNoteHolder.imageView.setTag(callback);
                                String mediaPath = "";
                                if (!TextUtils.isEmpty(imageNoteObject.getMediaPathCdn()))
                                    mediaPath = imageNoteObject.getMediaPathCdn();
                                else mediaPath = imageNoteObject.getMediaPath();
                                if (!TextUtils.isEmpty(mediaPath))
                                    Picasso.with(context).load(mediaPath).placeholder(R.drawable.ic_image_placeholder_shadow).error(R.drawable.ic_action_broken_image).into(callback);
                                else imageNoteHolder.imageView.setImageResource(R.drawable.ic_action_broken_image);
                            }
                        } catch (Exception e){
                            UoloLogger.logException(TAG, "Exception", e);
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                        }catch (OutOfMemoryError e){
                            // An OutOfMemoryError during the first attempt is reported, and the
                            // same network load is tried once more.
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            LoadImageCallback callback = new LoadImageCallback(imageNoteHolder.imageView, imageNoteObject);
                            imageNoteHolder.imageView.setTag(callback);
                            String mediaPath = "";
                            if (!TextUtils.isEmpty(imageNoteObject.getMediaPathCdn()))
                                mediaPath = imageNoteObject.getMediaPathCdn();
                            else mediaPath = imageNoteObject.getMediaPath();
                            if (!TextUtils.isEmpty(mediaPath))
                                Picasso.with(context).load(mediaPath).placeholder(R.drawable.ic_image_placeholder_shadow).error(R.drawable.ic_action_broken_image).into(callback);
                            else imageNoteHolder.imageView.setImageResource(R.drawable.ic_action_broken_image);
                        }
                    } else {
                        // load from SD Card
                        UoloLogger.info(TAG, "Loading image from SD :" + imageNoteObject.getMediaPathLocal());
                        // A local copy is decoded at a third of its recorded size. If both sides
                        // are zero, or both are under thirdScreenWidth, it becomes a square of
                        // that width. With thirdScreenWidth 360, 2400 by 1800 becomes 800 by 600,
                        // while 900 by 600 becomes 300 by 200 and then 360 by 360.
                        File imagefile = new File(imageNoteObject.getMediaPathLocal());
                        if (imagefile.exists()) {
                            int bitmapW = (imageNoteObject.getBitmapWidth()/3);
                            int bitmapH = (imageNoteObject.getBitmapHeight()/3);
                            UoloLogger.info(TAG, "Loading Resolution W & H: " + imageNoteObject.getBitmapResolution());
                            UoloLogger.info(TAG, "Loading Resolution : " + bitmapW +  "," + bitmapH);

                            if((bitmapW==0 && bitmapH==0) || (bitmapW<thirdScreenWidth && bitmapH<thirdScreenWidth)){
                                UoloLogger.info(TAG, "bitmap W | H : zero ");
                                bitmapW = bitmapH = thirdScreenWidth;
                            }

                            Picasso.with(context).load(imagefile).placeholder(R.drawable.ic_image_placeholder_shadow).error(R.drawable.ic_action_broken_image).resize(bitmapW,bitmapH).into(imageNoteHolder.imageView);
                        } else {
                            // A recorded local path whose file is gone flags the attachment
                            // missing, so a later tap offers a fresh download.
                            imageNoteObject.setAttachmentFlag(true);
                            imageNoteHolder.imageView.setImageDrawable(errorDrawable);
                        }
                    }
                } else {
                    //attachment is missing
                    imageNoteHolder.imageView.setImageDrawable(errorDrawable);
                }
                // Tapping a flagged image retries the download after checking space and network.
                // Tapping a healthy image opens it through callback, but only when a local path
                // exists. Without callback nothing happens.
                imageNoteHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            UoloLogger.info(TAG, "onDownload click");
                            UoloLogger.info(TAG, "onDownloadError: " + String.valueOf(imageNoteObject.getAttachmentFlag()) + imageNoteObject.getNoteId());
                            if (imageNoteObject.getAttachmentFlag()) {
                                if (FileUtils.getFreeStorageSpace() < 3072) { //check if free space is less than 3MB
                                    // Setting the flag again keeps the attachment marked missing
                                    // while space is short.
                                    imageNoteObject.setAttachmentFlag(true);
                                    callback.showMessage("Insufficient Storage space");
                                } else {
                                    //check for network
                                    if (NetworkUtils.isNetworkConnected(context, false)) {
                                        UoloLogger.info(TAG, "Downloading Image " + imageNoteObject.getMediaPath());
                                        LoadImageCallback imageCallback = new LoadImageCallback(imageNoteHolder.imageView, imageNoteObject);
                                        imageNoteHolder.imageView.setTag(imageCallback);
                                        // The retry loads from the media path, not the CDN path.
                                        Picasso.with(context).load(imageNoteObject.getMediaPath()).placeholder(R.drawable.ic_image_placeholder_shadow).error(R.drawable.ic_action_broken_image).into(imageCallback);
                                    } else callback.showMessage("Unable to proceed, Please check your intenet connection.");
                                }
                            } else {
                                if (imageNoteObject.getMediaPathLocal() != null && !imageNoteObject.getMediaPathLocal().isEmpty()) {
                                    UoloLogger.info(TAG, "Localpath is not null");
                                    callback.onImageClicked(imageNoteObject.getNoteId());
                                }
                            }
                        }
                    }
                });

                // Same link handling as for simple notes, applied to the image caption.
                TrackLinkUtils.linkifyText(imageNoteHolder.bodyText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });
                break;
            case 4:
                // RSVP rows hide their header, show the description, start text and date range,
                // and pass the reminder value to the response button as its state.
                final RSVPNoteObject rsvpNoteObject = (RSVPNoteObject) noteObject;
                RSVPNoteHolder rsvpNoteHolder = (RSVPNoteHolder) holder;
                rsvpNoteHolder.actionLayout.setVisibility(View.GONE);
                UoloLogger.info(TAG, "state: " + String.valueOf(rsvpNoteObject.getReminder()));
                rsvpNoteHolder.bodyText.setVisibility(View.VISIBLE);
                rsvpNoteHolder.bodyText.setText(rsvpNoteObject.getDescription());
                rsvpNoteHolder.infoText.setText(rsvpNoteObject.getBeginDisplayText());
                rsvpNoteHolder.detailText.setText(rsvpNoteObject.getDisplayRange());
                rsvpNoteHolder.responseButton.setState(rsvpNoteObject.getReminder());
                // The response button and the details area call different callbacks: the first
                // with the note, the second with its id.
                rsvpNoteHolder.responseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onRsvpClicked(rsvpNoteObject);
                        }
                    }
                });
                rsvpNoteHolder.responseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null){
                            callback.onRsvpDetailsClicked(rsvpNoteObject.getNoteId());
                        }
                    }
                });

                TrackLinkUtils.linkifyText(rsvpNoteHolder.bodyText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });

                break;

            case 6:
                // An audio row's icon and text depend on the note's flags. Enabled means a local
                // file exists, downloading means a fetch is running, and ready is set by player
                // progress events and cleared when playback stops.
                final AudioNoteHolder audioNoteHolder = (AudioNoteHolder) holder;
                final AudioNoteObject audioNoteObject = (AudioNoteObject) noteObject;
                audioNoteHolder.container.setVisibility(View.GONE);
                int duration = 0;
                long audioSize = audioNoteObject.getMediaSize();

                // State 0 shows the pause-circle icon and any other state the play icon; the
                // branches below may replace it.
                if (audioNoteObject.getState() == 0) {
                    Picasso.with(context).load(R.drawable.ic_action_av_pause_circle_fill).into(audioNoteHolder.playIcon);
                } else {
                    Picasso.with(context).load(R.drawable.ic_action_play_circle_filled_dark).into(audioNoteHolder.playIcon);
                }

                // No local path disables the note and shows its media size; a size of 250 shows as
                // "250 KB".
                if (TextUtils.isEmpty(audioNoteObject.getLocalPath())) {
                    UoloLogger.error(TAG, "file path empty.. noteId :" + audioNoteObject.getNoteId());
                    audioNoteObject.setEnabled(false);
                    audioNoteHolder.sizeText.setText(String.valueOf((audioSize == 0) ? audioSize + " KB" : audioSize + " KB"));
                }
                // An enabled note whose file has vanished is disabled. Otherwise MediaPlayer reads
                // the file's duration in milliseconds and the row shows it in seconds, so 125000
                // ms gives 125.
                if (audioNoteObject.getEnabled()) {
                    File audioFile = new File(audioNoteObject.getLocalPath());
                    if (!audioFile.exists()) {
                        UoloLogger.error(TAG, "file missing.. noteid :" + audioNoteObject.getNoteId());
                        audioNoteObject.setEnabled(false);
                        audioNoteHolder.playIcon.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(R.drawable.ic_action_play_circle_filled_dark).into(audioNoteHolder.playIcon);
                        audioNoteHolder.sizeText.setText(String.valueOf(audioSize == 0 ? audioSize + " KB" : audioSize + " KB"));
                    } else {
                        Picasso.with(context).load(R.drawable.ic_action_av_pause_circle_fill).into(audioNoteHolder.playIcon);
                        duration = getAudioDuration(audioFile);
                        long currentTime = duration / 1000;
                        audioNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        int time = (int) (currentTime);
                        audioNoteHolder.sizeText.setText(NoteUtils.getDisplayableTime(time, false));
                    }
                } else {
                    UoloLogger.error(TAG, "file missing.. noteid :" + audioNoteObject.getNoteId());
                    audioNoteObject.setEnabled(false);
                    audioNoteHolder.sizeText.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(R.drawable.ic_action_play_circle_filled_dark).into(audioNoteHolder.playIcon);
                    audioNoteHolder.sizeText.setText(String.valueOf(audioSize == 0 ? audioSize + " KB" : audioSize + " KB"));
                }

                // Indeterminate mode follows the downloading flag before the checks below adjust
                // the bar.
                audioNoteHolder.progressBar.setIndeterminate(audioNoteObject.getDownloading());

                // While playing, the bar's maximum is the file duration in milliseconds and its
                // progress is the note's progress, and the text shows elapsed seconds: progress
                // 42000 of 125000 shows 42 seconds. duration stays 0 when the file was not read on
                // this bind.
                if (audioNoteObject.getReady() && !audioNoteObject.getDownloading()) {
                    Picasso.with(context).load(R.drawable.ic_action_av_pause).into(audioNoteHolder.playIcon);
                    audioNoteHolder.progressBar.setMax(duration);
                    long progress = audioNoteObject.getProgress() / 1000;
                    audioNoteHolder.playIcon.setVisibility(View.VISIBLE);
                    int time = (int) (progress);
                    audioNoteHolder.sizeText.setText(NoteUtils.getDisplayableTime(time, false));
                    audioNoteHolder.progressBar.setProgress(audioNoteObject.getProgress());
                } else {
                    // Downloaded but not playing: the bar is emptied and the full duration is
                    // shown.
                    if (audioNoteObject.getEnabled() && !audioNoteObject.getReady()) {
                        audioNoteHolder.progressBar.setMax(0);
                        audioNoteHolder.playIcon.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(R.drawable.ic_action_av_pause_circle_fill).into(audioNoteHolder.playIcon);
                        long currentTime = duration / 1000;
                        int time = (int) (currentTime);
                        audioNoteHolder.sizeText.setText(NoteUtils.getDisplayableTime(time, false));
                    } else {
                        // Not downloaded: a running download shows the spinner and hides the play
                        // icon; otherwise the play icon is shown so a tap can start a download.
                        if (audioNoteObject.getDownloading()) {
                            audioNoteHolder.progressBar.setIndeterminate(true);
                            audioNoteHolder.playIcon.setVisibility(View.INVISIBLE);
                        } else {
                            audioNoteHolder.progressBar.setMax(0);
                            audioNoteHolder.playIcon.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(R.drawable.ic_action_play_circle_filled_dark).into(audioNoteHolder.playIcon);
                        }
                    }
                }
                final AudioNoteHolder pHolder = audioNoteHolder;
                // A tap does one of five things: start a download (not enabled), refuse while
                // sending (state 0), refuse while scheduling (scheduled list and schedule state
                // below 2), start playback (not ready), or stop playback (ready).
                audioNoteHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!audioNoteObject.getEnabled()) {
                            if (!NetworkUtils.isNetworkConnected(context, true)) {
                                new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            } else {

                                // A media size of 0 is treated as a corrupt file and is not
                                // downloaded.
                                if (audioNoteObject.getMediaSize() == 0) {
                                    UoloLogger.info(TAG, "file size 0KB can't download");
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. file corrupted.").show();
                                    return;
                                }
                                // The space needed is the media size plus 3072, in the same unit
                                // as FileUtils' free space; a size of 500 needs 3572.
                                long requiredSpace = audioNoteObject.getMediaSize() + 3072; // audioNote size + 3 MB
                                if (FileUtils.getFreeStorageSpace() < requiredSpace) {
                                    UoloLogger.error(TAG, "Free Space : " + FileUtils.getFreeStorageSpace() + "KB\tFile size : " + audioNoteObject.getMediaSize() + "KB");
                                    new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                } else {
                                    // The row switches to the spinner at once. The downloader
                                    // service is started, and the event carrying this holder is
                                    // posted two seconds later; a plain EventBus post reaches only
                                    // the subscribers registered when it is made.
                                    audioNoteObject.setDownloading(true);
                                    audioNoteHolder.progressBar.setIndeterminate(true);
                                    audioNoteHolder.playIcon.setVisibility(View.INVISIBLE);
                                    context.startService(new Intent(context, MediaDownloaderService.class));
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            UoloLogger.error(TAG, "Posting event to downloader audio note");
                                            eventBus.post(new MediaDownloaderEvent(audioNoteObject.getNote(), MediaDownloaderEvent.priority, pHolder));
                                        }
                                    }, 2000);
                                }
                            }
                        } else if (audioNoteObject.getState() == 0) {
                            new SnackBar.Builder((Activity) context).withMessage("Can't play while sending..").show();
                        } else if(isScheduled && audioNoteObject.getScheduleState() < 2){
                            new SnackBar.Builder((Activity) context).withMessage("Can't play while scheduling..").show();
                        } else {
                            if (!audioNoteObject.getReady()) {
                                // Any running player is stopped first. The new one receives TAG,
                                // the note id and the file path, and its events come back to
                                // onEvent(AudioPlayerObject), which matches them by that tag.
                                context.stopService(new Intent(context, AudioPlayerService.class));
                                Bundle bundle = new Bundle();
                                bundle.putString("tag", TAG);
                                bundle.putString("note_id", audioNoteObject.getNoteId());
                                bundle.putString("audiofilepath", audioNoteObject.getLocalPath());
                                Intent intent = new Intent(context, AudioPlayerService.class);
                                intent.putExtras(bundle);
                                context.startService(intent);
                            } else {
                                // Tapping a note that is playing stops the player service.
                                UoloLogger.error(TAG, "Stop Service");
                                context.stopService(new Intent(context, AudioPlayerService.class));
                            }
                        }

                    }
                });
                break;
            case 7:
            case 10:
                // Types 7 and 10 share this binding; the file's type text chooses its icon, label
                // and MIME type.
                UoloLogger.info(TAG, "Note Type :: " + noteObject.getNoteType());
                final PDFNoteHolder pdfNoteHolder = (PDFNoteHolder) holder;
                final PDFNoteObject pdfNote = (PDFNoteObject) noteObject;
                long pdfSize = 0;

                pdfNoteHolder.contentLayout.setVisibility(View.GONE);
                if (pdfNote.getMessage() != null && !pdfNote.getMessage().isEmpty()) {
                    pdfNoteHolder.bodyText.setText(pdfNote.getMessage());
                    pdfNoteHolder.bodyText.setVisibility(View.VISIBLE);
                } else {
                    pdfNoteHolder.bodyText.setVisibility(View.GONE);
                }
                pdfNoteHolder.thumbnail.setImageDrawable(NotetypeUtils.getFileIcon(App.getInstance(), pdfNote.getTertiaryText()));
                pdfNoteHolder.statusText.setText(NotetypeUtils.getTypeLabel(pdfNote.getTertiaryText()));

                // Each margin is 10 dp converted to pixels, which is 20 pixels at density 2.0. All
                // four values are equal.
                int dbLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                int dbRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                int dbTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                int dbBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                // The thumbnail's layout params are fetched once, and each branch below changes
                // the margins on that same object: a file on disk gets no side margins, and a file
                // not on disk gets 10 dp on every side.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pdfNoteHolder.thumbnail.getLayoutParams();
                pdfNoteHolder.thumbnail.setLayoutParams(params);

                String pages = pdfNote.getSecondaryText();
                // Sizes are in kilobytes. Below 1024 they show as KB, so 512 shows as "512 KB";
                // from 1024 up they show as MB with one decimal, so 2560 shows as "2.5 MB".
                DecimalFormat numberFormat = new DecimalFormat("#.0");
                pdfNoteHolder.pagesText.setText(pages);

                UoloLogger.info(TAG, pdfNote.getComposerName() + " Pdf Size " + pdfNote.getSize());
                pdfSize = pdfNote.getSize();
                double size = pdfNote.getSize() / 1024.0;
                if (size < 1)
                    pdfNoteHolder.sizeText.setText(pdfSize + " KB");
                else
                    pdfNoteHolder.sizeText.setText(numberFormat.format(size) + " MB");

                // With a local path there are four cases, from whether the file exists and whether
                // the note's state is 0. A missing file in state 0 shows 404 with no download, a
                // missing file in any other state offers a download, and an existing file opens on
                // tap in either state.
                if (pdfNote.getPathLocal() != null && !pdfNote.getPathLocal().isEmpty()) {
                    final File pdfFile = new File(pdfNote.getPathLocal());
                    if (!pdfFile.exists() && noteObjectInterface.getState() == 0) {
                        pdfNoteHolder.pdfDateText.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setVisibility(View.VISIBLE);
                        params.setMargins(dbLeft, dbTop, dbRight, dbBottom);
                        pdfNoteHolder.downloadIcon.setVisibility(View.GONE);
                        pdfNoteHolder.loadingView.setVisibility(View.GONE);
                        pdfNoteHolder.statusText.setText("404");
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.statusText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.VISIBLE);
                        // Clearing the thumbnail listener stops a recycled row from opening
                        // another note's file.
                        pdfNoteHolder.thumbnail.setOnClickListener(null);
                    } else if (!pdfFile.exists() && noteObjectInterface.getState() != 0) {
                        pdfNoteHolder.pdfDateText.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setVisibility(View.VISIBLE);
                        params.setMargins(dbLeft, dbTop, dbRight, dbBottom);
                        pdfNoteHolder.loadingView.setVisibility(View.GONE);
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.downloadIcon.setVisibility(View.VISIBLE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setOnClickListener(null);
                        final long finalPdfSize = pdfSize;
                        // A download tap needs a connection and free space of at least the file
                        // size. It then shows the loading view, starts the downloader service and
                        // posts the event one second later, half the delay used by the other
                        // download taps.
                        pdfNoteHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtils.isNetworkConnected(context, true)) {
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                                } else {
                                    if (FileUtils.getFreeStorageSpace() < finalPdfSize) {
                                        new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                    } else {
                                        pdfNoteHolder.downloadIcon.setVisibility(View.GONE);
                                        pdfNoteHolder.loadingView.setVisibility(View.VISIBLE);
                                        pdfNoteHolder.loadingView.animate();
                                        UoloLogger.info("Size Test", "path" + pdfNote.getPath());
                                        context.startService(new Intent(context, MediaDownloaderService.class));
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                UoloLogger.error(TAG, "Posting event to downloader audio note");
                                                eventBus.post(new MediaDownloaderEvent(pdfNote.getModel(), MediaDownloaderEvent.priority, pdfNoteHolder));
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        });
                    } else if (pdfFile.exists() && noteObjectInterface.getState() == 0) {
                        pdfNoteHolder.pdfDateText.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setVisibility(View.VISIBLE);
                        params.setMargins(0, dbTop, 0, dbBottom);
                        pdfNoteHolder.downloadIcon.setVisibility(View.GONE);
                        pdfNoteHolder.loadingView.setVisibility(View.GONE);
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setText(pages);
                        // Opens the file with ACTION_VIEW and the MIME type from its type text. If
                        // no activity can handle it, a dialog offers a viewer from the store; a
                        // launch that fails is logged.
                        pdfNoteHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final File pdffile = new File(pdfFile.getPath());
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(Uri.fromFile(pdffile), NotetypeUtils.getMimeType(pdfNote.getTertiaryText()));
                                if (context.getPackageManager().queryIntentActivities(pdfIntent, 0).size() > 0) {
                                    try {
                                        context.startActivity(pdfIntent);
                                    } catch (Exception e) {
                                        UoloLogger.logException(TAG, "Exception", e);
                                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                                    }
                                } else {
                                    showNoReaderDialog(pdfNote.getTertiaryText());
                                }
                            }
                        });
                    } else if (pdfFile.exists() && noteObjectInterface.getState() != 0) {
                        pdfNoteHolder.pdfDateText.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        params.setMargins(0, dbTop, 0, dbBottom);
                        pdfNoteHolder.downloadIcon.setVisibility(View.GONE);
                        pdfNoteHolder.thumbnail.setVisibility(View.VISIBLE);
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.loadingView.setVisibility(View.GONE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setText(pages);
                        pdfNoteHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File pdffile1 = new File(pdfFile.getPath());
                                Intent pdfIntent1 = new Intent(Intent.ACTION_VIEW);
                                pdfIntent1.setDataAndType(Uri.fromFile(pdffile1), NotetypeUtils.getMimeType(pdfNote.getTertiaryText()));
                                if (context.getPackageManager().queryIntentActivities(pdfIntent1, 0).size() > 0) {
                                    try {
                                        context.startActivity(pdfIntent1);
                                    } catch (Exception e) {
                                        UoloLogger.logException(TAG, "Exception", e);
                                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                                    }
                                } else {
                                    showNoReaderDialog(pdfNote.getTertiaryText());
                                }
                            }
                        });
                    }
                } else {
                    // No local path: a remote path offers a download, and with no path at all the
                    // row says so and hides the file details.
                    if (pdfNote.getPath() != null && !pdfNote.getPath().isEmpty()) {
                        pdfNoteHolder.pdfDateText.setVisibility(View.GONE);
                        pdfNoteHolder.pagesText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setVisibility(View.VISIBLE);
                        params.setMargins(dbLeft, dbTop, dbRight, dbBottom);
                        pdfNoteHolder.downloadIcon.setVisibility(View.VISIBLE);
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.loadingView.setVisibility(View.GONE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setOnClickListener(null);
                        final long finalPdfSize = pdfSize;
                        pdfNoteHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtils.isNetworkConnected(context, true)) {
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                                } else {
                                    if (FileUtils.getFreeStorageSpace() < finalPdfSize) {
                                        new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                    } else {
                                        pdfNoteHolder.downloadIcon.setVisibility(View.GONE);
                                        pdfNoteHolder.loadingView.setVisibility(View.VISIBLE);
                                        pdfNoteHolder.loadingView.animate();
                                        context.startService(new Intent(context, MediaDownloaderService.class));
                                        // Same download flow as above, posted after two seconds.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                UoloLogger.error(TAG, "Posting event to downloader audio note");
                                                eventBus.post(new MediaDownloaderEvent(pdfNote.getModel(), MediaDownloaderEvent.priority, pdfNoteHolder));
                                            }
                                        }, 2000);
                                    }
                                }
                            }
                        });
                    } else {
                        pdfNoteHolder.pagesText.setVisibility(View.GONE);
                        pdfNoteHolder.authorText.setVisibility(View.GONE);
                        pdfNoteHolder.sizeText.setVisibility(View.GONE);
                        pdfNoteHolder.pdfDateText.setText("pdf url is null");
                        pdfNoteHolder.errorLayout.setVisibility(View.VISIBLE);
                        pdfNoteHolder.pdfDateText.setVisibility(View.VISIBLE);
                        pdfNoteHolder.thumbnail.setVisibility(View.GONE);
                        pdfNoteHolder.downloadOverlay.setVisibility(View.GONE);
                    }
                }
                // Same link handling as for simple notes, applied to the file caption.
                TrackLinkUtils.linkifyText(pdfNoteHolder.bodyText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });
                break;
            case 8:
                UoloLogger.info(TAG, "Title test" + noteObject.getComposerName());
                final VideoNoteHolder videoNoteHolder = (VideoNoteHolder) holder;
                final VideoNoteObject videoNoteObject = (VideoNoteObject) noteObject;

                // The note message serves as the video title and is shown only when present.
                String title = noteObjectInterface.getMessage();
                if (title != null && !title.isEmpty()) {
                    videoNoteHolder.videoTitleText.setVisibility(View.VISIBLE);
                    videoNoteHolder.videoTitleText.setText(title);
                } else {
                    videoNoteHolder.videoTitleText.setVisibility(View.GONE);
                }

                UoloLogger.info(TAG, "isInProgress :: " + videoNoteObject.retained);

                // An empty local path clears the saved flag, so the row offers a download.
                if (TextUtils.isEmpty(videoNoteObject.getMmpathLocal())) {
                    UoloLogger.error(TAG, "file path empty.. noteId :" + videoNoteObject.getNoteId());
                    videoNoteObject.setSaved(false);
                }

                final DecimalFormat numberFormat1 = new DecimalFormat("#.0");
                // Every video bind overwrites this adapter-wide flag.
                isDownloading = videoNoteObject.retained;

                videoNoteHolder.titleContainer.setVisibility(View.GONE);

                // A red info icon is shown after more than three retries of a note in state 0, as
                // in the shared code.
                if (videoNoteObject.getState() == 0 && videoNoteObject.getRetryCount() > 3) {
                    Picasso.with(context).load(R.drawable.ic_action_red_info).into(videoNoteHolder.iconView);
                } else {
                    Picasso.with(context).load(R.drawable.ic_action_info).into(videoNoteHolder.iconView);
                }

                // A saved note is checked against the file on disk: the file must exist, and its
                // size in kilobytes must be within 10 percent of the recorded size unless that
                // size is 0. For a recorded size of 10000, a file of 9500 passes (difference 500)
                // and one of 8500 fails (difference 1500, above 1000).
                long videoSize = videoNoteObject.getMmsize();
                if (videoNoteObject.isSaved()) {
                    final File videoFile = new File(videoNoteObject.getMmpathLocal());
                    UoloLogger.info(TAG + "File path groups", "" + videoNoteObject.getMmpathLocal());
                    videoNoteHolder.playButton.setVisibility(View.VISIBLE);

                    // Absolute difference between the file's size in kilobytes and the recorded
                    // size.
                    long diff = videoFile.length() / 1024 - videoNoteObject.getMmsize();
                    if (diff < 0)
                        diff = diff * -1;
                    UoloLogger.info(TAG, "difference " + videoFile.length() / 1024 + " " + videoNoteObject.getMmsize());
                    UoloLogger.info(TAG, "difference STATE " + videoNoteObject.getState());

                    if (videoFile != null && (!videoFile.exists() || (diff > (videoNoteObject.getMmsize() * 0.1) && videoNoteObject.getMmsize() != 0))) {
                        // A file that fails the check is treated as missing: saved is cleared, and
                        // the row shows the help icon, a plain background and the size label.
                        UoloLogger.error(TAG, "file missing.. noteid :" + videoNoteObject.getNoteId());
                        videoNoteObject.setSaved(false);
                        videoNoteHolder.durationText.setVisibility(View.VISIBLE);

                        Picasso.with(context).load(R.drawable.ic_action_action_help).into(videoNoteHolder.playButton);
                        Picasso.with(context).load(R.drawable.ic_bg).into(videoNoteHolder.thumbnail);
                        videoNoteHolder.progressOverlay.setVisibility(View.GONE);
                        // Sizes from 1024 up show as MB with one decimal, so 1536 shows as "1.5
                        // MB"; smaller sizes show as KB.
                        if (videoSize >= 1024) {
                            double size1 = videoSize / 1024.0;
                            videoNoteHolder.durationText.setText(String.valueOf((videoSize == 0) ? numberFormat1.format(size1) + " MB" : numberFormat1.format(size1) + " MB"));
                        } else {
                            videoNoteHolder.durationText.setText(String.valueOf((videoSize == 0) ? videoSize + " KB" : videoSize + " KB"));
                        }
                    } else {
                        // A good file shows the play icon and its duration, and Glide loads the
                        // thumbnail from the video file itself.
                        videoNoteObject.setSaved(true);
                        Picasso.with(context).load(R.drawable.ic_action_av_play_circle_filled).into(videoNoteHolder.playButton);
                        int seconds = getAudioDuration(videoFile) / 1000;
                        videoNoteHolder.durationText.setVisibility(View.VISIBLE);
                        videoNoteHolder.progressOverlay.setVisibility(View.GONE);
                        // Seconds are padded to two digits only below 10: 7 gives "00:07" and 42
                        // gives "00:42".
                        videoNoteHolder.durationText.setText((seconds < 10) ? "00:0" + seconds : "00:" + seconds);
                        Glide.with(context).load(videoFile).placeholder(R.drawable.ic_bg).into(videoNoteHolder.thumbnail);
                    }
                } else {
                    UoloLogger.error(TAG, "file missing.. noteid :" + videoNoteObject.getNoteId());
                    videoNoteObject.setSaved(false);
                    videoNoteHolder.durationText.setVisibility(View.VISIBLE);

                    Picasso.with(context).load(R.drawable.ic_action_action_help).into(videoNoteHolder.playButton);
                    Picasso.with(context).load(R.drawable.ic_bg).into(videoNoteHolder.thumbnail);

                    if (videoSize >= 1024) {
                        double size1 = videoSize / 1024.0;
                        videoNoteHolder.durationText.setText(String.valueOf((videoSize == 0) ? numberFormat1.format(size1) + " MB" : numberFormat1.format(size1) + " MB"));
                    } else {
                        videoNoteHolder.durationText.setText(String.valueOf((videoSize == 0) ? videoSize + " KB" : videoSize + " KB"));
                    }
                }

                // While retained is set a download is running, so the progress overlay covers the
                // play button.
                if (videoNoteObject.retained) {
                    videoNoteHolder.progressOverlay.setVisibility(View.VISIBLE);
                    videoNoteHolder.playButton.setVisibility(View.INVISIBLE);
                } else {
                    videoNoteHolder.progressOverlay.setVisibility(View.GONE);
                    videoNoteHolder.playButton.setVisibility(View.VISIBLE);
                }

                final VideoNoteHolder pHolder1 = videoNoteHolder;
                // Same decision order as for audio: download when not saved, refuse while sending
                // or scheduling, otherwise open the file in an external player.
                videoNoteHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!videoNoteObject.isSaved()) {
                            if (!NetworkUtils.isNetworkConnected(context, true)) {
                                new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            } else {

                                if (videoNoteObject.getMmsize() == 0) {
                                    UoloLogger.info(TAG, "file size 0KB can't download");
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. file corrupted.").show();
                                    return;
                                }
                                long requiredSpace = videoNoteObject.getMmsize() + 3072; // video size + 3 MB
                                if (FileUtils.getFreeStorageSpace() < requiredSpace) {
                                    UoloLogger.error(TAG, "Free Space : " + FileUtils.getFreeStorageSpace() + "KB\tFile size : " + videoNoteObject.getMmsize() + "KB");
                                    new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                } else {
                                    // DownloadCnt in app_pref limits running downloads to two.
                                    // This adapter reads the counter but does not change it.
                                    int i = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getInt("DownloadCnt", 0);
                                    UoloLogger.info(TAG, "dcount " + i);
                                    if (i >= 2) {
                                        new SnackBar.Builder((Activity) context).withMessage("You can download only 2 files at a time").show();
                                    } else {
                                        videoNoteHolder.playButton.setVisibility(View.INVISIBLE);
                                        videoNoteHolder.progressOverlay.setVisibility(View.VISIBLE);
                                        // Setting retained makes row taps refuse details and makes
                                        // later binds show the overlay, until a download response
                                        // replaces the note.
                                        videoNoteObject.retained = true;
                                        isDownloading = true;
                                        videoNoteHolder.progressOverlay.animate();
                                        context.startService(new Intent(context, MediaDownloaderService.class));
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                UoloLogger.error(TAG, "Posting event to downloader audio note");
                                                // The video event carries buildNote() rather than
                                                // the note model used by the audio and file events.
                                                eventBus.post(new MediaDownloaderEvent(videoNoteObject.buildNote(), MediaDownloaderEvent.priority, pHolder1));
                                            }
                                        }, 2000);
                                    }
                                }
                            }
                        } else if (videoNoteObject.getState() == 0) {
                            new SnackBar.Builder((Activity) context).withMessage("Can't play while sending..").show();
                        }else if (isScheduled && videoNoteObject.getScheduleState() < 2){
                            new SnackBar.Builder((Activity) context).withMessage("Can't play while scheduling..").show();
                        }
                        else {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // The local path is turned into a file URI, and its MIME type is
                                // guessed from the file name. ActivityNotFoundException means
                                // there is no player and shows the store dialog; any other failure
                                // shows a message through callback.
                                intent.setDataAndType(Uri.parse("file://" + videoNoteObject.getMmpathLocal().toString()), URLConnection.guessContentTypeFromName(videoNoteObject.getMmpathLocal().toString()));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                showNoVideoPlayerDialog();
                                UoloLogger.logException(TAG, "Exception", e);
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            } catch (Exception e) {
                                callback.showMessage("Not able to play the video.");
                                UoloLogger.logException(TAG, "Exception", e);
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            }
                        }
                    }
                });
                TrackLinkUtils.linkifyText(videoNoteHolder.videoTitleText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });
                break;
            case 9:
                UoloLogger.info(TAG, "in message");
                final QuizNoteHolder quizNoteHolder = (QuizNoteHolder) holder;
                final QuizNoteObject quizNoteObject = (QuizNoteObject) noteObject;
                quizNoteHolder.resumeButton.setVisibility(View.VISIBLE);
                quizNoteHolder.actionLayout.setVisibility(View.GONE);
                // The raw note message is parsed as Quiz JSON only to confirm it parses and to
                // read its version, and a parse failure leaves it null. The title and status shown
                // come from the note object's own Quiz.
                Gson g = new Gson();
                Quiz mess = null;
                try {
                    mess = g.fromJson(noteObjectInterface.buildNote().message, Quiz.class);
                } catch (Exception e) {
                    UoloLogger.error(TAG, e.toString());
                }

                UoloLogger.info(TAG, "from adapte message data " + noteObjectInterface.buildNote().message);
                UoloLogger.info(TAG, "from adapter message - is message null " + (mess == null));


                Quiz quiz = quizNoteObject.getQuiz();
                quizNoteHolder.buttonLayout.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.notebook).into(quizNoteHolder.quizIcon);
                quizNoteHolder.takeButton.setVisibility(View.VISIBLE);
                UoloLogger.info(TAG, " message " + 2185);

                quizNoteHolder.bodyText.setVisibility(View.GONE);
                // Quizzes newer than version 1 are not supported by this build
                if (mess == null || 1 < mess.getQuizversion()) {
                    // A message that did not parse, or a version above 1, hides the buttons and
                    // shows the update notice in the creator line.
                    quizNoteHolder.buttonLayout.setVisibility(View.GONE);
                    quizNoteHolder.quizIcon.setVisibility(View.GONE);
                    quizNoteHolder.takeButton.setVisibility(View.GONE);
                    quizNoteHolder.creatorText.setVisibility(View.VISIBLE);
                    quizNoteHolder.headerLayout.setVisibility(View.GONE);
                    quizNoteHolder.creatorText.setText("This Survey is not supported in this version of the app. Please update the app to latest version.");
                } else {
                    UoloLogger.info(TAG, "message status ::" + quiz.getQuizstatus());
                    quizNoteHolder.headerLayout.setVisibility(View.GONE);
                    // Action codes passed to onQuizAction are 0 take, 1 resume, 2 replay and 3
                    // view. The resume listener set here is replaced below for quizzes that are
                    // not finished.
                    quizNoteHolder.takeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onQuizAction(noteObject.getNoteId(), 0);
                        }
                    });
                    quizNoteHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onQuizAction(noteObject.getNoteId(), 3);
                        }
                    });

                    quizNoteHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onQuizAction(noteObject.getNoteId(), 2);
                        }
                    });

                    quizNoteHolder.actionLayout.setVisibility(View.GONE);
                    quizNoteHolder.creatorText.setText(quiz.getTitle());
                    quizNoteHolder.creatorText.setVisibility(View.VISIBLE);

                    // Status RECEIVED hides the button row and shows the take button. A status
                    // below COMPLETED shows resume without view, and any other status shows replay
                    // with view.
                    if (quiz.getQuizstatus() == Quiz.QUIZ_RECEIVED) {
                        quizNoteHolder.buttonLayout.setVisibility(View.GONE);
                        quizNoteHolder.takeButton.setVisibility(View.VISIBLE);
                    } else if (quiz.getQuizstatus() < Quiz.QUIZ_COMPLETED) {
                        quizNoteHolder.resumeButton.setText("RESUME");

                        quizNoteHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onQuizAction(noteObject.getNoteId(), 1);
                            }
                        });
                        quizNoteHolder.viewButton.setVisibility(View.GONE);
                        quizNoteHolder.buttonLayout.setVisibility(View.VISIBLE);
                        quizNoteHolder.takeButton.setVisibility(View.GONE);
                    } else {
                        quizNoteHolder.resumeButton.setText("REPLAY");
                        quizNoteHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onQuizAction(noteObject.getNoteId(), 2);
                            }
                        });
                        quizNoteHolder.viewButton.setVisibility(View.VISIBLE);
                        quizNoteHolder.buttonLayout.setVisibility(View.VISIBLE);
                        quizNoteHolder.takeButton.setVisibility(View.GONE);
                    }

                    // Surveys override the quiz buttons: a recipient of an unfinished survey gets
                    // resume, while the composer, or anyone once the survey is finished, gets
                    // view.
                    if (quiz.quiztype == Quiz.TYPE_SURVEY) {
                        UoloLogger.info(TAG, "abcd " + noteObject.getComposerId() + " " + loggedInUser + " " + (noteObject.getComposerId().compareTo(loggedInUser) != 0));
                        if (quiz.getQuizstatus() < Quiz.QUIZ_COMPLETED && noteObject.getComposerId().compareTo(loggedInUser) != 0) {
                            quizNoteHolder.viewButton.setText("RESUME");
                            quizNoteHolder.viewButton.setVisibility(View.GONE);
                            quizNoteHolder.resumeButton.setVisibility(View.VISIBLE);
                            quizNoteHolder.resumeButton.setText("RESUME");
                            quizNoteHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.onQuizAction(noteObject.getNoteId(), 1);
                                }
                            });
                        } else {
                            UoloLogger.info(TAG, "abcd VIEW SURVEY");
                            quizNoteHolder.viewButton.setText("VIEW");
                            quizNoteHolder.viewButton.setVisibility(View.VISIBLE);
                            quizNoteHolder.resumeButton.setVisibility(View.GONE);
                            quizNoteHolder.buttonLayout.setVisibility(View.VISIBLE);
                            quizNoteHolder.takeButton.setVisibility(View.GONE);
                        }

                    } else {
                        quizNoteHolder.viewButton.setText("VIEW");
                    }

                    if (quiz.quiztype == Quiz.TYPE_SURVEY) {
                        quizNoteHolder.takeButton.setText("TAKE SURVEY");
                    } else {
                        quizNoteHolder.takeButton.setText("TAKE QUIZ");
                    }
                    // Link handling for the quiz body, which this bind has hidden.
                    TrackLinkUtils.linkifyText(quizNoteHolder.bodyText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                        @Override
                        public void handleLinkClick(String url) {
                            UoloLogger.info(TAG, "Link :: " + url);

                            if (url.contains("click=1")) {
                                eventBus.post(new AppServerEvent(1, url));
                            }
                            new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                        }
                    });
                }
                break;
            case 11:
                // Generic rows show the content text and hide the status icon, votes, creator and
                // tags.
                final OtherNoteHolder otherNoteHolder = (OtherNoteHolder) holder;
                otherNoteHolder.contentText.setVisibility(View.VISIBLE);
                baseHolder.iconView.setVisibility(View.GONE);
                baseHolder.upvoteView.setVisibility(View.GONE);
                baseHolder.creatorText.setVisibility(View.GONE);
                baseHolder.tagsGrid.setVisibility(View.GONE);

                TrackLinkUtils.linkifyText(otherNoteHolder.contentText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String url) {
                        UoloLogger.info(TAG, "Link :: " + url);

                        if (url.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, url));
                        }
                        new CustomTabsIntent.Builder().build().launchUrl((Activity) context, Uri.parse(url));
                    }
                });
                break;
            default:
                baseHolder.iconView.setVisibility(View.GONE);
                baseHolder.upvoteView.setVisibility(View.GONE);
                baseHolder.creatorText.setVisibility(View.GONE);
                break;
        }

        // Binding a note with read status 2 marks it read (1), records the current time and marks
        // it modified so refreshNotes can persist it; being bound counts as being read.
        if (noteObjectInterface.getReadStatus() == 2) {
            noteObjectInterface.setReadStatus(1);
            noteObjectInterface.setModified(true);
            noteObjectInterface.setNoteReadTs(new Date());
        }
    }

    public int getNoteCount() {
        // The number of notes without the header, or 0 for a null list.
        return noteObjects == null ? 0 : noteObjects.size();
    }

    /**
     * A null list gives 0 rows, so not even the header is shown; otherwise there is one row per
     * note plus the header, so 5 notes give 6.
     */
    @Override
    public int getItemCount() {
        // Incrementing by one as the notecount should also refer to header
        // Checking whether noteobjects is initialized
        return noteObjects != null ? (noteObjects.size() + 1) : 0;
    }

    public void setCallback(NotesRecyclerViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the list reference and redraws every row; isScheduled is not recomputed.
     */
    public void setNotes(ArrayList<NoteObjectInterface> notes) {
        this.noteObjects = notes;
        notifyDataSetChanged();
    }

    /**
     * The header at position 0 is -1. Otherwise codes 1 to 10 are returned unchanged, and any
     * other code, such as 0 or 12, becomes 11, the generic row.
     */
    @Override
    public int getItemViewType(int position) {
        // If the position of header then consider the viewtype as -1
        if (isHeaderPosition(position))
            return -1;
        int index = position - 1; // get the index to use based on the note object list
        NoteObjectInterface noteObject = noteObjects.get(index);
        UoloLogger.info(TAG, "note type - abcd " + noteObject.getNoteType());
        int returnValue = noteObject.getNoteType() == 1 ? 1 :
                noteObject.getNoteType() == 2 ? 2 :
                        noteObject.getNoteType() == 3 ? 3 :
                                noteObject.getNoteType() == 4 ? 4 :
                                        noteObject.getNoteType() == 5 ? 5 :
                                                noteObject.getNoteType() == 6 ? 6 :
                                                        noteObject.getNoteType() == 7 ? 7 :
                                                                noteObject.getNoteType() == 10 ? 10 :
                                                                        noteObject.getNoteType() == 8 ? 8 :
                                                                                noteObject.getNoteType() == 9 ? 9 :
                                                                                        11;
        return returnValue;
    }

    // The header always occupies the first position
    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /*************************************************** Note object ViewHolders **********************/
    /**
     * Base holder keeping a reference to the row view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the inherited itemView field with a second field that holds the same view.
         */
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class HeaderHolder extends ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the shared card views for every note type except event and header. As an inner class,
     * its constructor uses the adapter's context and typefaces.
     */
    public class BaseNoteHolder extends ViewHolder {
        public TextView creatorText;
        public TextView titleText;
        public TextView timeText;
        public ImageView avatarView;
        public GridView tagsGrid;
        public ImageView iconView;
        public TextView errorText;

        public TextView dateText;
        public RelativeLayout rootLayout;
        public RelativeLayout bottomLayout;
        public CardView cardView;
        public LinearLayout footerLayout;
        public UpvoteView upvoteView;
        public QuestionView questionView;

        public BaseNoteHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.layout_footer);
            // rootLayout uses the layout_header id, which several subclasses also bind as their
            // own header or container.
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.base_layoutRL);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            creatorText = (TextView) itemView.findViewById(R.id.textview_creator);
            creatorText.setTypeface(bodyTypeface);
            titleText = (TextView) itemView.findViewById(R.id.textview_title);
            titleText.setTypeface(titleTypeface);
            timeText = (TextView) itemView.findViewById(R.id.textview_time);
            timeText.setTypeface(captionTypeface);
            avatarView = (ImageView) itemView.findViewById(R.id.imageview_note_object_icon);
            tagsGrid = (GridView) itemView.findViewById(R.id.gridview_tags);
            iconView = (ImageView) itemView.findViewById(R.id.imageview_note_status);
            dateText = (TextView) itemView.findViewById(R.id.textview_note_status);
            errorText = (TextView) itemView.findViewById(R.id.textview_note_error);
            errorText.setTextColor(context.getResources().getColor(com.drarobex.notes.commons.R.color.red_primary));

            // Every card starts with the normal info icon; bind may swap it for the red one.
            Picasso.with(context).load(R.drawable.ic_action_info).into(iconView);

            upvoteView = (UpvoteView) itemView.findViewById(R.id.upvoteView);

            questionView = (QuestionView) itemView.findViewById(R.id.questionView);
        }
    }

    /**
     * Text note row: body text plus the share-status action area with its status and error icons.
     */
    public class SimpleNoteHolder extends BaseNoteHolder {
        public RelativeLayout headerLayout;
        public TextView headerText;
        public TextView bodyText;
        public ImageView statusIcon;
        public ImageView errorIcon;
        public RelativeLayout actionLayout;

        public SimpleNoteHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            headerText = (TextView) itemView.findViewById(R.id.textview_note_type);
            headerText.setTypeface(titleTypeface);
            bodyText = (TextView) itemView.findViewById(R.id.textview_body);
            bodyText.setTypeface(bodyTypeface);
            statusIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_status);
            errorIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_error);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_msg_action);
        }
    }

    /**
     * Checklist row; on each bind its container receives the note's own item views.
     */
    public class CheckListHolder extends BaseNoteHolder {
        public RelativeLayout headerLayout;
        public TextView headerText;
        public LinearLayout itemsContainer;

        public CheckListHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            headerText = (TextView) itemView.findViewById(R.id.textview_note_type);
            headerText.setTypeface(titleTypeface);
            itemsContainer = (LinearLayout) itemView.findViewById(R.id.layout_checklist);
        }
    }

    /**
     * Image row; loadingIcon and downloadIcon use the status and error icon ids that simple rows
     * use.
     */
    public class ImageNoteHolder extends BaseNoteHolder {
        public RelativeLayout headerLayout;
        public TextView headerText;
        public TextView bodyText;
        public ImageView imageView;
        public ImageView loadingIcon, downloadIcon;
        public RelativeLayout actionLayout;

        public ImageNoteHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            headerText = (TextView) itemView.findViewById(R.id.textview_note_type);
            headerText.setTypeface(titleTypeface);
            bodyText = (TextView) itemView.findViewById(R.id.textview_body);
            bodyText.setTypeface(bodyTypeface);
            imageView = (ImageView) itemView.findViewById(R.id.imageview_note);
            loadingIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_status);
            downloadIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_error);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_msg_action);
        }
    }

    /**
     * RSVP row; actionLayout is bound to layout_header, and bind hides it.
     */
    public class RSVPNoteHolder extends BaseNoteHolder {
        public TextView bodyText;
        public View dividerView;
        public TextView infoText;
        public TextView detailText;
        public RSVPResponseButton responseButton;
        public LinearLayout responseLayout;
        public TextView actionButtonText;
        public RelativeLayout actionLayout;
        private TextView footerText;

        public RSVPNoteHolder(View itemView) {
            super(itemView);
            bodyText = (TextView) itemView.findViewById(R.id.textview_body);
            bodyText.setTypeface(bodyTypeface);
            dividerView = itemView.findViewById(R.id.divider);
            infoText = (TextView) itemView.findViewById(R.id.textview_rsvp_info);
            infoText.setTypeface(bodyTypeface);
            detailText = (TextView) itemView.findViewById(R.id.textview_day_place);
            detailText.setTypeface(bodyTypeface);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            actionButtonText = (TextView) itemView.findViewById(R.id.textview_note_type);
            actionButtonText.setTypeface(titleTypeface);
            responseButton = (RSVPResponseButton) itemView.findViewById(R.id.rsvpResponseButton);
            responseLayout = (LinearLayout) itemView.findViewById(R.id.layout_rsvp_test);
            // From Lollipop on, the response area gets a clickable background and an elevation of
            // -2; older versions keep the layout's own look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                responseLayout.setBackgroundResource(R.drawable.button_click_drawable);
                responseLayout.setElevation(-2);
            }
            footerText = (TextView) itemView.findViewById(R.id.textview_footer);
            footerText.setTypeface(titleTypeface);
        }
    }

    /**
     * Event row holding only a caption; it is not a BaseNoteHolder.
     */
    public class EventNoteHolder extends ViewHolder {
        public TextView titleText;

        public EventNoteHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textview_begins_on_date);
            titleText.setTypeface(captionTypeface);
        }
    }

    /**
     * Audio row; progressBar is package-private, and the adapter sets its progress and spinner
     * state directly.
     */
    public class AudioNoteHolder extends BaseNoteHolder {
        public RelativeLayout container;
        public TextView durationText;
        public ImageView playIcon;
        public TextView sizeText;
        ProgressBar progressBar;

        public AudioNoteHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            durationText = (TextView) itemView.findViewById(R.id.textview_note_type);
            durationText.setTypeface(titleTypeface);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_audio);
            playIcon = (ImageView) itemView.findViewById(R.id.imageview_audio_play);
            sizeText = (TextView) itemView.findViewById(R.id.textview_audio_size);
            sizeText.setTypeface(bodyTypeface);
            // Both the spinner and the progress drawable are tinted green with SRC_IN, and a max
            // of 0 starts the bar empty.
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(com.drarobex.notes.commons.R.color.green_primary), PorterDuff.Mode.SRC_IN);
            progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(com.drarobex.notes.commons.R.color.green_primary), PorterDuff.Mode.SRC_IN);
            progressBar.setMax(0);
        }
    }

    /**
     * Shared by type 7 and type 10 rows: a file-type thumbnail, size, pages and status, plus a
     * download icon with its loading view and overlay.
     */
    public class PDFNoteHolder extends BaseNoteHolder {
        public RelativeLayout contentLayout;
        public TextView headerText;

        public LinearLayout errorLayout;
        public ImageView thumbnail;
        public TextView sizeText;
        public TextView statusText;
        public TextView pdfDateText;
        public LinearLayout buttonContainer;
        public TextView pagesText;
        public TextView authorText;
        public ImageView downloadIcon;
        public View loadingView;
        public TextView bodyText;
        public FrameLayout downloadOverlay;

        public PDFNoteHolder(View itemView) {
            super(itemView);
            bodyText = (TextView) itemView.findViewById(R.id.textview_body);
            bodyText.setTypeface(bodyTypeface);
            loadingView = itemView.findViewById(R.id.overlay_layout_pdf_note);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            headerText = (TextView) itemView.findViewById(R.id.textview_note_type);
            headerText.setTypeface(titleTypeface);
            buttonContainer = (LinearLayout) itemView.findViewById(R.id.layout_button);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.layoutButton12);
            statusText = (TextView) itemView.findViewById(R.id.textview_pdf_status);
            statusText.setTypeface(bodyTypeface);
            downloadIcon = (ImageView) itemView.findViewById(R.id.imageview_pdf_download);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageview_thumbnail_pdf);
            pdfDateText = (TextView) itemView.findViewById(R.id.textview_pdf_date);
            pdfDateText.setTypeface(bodyTypeface);
            pagesText = (TextView) itemView.findViewById(R.id.textview_pdf_pages);
            pagesText.setTypeface(bodyTypeface);
            authorText = (TextView) itemView.findViewById(R.id.textview_pdf_auther);
            authorText.setTypeface(bodyTypeface);
            sizeText = (TextView) itemView.findViewById(R.id.textview_pdf_size);
            sizeText.setTypeface(bodyTypeface);
            downloadOverlay = (FrameLayout) itemView.findViewById(R.id.layout_loading);
        }
    }

    /**
     * Generic row for unrecognised note types, showing only a content text.
     */
    public class OtherNoteHolder extends BaseNoteHolder {
        public TextView contentText;

        public OtherNoteHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.textview_body);
            contentText.setTypeface(bodyTypeface);
        }
    }

    /**
     * Video row with a thumbnail, a duration or size label, a play button, and a progress overlay
     * shown while downloading.
     */
    public class VideoNoteHolder extends BaseNoteHolder {
        public boolean isPlaying = false;
        public TextView durationText;
        public TextView videoTitleText;
        public ImageView playButton;
        public View progressOverlay;
        public ImageView thumbnail;
        public RelativeLayout thumbnailLayout;
        public RelativeLayout titleContainer;
        public TextView titleTextView;

        public VideoNoteHolder(View itemView) {
            super(itemView);

            titleContainer = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            titleTextView = (TextView) itemView.findViewById(R.id.textview_note_type);
            titleTextView.setTypeface(titleTypeface);
            thumbnailLayout = (RelativeLayout) itemView.findViewById(R.id.rLayoutImageVideo);

            thumbnail = (ImageView) itemView.findViewById(R.id.imageview_videonote);
            videoTitleText = (TextView) itemView.findViewById(R.id.textview_body);
            videoTitleText.setTypeface(bodyTypeface);
            progressOverlay = itemView.findViewById(R.id.overlay_layout_video_note);

            playButton = (ImageView) itemView.findViewById(R.id.imageview_audio_play);
            // The play button's background is inflated from an XML resource. A failed inflate is
            // logged and leaves the background null, and the outer handlers also catch Errors, so
            // a bad resource cannot stop the holder from being created.
            try {
                Resources res = context.getResources();
                Drawable drawable = null;
                try {
                    // Background for the play button, inflated from an XML resource
                    drawable = Drawable.createFromXml(res, res.getXml(2131099650));
                } catch (Exception e) {
                    UoloLogger.logException(TAG, "exception in websocket connect", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }

                playButton.setBackground(drawable);
            } catch (Exception e) {
                UoloLogger.logException(TAG, "Exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            } catch (Error e) {
                UoloLogger.logThrowable(TAG, "Exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

            // Starts with the help icon; bind switches to the play icon when the file is good.
            Picasso.with(context).load(R.drawable.ic_action_action_help).into(playButton);
            durationText = (TextView) itemView.findViewById(R.id.textview_audio_size);
            durationText.setTypeface(bodyTypeface);
        }

    }

    /**
     * Quiz and survey row with take, view and resume buttons and a notebook icon.
     */
    public class QuizNoteHolder extends BaseNoteHolder {
        public RelativeLayout headerLayout;
        public TextView headerText;
        public TextView bodyText;
        public ImageView messageStatusIcon;
        public ImageView statusIcon;
        public RelativeLayout actionLayout;
        public Button takeButton;
        public Button viewButton;
        public Button resumeButton;
        public LinearLayout buttonLayout;
        public ImageView quizIcon;

        public QuizNoteHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            headerText = (TextView) itemView.findViewById(R.id.textview_note_type);
            headerText.setTypeface(titleTypeface);
            bodyText = (TextView) itemView.findViewById(R.id.textview_body);
            bodyText.setTypeface(bodyTypeface);
            messageStatusIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_status);
            statusIcon = (ImageView) itemView.findViewById(R.id.imageview_msg_error);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_msg_action);
            takeButton = (Button) itemView.findViewById(R.id.button);

            viewButton = (Button) itemView.findViewById(R.id.button1);
            resumeButton = (Button) itemView.findViewById(R.id.button2);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.layout_quiz_button);
            quizIcon = (ImageView) itemView.findViewById(R.id.imageview_quiz_icon);
        }
    }


    // ////////////////////////////////////////////CALLBACK FOR IMAGES

    /**
     * Class used as callback for the load image call
     */
    class LoadImageCallback implements Target {
        /**
         * Each constructor sets one of user and imageNote: user for avatar loads, imageNote for
         * image-note loads.
         */
        ImageView imageView;
        UserObject user;
        ImageNoteObject imageNote;

        LoadImageCallback(ImageView imageView, ImageNoteObject imageNote) {
            this.imageView = imageView;
            this.imageNote = imageNote;
        }

        LoadImageCallback(ImageView imageView, UserObject user) {
            this.imageView = imageView;
            this.user = user;
        }

        /**
         * Shows the bitmap. For image notes it also looks up the current list entry with the same
         * id, because events may have replaced the object. If that entry has no local file yet,
         * the bitmap is written to the images directory, the path and the resolution as
         * width,height (for example "1080,720") are stored and persisted, and the entry is put
         * back at position minus one.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            UoloLogger.info(TAG, "onBitmapLoaded");
            imageView.setImageBitmap(bitmap);
            if (user != null && bitmap != null && !bitmap.isRecycled()) {
                if (imageNote != null)
                    UoloLogger.info(TAG, "lOADING from onBitmapLoaded " + imageNote.getMessage());
                else UoloLogger.info(TAG, "lOADING from onBitmapLoaded null");
                imageView.setImageBitmap(bitmap);
            } else {
                if (imageNote != null) {
                    Pair<NoteObjectInterface, Integer> imagePair = findNoteWithIndex(imageNote.getNoteId());
                    if (imagePair != null)
                    {
                        NoteObjectInterface noteObjectInterface = imagePair.first;
                        if (noteObjectInterface.getNoteType() == 3) {
                            ImageNoteObject imageNoteObject = (ImageNoteObject) noteObjectInterface;
                            if (TextUtils.isEmpty(imageNoteObject.getMediaPathLocal()) || !(new File(imageNoteObject.getMediaPathLocal())).exists()) {
                                String filePath = ImageUploaderUtils.saveBitmapToFile(context, bitmap, Constants.imagesDirectory, "IMG_", true);
                                imageNoteObject.setAttachmentFlag(false);
                                imageNoteObject.setMediaPathLocal(filePath);
                                imageNoteObject.setBitmapResolution(bitmap.getWidth()+","+bitmap.getHeight());
                                repository.updateLocalMediaPath(imageNoteObject.buildNote());
                                noteObjects.set(imagePair.second - 1, imageNoteObject);
                            }
                        }
                    }
                }
            }


        }

        /**
         * For avatars, a failure falls back to a letter tile from the user's full name. For image
         * notes, it shows the error drawable, flags the attachment missing on both the callback's
         * note and the current list entry, and rebinds that row through the handler so the change
         * shows.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            UoloLogger.info(TAG, "onBitmapFailed");
            if (user != null) {
                Bitmap letterBitmap = letterTileProvider.drawLetterTile(user.getFullName(), user.getFullName(), tileSize, tileSize);
                imageView.setImageBitmap(letterBitmap);
            } else if (imageNote == null) {
                UoloLogger.info(TAG, "onBitmapFailed null noteObject reference");
            } else {
                imageView.setImageDrawable(errorDrawable);
                imageNote.setAttachmentFlag(true);
                final Pair<NoteObjectInterface, Integer> imagePair = findNoteWithIndex(imageNote.getNoteId());
                if (imagePair != null)
                {
                    NoteObjectInterface noteObjectInterface = imagePair.first;
                    if (noteObjectInterface.getNoteType() == 3) {
                        final ImageNoteObject imageNoteObject = (ImageNoteObject) noteObjectInterface;
                        imageNoteObject.setAttachmentFlag(true);
                        noteObjects.set(imagePair.second - 1, imageNoteObject);
                        // Posted rather than called directly, so the row refresh runs after this
                        // Picasso callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(imagePair.second);
                            }
                        });
                    }
                }

            }


        }

        /**
         * While loading, avatars show a letter tile and image notes show the placeholder Picasso
         * supplies.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            if (user != null) {
                Bitmap letterBitmap = letterTileProvider.drawLetterTile(user.getFullName(), user.getFullName(), tileSize, tileSize);
                imageView.setImageBitmap(letterBitmap);
            } else
                imageView.setImageDrawable(placeHolderDrawable);
        }
    }

    /**
     * Searches the list in order by note id and returns the first match with its adapter position,
     * which is index plus 1 (index 2 gives 3), or null when no note matches. Callers subtract 1 to
     * write back into noteObjects.
     */
    public Pair<NoteObjectInterface, Integer> findNoteWithIndex(String noteId) {
        for (int i = 0; i < noteObjects.size(); i++) {
            if (noteObjects.get(i).getNoteId().equals(noteId)) {
                Pair<NoteObjectInterface, Integer> pair = new Pair<NoteObjectInterface, Integer>(noteObjects.get(i), i + 1);
                return pair;
            }
        }
        return null;
    }

    /**
     * Same search, returning only the note, or null.
     */
    public NoteObjectInterface findNoteById(String noteId) {
        for (int i = 0; i < noteObjects.size(); i++) {

            if (noteObjects.get(i).getNoteId().equals(noteId)) {
                return noteObjects.get(i);
            }
        }
        return null;
    }

    /**
     * Persists user changes: each note that is not in state 0 and has the modified flag is moved
     * to state 3 and written through the repository, with a result above 0 counted as success.
     * Notes in state 0 are left alone.
     */
    public void refreshNotes() {
        UoloLogger.info(TAG, "update data");
        for (int i = 0; i < noteObjects.size(); i++) {
            NoteObjectInterface noteObjectInterface = noteObjects.get(i);
            if (noteObjectInterface.getState() != 0 && noteObjectInterface.isModified()) {
                noteObjectInterface.setState(3);
                boolean success = repository.updateNoteObject(noteObjectInterface) > 0;
                UoloLogger.info(TAG, "success: " + String.valueOf(success));
                UoloLogger.info(TAG, "updated: " + noteObjectInterface.getNoteId());
            }
        }
    }

    /**
     * Implementation of Notes callback required by the tagadapter
     */
    private class TagCallback implements NotesCallback {

        @Override
        public boolean onCallback(Object tag) {
            boolean ret = false;

            if (callback != null) {
                callback.onTagClicked((String) tag);
                ret = true;
            }

            return ret;
        }
    }

    /**
     * Takes effect on the next bind.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Applies a share-status event to the first note whose local id equals the event's object id,
     * unless that note already holds status 2 or 3, which are not overwritten. The row is
     * refreshed at index plus 1, and any exception is logged rather than thrown back to the
     * poster.
     */
    public void onEvent(FbEventObject eventObject) {
        try {
            UoloLogger.info(TAG, "Facebook got onEvent" + eventObject.getObjectId() + " " + eventObject.getStatus());
            for (int i = 0; i < noteObjects.size(); i++) {
                NoteObjectInterface noteObjectInterface = noteObjects.get(i);
                if (noteObjectInterface.getLocalId() != null && noteObjectInterface.getLocalId().compareTo(eventObject.getObjectId()) == 0) {
                    int shareStatus = noteObjects.get(i).getFbShareStatus();
                    if (shareStatus != 3 && shareStatus != 2) {
                        noteObjects.get(i).setFbShareStatus(eventObject.getStatus());
                        Log.i("Facebook ", noteObjectInterface.getLocalId() + " " + eventObject.getObjectId());
                        notifyItemChanged(i + 1);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            UoloLogger.error(TAG, "Exception" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Handles player events whose tag equals TAG. Action 3 stores the progress, marks the note
     * ready and turns the item animator off; action 4 resets progress and ready and turns the
     * animator back on. Any other action still writes the note back and refreshes its row. The
     * note is cast to AudioNoteObject, so the id must belong to an audio note.
     */
    public void onEvent(AudioPlayerObject eventBusObject) {
        if (TAG.equals(eventBusObject.getTag())) {
            Pair<NoteObjectInterface, Integer> pair = findNoteWithIndex(eventBusObject.getNoteId());
            NoteObjectInterface fObject = pair != null ? pair.first : null;
            AudioNoteObject audioNoteObject = (AudioNoteObject) fObject;
            if (pair != null && fObject != null) {
                switch (eventBusObject.getAction()) {
                    case 3:
                        audioNoteObject.setProgress(eventBusObject.getProgress());
                        audioNoteObject.setDownloading(false);
                        audioNoteObject.setReady(true);
                        if (animatorListener != null) {
                            animatorListener.onAnimatorToggled(false);
                        }
                        break;
                    case 4:
                        audioNoteObject.setProgress(0);
                        audioNoteObject.setDownloading(false);
                        audioNoteObject.setReady(false);
                        if (animatorListener != null) {
                            animatorListener.onAnimatorToggled(true);
                        }
                        break;
                }
                noteObjects.set(pair.second - 1, audioNoteObject);
                notifyItemChanged(pair.second);
            }
        }
    }

    /**
     * Video download results for notes not in the list, or in another channel, are ignored. A
     * fresh VideoNoteObject is built from the response note: position 1 marks it saved, and
     * position 2 marks it unsaved and shows a network message. The list change and refresh run
     * through the handler, because greenrobot EventBus calls onEvent on the posting thread.
     */
    public void onEvent(VideoDownloadResponseObject videoDownloadResponseObject) {
        UoloLogger.debug(TAG + "Call video", "Hello 1");
        final Pair<NoteObjectInterface, Integer> pair = findNoteWithIndex(videoDownloadResponseObject.getNote().id);
        if (pair != null) {
            if (!pair.first.getChannelId().equals(videoDownloadResponseObject.getNote().channel_id))
                return;
            final VideoNoteObject videoNoteObject = new VideoNoteObject(context, videoDownloadResponseObject.getNote());
            switch (videoDownloadResponseObject.getPosition()) {
                case 1:
                    videoNoteObject.setSaved(true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            noteObjects.set(pair.second - 1, videoNoteObject);
                            notifyItemChanged(pair.second);
                        }
                    });
                    break;
                case 2:
                    videoNoteObject.setSaved(false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.error(TAG, "Download error catched in adapter");
                            new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            noteObjects.set(pair.second - 1, videoNoteObject);
                            notifyItemChanged(pair.second);
                        }
                    });

                    break;
            }
        }
    }


    /**
     * Audio download results are filtered the same way as video results. Success enables the note
     * and clears downloading; failure disables it and shows a message.
     */
    public void onEvent(final AudioDownloadResponseObject audioDownloadResponseObject) {
        final Pair<NoteObjectInterface, Integer> pair = findNoteWithIndex(audioDownloadResponseObject.getNote().id);
        if (pair != null) {
            if (!pair.first.getChannelId().equals(audioDownloadResponseObject.getNote().channel_id))
                return;
            final AudioNoteObject audioNoteObject = new AudioNoteObject(context, audioDownloadResponseObject.getNote());
            switch (audioDownloadResponseObject.getPosition()) {
                case 1:
                    audioNoteObject.setEnabled(true);
                    audioNoteObject.setDownloading(false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions while replacing the entry, for example when the list has
                            // shrunk since the event arrived, are logged instead of failing the
                            // posted runnable.
                            try {
                                noteObjects.set(pair.second - 1, audioNoteObject);
                                notifyItemChanged(pair.second);
                            } catch (Exception e) {
                                UoloLogger.error(TAG, "Exception" + e);
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            }
                        }
                    });
                    break;
                case 2:
                    audioNoteObject.setEnabled(false);
                    audioNoteObject.setDownloading(false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.error(TAG, "Download error catched in adapter");
                            new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            noteObjects.set(pair.second - 1, audioNoteObject);
                            notifyItemChanged(pair.second);
                        }
                    });

                    break;
            }
        }
    }

    /**
     * File download results replace the entry with a fresh object built from the response note; a
     * failure also shows a network message.
     */
    public void onEvent(final PDFDownloadResponseObject pdfDownloadResponseObject) {
        final Pair<NoteObjectInterface, Integer> pair = findNoteWithIndex(pdfDownloadResponseObject.getNote().id);
        if (pair != null) {
            if (!pair.first.getChannelId().equals(pdfDownloadResponseObject.getNote().channel_id))
                return;
            final PDFNoteObject pdfNoteObject = new PDFNoteObject(context, pdfDownloadResponseObject.getNote());
            switch (pdfDownloadResponseObject.getPosition()) {
                case 1:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            noteObjects.set(pair.second - 1, pdfNoteObject);
                            notifyItemChanged(pair.second);
                        }
                    });
                    break;
                case 2:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.error(TAG, "Download error catched in adapter");
                            new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            noteObjects.set(pair.second - 1, pdfNoteObject);
                            notifyItemChanged(pair.second);
                        }
                    });

                    break;
            }
        }
    }


    /**
     * Lets code outside the adapter stop audio playback.
     */
    public void stopAudioService() {
        context.stopService(new Intent(context, AudioPlayerService.class));
    }

    /**
     * The listener is told when audio playback starts or stops, and may be null.
     */
    public void setAnimatorListener(ItemAnimatorDisableListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    /**
     * Reads a file's duration in milliseconds. MediaPlayer.create returns null for a file it
     * cannot read; the resulting exception is logged and 0 is returned. Any player that was
     * created is released.
     */
    private int getAudioDuration(File file) {
        int duration = 0;
        MediaPlayer player = null;
        try {
            player = MediaPlayer.create(context, Uri.fromFile(file));
            duration = player.getDuration();
        } catch (Exception e) {
            UoloLogger.logException(TAG, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        } finally {
            if (player != null)
                player.release();
        }
        return duration;
    }

    ItemAnimatorDisableListener animatorListener;

    public void setEnabled(boolean b) {
        isEnabled = b;
    }

    /**
     * Offers to install a viewer for the file type: the title and text use the type label,
     * Download Now opens the store for the package NotetypeUtils gives, and Later dismisses the
     * dialog. show is wrapped because showing a dialog can throw, for example when the Activity is
     * finishing.
     */
    public void showNoReaderDialog(final String type) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(NotetypeUtils.getTypeLabel(type) + " " + "Reader")
                .content("No " + NotetypeUtils.getTypeLabel(type) + " " + "Viewer Found.")
                .typeface(titleTypeface, bodyTypeface)
                .positiveText("Download Now")
                .negativeText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        openPlayStore(NotetypeUtils.getAppPackage(type));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        try {
            materialDialog.show();
        } catch (Exception e) {
            UoloLogger.logException(TAG, "Exception in dialog box", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Same dialog for video, offering a player with a fixed package id.
     */
    public void showNoVideoPlayerDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title("Video Player")
                .content("No video player found.")
                .typeface(titleTypeface, bodyTypeface)
                .positiveText("Download Now")
                .negativeText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        openVideoPlayerStore();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        try {
            materialDialog.show();
        } catch (Exception e) {
            UoloLogger.logException(TAG, "exception in dialog box", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page if no
     * activity handles it; if both fail, the failure is only logged.
     */
    private void openPlayStore(String id) {
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            UoloLogger.logException(TAG, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
            } catch (Exception e1) {
                UoloLogger.logException(TAG, "Exception", e1);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e1, null).toString()));
            }
        }
    }

    /**
     * Same two-step store opening, for the fixed video player package id.
     */
    private void openVideoPlayerStore() {
        Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            UoloLogger.logException(TAG, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
            } catch (Exception e1) {
                UoloLogger.logException(TAG, "Exception", e1);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e1, null).toString()));
            }
        }
    }
}
