/*
 * Binds note objects into RecyclerView cards, choosing one holder layout for each note type from
 * the number the note reports. bindHolder first fills the parts every card shares: title, message,
 * relative time, sent and read status, and the recipient avatar. A per-type branch then loads
 * images through Picasso, requests audio and file downloads from MediaDownloaderService, and
 * starts AudioPlayerService for playback. Results come back as EventBus events; the onEvent
 * methods find the note by id, replace it in the list and call notifyItemChanged. The caller
 * passes an Activity, calls setItems before display, calls updateData to persist read marks, and
 * calls release to leave the bus.
 */
package com.drarobex.notes.noteobject;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.device.yearclass.YearClass;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.AppServerEvent;
import com.drarobex.notes.communication.MediaDownloaderEvent;
import com.drarobex.notes.services.AudioPlayerService;
import com.drarobex.notes.services.MediaDownloaderService;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TrackLinkUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CheckListItemTV;
import com.drarobex.notes.views.RSVPResponseButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The type Individual note object recycler adapter.
 */
public class IndividualNoteObjectRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * The Selected card color.
     */
    private int selectedCardColor = -1;
    /**
     * The Card color.
     */
    private int cardColor = -1;
    /**
     * The Image width.
     */
    int imageWidth, imageHeight, screenWidth;
    /**
     * The Thumbnail size.
     */
    int thumbnailSize;
    /**
     * The Items.
     */
    private ArrayList<NoteObjectInterface> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The Callback.
     */
    private NotesRecyclerViewCallback callback;
    /**
     * The Current user id.
     */
    private String currentUserId;
    /**
     * Loaded once in initialize: mainTypeface is used for most card text, and smallTypeface for
     * captions, footers and the no-reader dialog.
     */
    private Typeface smallTypeface, mainTypeface;
    private Drawable sentDrawable, readDrawable, placeholderDrawable, errorDrawable, sendingDrawable;
    /**
     * The Handler.
     */
    Handler handler;
    private boolean isEnabled = false;
    /**
     * Only the four-argument constructor sets this. When true, each received note shows the avatar
     * and name of the recipient it was sent to.
     */
    private boolean showRecipients = false;
    /**
     * Searched by user id for every received note. It stays null with the two-argument constructor
     * and is read only while showRecipients is true.
     */
    private List<User> recipients = null;

    private int tileWidth = 48;
    private int tileSize = 48;
    private int defaultMargin, defaultPadding;
    /**
     * Created only by the constructor that can turn showRecipients on. It draws initials tiles for
     * recipients whose User object has no cached bitmap yet.
     */
    private LetterTileProvider letterTileProvider;
    /**
     * Optional listener. The player-event handler tells it to turn item animations off while a
     * note plays and back on when playback stops.
     */
    ItemAnimatorDisableListener animatorListener;
    /**
     * Writes notes back to storage: modified notes in updateData and saved image paths in
     * LoadImageCallback.transform.
     */
    private NoteRepository noteRepository;
    /**
     * The default bus. The adapter receives player and download results through it and also posts
     * link reports and download requests on it.
     */
    EventBus eventBus;

    /**
     * Instantiates a new Individual note object recycler adapter.
     *
     * @param context the context
     * @param userId  the user id
     */
    public IndividualNoteObjectRecyclerAdapter(Context context, String userId) {
        // The context must be an Activity, because link clicks, snackbars and dialogs cast it.
        // Registering with the default EventBus is what lets the onEvent methods receive player
        // and download results; the owner calls release() when its screen is destroyed.
        initialize(context, userId);
        this.eventBus = EventBus.getDefault();
        this.eventBus.register(this);
    }

    /**
     * Instantiates a new Individual note object recycler adapter.
     *
     * @param context        the context
     * @param userId         the user id
     * @param showRecipients the show recipients
     * @param userList       the user list
     */
    public IndividualNoteObjectRecyclerAdapter(Context context, String userId, boolean showRecipients, List<User> userList) {
        // Same setup as the two-argument constructor. Only this constructor can turn
        // showRecipients on, so the tile sizes, the letter-tile provider and the recipients list
        // exist whenever the recipient branch of bindHolder runs.
        initialize(context, userId);
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        this.showRecipients = showRecipients;
        this.recipients = userList;

        Resources resources = context.getResources();
        // Both tile dimensions come from resources and replace the 48 defaults. tileWidth is the
        // size passed when a recipient's tile is drawn; tileSize is the size given to the
        // provider.
        tileWidth = resources.getDimensionPixelSize(R.dimen.margin_large);
        tileSize = resources.getDimensionPixelSize(R.dimen.margin_xlarge);

        defaultMargin = resources.getDimensionPixelSize(R.dimen.margin_large);
        defaultPadding = resources.getDimensionPixelSize(R.dimen.margin_large);

        letterTileProvider = new LetterTileProvider(context, tileSize);
    }

    /**
     * Shared by both constructors. It caches the inflater, typefaces, status and placeholder
     * drawables, the image sizes and the main-looper handler. It must run before any holder is
     * created, because holder constructors read the typefaces.
     */
    private void initialize(Context context, String userId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        currentUserId = userId;

        smallTypeface = TypefaceUtils.getTypeface(context, 1);
        mainTypeface = TypefaceUtils.getTypeface(context, 5);

        noteRepository = new NoteRepository(context);

        // Card colour for notes the current user composed. Received notes use cardColor instead,
        // which stays -1; as an ARGB int that is opaque white.
        selectedCardColor = context.getResources().getColor(R.color.lightGreen);
        // The three status icons: a clock while a note is still in state 0, a single tick once it
        // is sent, and a double tick once a read timestamp exists.
        sendingDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clock);
        sentDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_white_24px);
        readDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_all_white_24px);

        // The placeholder shows while an image loads. errorDrawable shows when a load fails or
        // when the note is marked to load only on a tap.
        placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.ic_photo_white_36dp);
        errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_healing_white_24px);

        Resources resources = context.getResources();
        int targetWidth = resources.getDimensionPixelSize(R.dimen.image_note_image_width);
        int targetHeight = resources.getDimensionPixelSize(R.dimen.image_note_image_height);


        // YearClass gives an estimated device year class, which is written to the log.
        int year = YearClass.get(context);

        UoloLogger.info("IndividualNoteRecycler", "year: " + year);

        if (year < 2011) {
            int targetWidth2 = targetWidth / 2;
            int targetHeight2 = targetHeight / 2;
        }

        // thumbnailSize is a third of the maximum image width from DisplayUtils; for example, 720
        // gives 240. It is the smallest box an image card is loaded into.
        screenWidth = DisplayUtils.getMaxImageWidth(context);
        thumbnailSize = screenWidth / 3;

        // A handler on the main looper. Event handlers, Picasso callbacks and delayed download
        // requests post through it, so list writes and view updates run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets animator listener.
     *
     * @param animatorListener the animator listener
     */
    public void setAnimatorListener(ItemAnimatorDisableListener animatorListener) {
        // Optional; it may stay unset. The player-event handler checks it for null before toggling
        // animations.
        this.animatorListener = animatorListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the note's own type number, because getItemViewType returns getNoteType()
        // unchanged.
        return createNoteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that createNoteViewHolder returns extends the inner ViewHolder, so this
        // cast always holds for holders this adapter created.
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Create view holder view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the view holder
     */
    public ViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // The tests run in this order: 3 image, 4 RSVP, 2 checklist, 6 audio, 7 or 10 PDF, 9 quiz,
        // any other value above 9 the generic file card, and everything else (0, 1, 5, 8,
        // negatives) the text card. Type 10 matches the PDF test before the above-9 test is
        // reached, so it never gets the generic card.
        if (viewType == 3) {//IMAGE NOTE
            View view = inflater.inflate(R.layout.card_note_object_image_new, parent, false);
            viewHolder = new ImageNoteHolder(view);
        } else if (viewType == 4) {//RSVP NOTE
            View view = inflater.inflate(R.layout.card_note_object_rsvp, parent, false);
            viewHolder = new RsvpNoteHolder(view);
        } else if (viewType == 2) {//CHECKLIST NOTE
            View view = inflater.inflate(R.layout.card_note_object_checklist, parent, false);
            viewHolder = new CheckListHolder(view);
        } else if (viewType == 6) { //AUDIO_NOTE
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_note_object_audio_new, parent, false);
            viewHolder = new AudioNoteHolder(view);
        } else if (viewType == 7 || viewType == 10) {//PDF NOTES
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_note_object_pdf_new, parent, false);
            viewHolder = new PDFNoteHolder(view);
        } else if (viewType == 9) { //QUIZ NOTE
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_note_object_quiz, parent, false);
            viewHolder = new QuizNoteHolder(view);
        } else if (viewType > 9) { //OTHER FILE TYPE
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_note_object_other, parent, false);
            viewHolder = new OtherNoteHolder(view);
        } else { //TEXT NOTE
            View view = inflater.inflate(R.layout.card_note_object_text, parent, false);
            viewHolder = new ViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Bind holder.
     *
     * @param holder   the holder
     * @param position the position
     */
    public void bindHolder(final ViewHolder holder, int position) {

        // Holders are reused, so each bind resets every visibility and listener it depends on. The
        // order is: shared card parts, sender-specific status, retry state, the type branch, and
        // finally the read mark. The image branch can return early and skip everything after it.
        UoloLogger.info("IndividualNoteRecycler", "Item Change :: " + position);

        // Final because the click, long-click and link listeners below capture it. A recycled
        // holder gets new listeners on its next bind.
        final NoteObjectInterface noteObject = items.get(position);

        String title = noteObject.getTitle();
        title = title != null ? title : "";

        // Taps go to the callback only when one is set. The long-click listener always returns
        // true, so the long press counts as consumed and no ordinary click follows it.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNoteClicked(noteObject);
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onNoteLongClicked(noteObject);
                }
                return true;
            }
        });

        // Selection is shown on the root view, not the card, as a translucent tint.
        // setBackground(null) removes the tint when the holder is reused for an unselected note.
        if (noteObject.isSelected()) {
            holder.rootView.setBackgroundColor(0x88F7D002);
        } else {
            holder.rootView.setBackground(null);
        }

        // Type 11 cards never receive the title. The case 11 branch hides the title view and
        // writes a warning into the shared message view.
        if (holder.getItemViewType() != 11) {
            holder.titleText.setText(title);
        }

        // Visibility follows the title string for every type; case 11 later forces the title to
        // GONE anyway.
        if (title.isEmpty()) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
        }

        // A null title or message becomes an empty string, so the isEmpty checks and setText never
        // see null.
        String message = noteObject.getMessage();
        message = message != null ? message : "";

        holder.messageText.setText(message);

        // The message is hidden for checklists (type 2), whose items are the content, and for type
        // 11. The RSVP, PDF and generic holders point their own fields at this same messageTV view
        // and overwrite its text later in the bind.
        if (!message.isEmpty() && holder.getItemViewType() != 2 && holder.getItemViewType() != 11) {
            holder.messageText.setVisibility(View.VISIBLE);
        } else {
            holder.messageText.setVisibility(View.GONE);
        }

        // A link tapped in the message opens in a Custom Tab launched from the Activity context. A
        // link containing click=1 is first reported as AppServerEvent(1, link).
        TrackLinkUtils.linkifyText(holder.messageText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
            @Override
            public void handleLinkClick(String linkText) {
                UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                if (linkText.contains("click=1")) {
                    EventBus.getDefault().post(new AppServerEvent(1, linkText));
                }

                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));
            }
        });

        // Get date initialised, in case one doesn't exist.
        Date date = noteObject.getCreatedAt();
        if (date == null) {
            date = noteObject.getCreatedAt();
        }

        // "Long Ago" remains only when the note has no creation date.
        String time = "Long Ago";
        String readTime;

        if (date != null) {
            // Minutes since creation choose the label. Under 5 gives "Just Now", 5 to 59 gives "N
            // mins", and 60 to 1439 gives whole hours by integer division (130 gives "2 hrs").
            // 1440 to 2879 gives "Yesterday"; from 2880 on, a day-month plus hour:minute stamp is
            // shown.
            long timeInMins = DateUtils.elapsedSince(date, TimeUnit.MINUTES);

            if (timeInMins < 5) {
                time = "Just Now";
            } else if (timeInMins >= 5 && timeInMins < 60) {
                time = String.valueOf(timeInMins) + " mins";
            } else if (timeInMins >= 60 && timeInMins < 1440) {
                time = String.valueOf(timeInMins / 60) + " hrs";
            } else if (timeInMins >= 1440 && timeInMins < 2880) {
                time = "Yesterday";
            } else {
                time = DateUtils.formatDate(date, "d-MMM");
                time += ", ";
                time += DateUtils.formatDate(date, "H:mm");
            }
        }

        holder.timeText.setText(time);

        // A note counts as mine only when its composer id is non-null and equals the id given to
        // the constructor. If the constructor got a null id, every note is treated as received.
        boolean isSentByMe = noteObject.getComposerId() != null && noteObject.getComposerId().equals(currentUserId);

        // Hidden by default. It is shown again only for a note of mine that is still sending and
        // has more than three retries, that is, a retry count of 4 or more.
        holder.actionLayout.setVisibility(View.GONE);

        if (isSentByMe) {
            holder.statusIcon.setVisibility(View.VISIBLE);

            // State 0 is a note not yet sent; the PDF branch calls it not synced. That test comes
            // first, so an unsent note shows the clock even if a read timestamp exists.
            if (noteObject.getState() == 0) {
                holder.statusIcon.setImageDrawable(sendingDrawable);

                if (noteObject.getRetryCount() > 3) {
                    holder.actionLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.actionLayout.setVisibility(View.GONE);
                }

            } else if (noteObject.getNoteReadTs() != null) {
                holder.statusIcon.setImageDrawable(readDrawable);
            } else {
                holder.statusIcon.setImageDrawable(sentDrawable);
            }

            // For my notes, setLoadingVisibility hides the avatar, the read text and the info row.
            // The read text and info row come back below only when a read timestamp exists; the
            // avatar stays hidden.
            holder.sendingIndicator.setVisibility(View.INVISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            setLoadingVisibility(holder, View.GONE);
            holder.cardView.setCardBackgroundColor(selectedCardColor);

            // Check Read
            Date readAt = noteObject.getNoteReadTs();

            if (readAt != null) {
                // Uses the same bands as the creation time but has no "Yesterday". For example, 45
                // minutes gives "Read: 45 mins ago", 200 gives "Read: 3 hrs ago", and 1440 minutes
                // or more gives a "Read At:" date stamp.
                long readTimeInMins = DateUtils.elapsedSince(readAt, TimeUnit.MINUTES);
                if (readTimeInMins < 5) {
                    readTime = "Read: " + "Just Now";
                } else if (readTimeInMins >= 5 && readTimeInMins < 60) {
                    readTime = "Read: " + String.valueOf(readTimeInMins) + " mins ago";
                } else if (readTimeInMins >= 60 && readTimeInMins < 1440) {
                    readTime = "Read: " + String.valueOf(readTimeInMins / 60) + " hrs ago";
                } else {
                    readTime = "Read At: " + DateUtils.formatDate(readAt, "d-MMM");
                    readTime += ", ";
                    readTime += DateUtils.formatDate(readAt, "H:mm");
                }
                holder.readStatusText.setText(readTime);
                holder.readStatusText.setVisibility(View.VISIBLE);
                holder.infoLayout.setVisibility(View.VISIBLE);

            } else {
                holder.readStatusText.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.GONE);
            }

        } else { //Note sent to me
            // Received notes use cardColor and hide every sending and read widget. With
            // showRecipients on, the row is refilled below with the recipient's avatar and a "Sent
            // to" line.
            holder.cardView.setCardBackgroundColor(cardColor);
            holder.statusIcon.setVisibility(View.GONE);
            holder.readStatusText.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.sendingIndicator.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.INVISIBLE);

            if (showRecipients) {
                String recipientId = noteObject.getRecipientId();

                UoloLogger.info("IndividualNoteRecycler", "recipient Id: " + recipientId);

                User recipient = null;
                // Linear search by user id. An empty id, or one with no matching user, leaves
                // recipient null, and the row stays hidden.
                if (recipientId != null && !recipientId.isEmpty()) {
                    for (User user : recipients) {
                        if (user.id.equals(recipientId)) {
                            recipient = user;
                            break;
                        }
                    }
                }

                if (recipient != null) {

                    // The initials tile is drawn once from the full name and stored on the User
                    // object. Later binds, and other notes sent to the same user, reuse it.
                    Bitmap bitmap = recipient.localBitmap;
                    if (bitmap == null) {
                        String text = recipient.fname + " " + recipient.lname;
                        bitmap = letterTileProvider.drawLetterTile(text, text, tileWidth, tileWidth);
                        recipient.localBitmap = bitmap;
                    }

                    setLoadingVisibility(holder, View.VISIBLE);

                    UoloLogger.info("IndividualNoteRecycler", "load user: " + recipient.fname);

                    // The avatar is loaded as a square a sixth of the max image width; 720 gives
                    // 120 px. The initials tile is both placeholder and error image, so a failed
                    // download still shows the initials.
                    int length = screenWidth / 6;
                    BitmapDrawable bmDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    holder.avatarView.setImageDrawable(bmDrawable);

                    if (!TextUtils.isEmpty(recipient.profile_pic_url)) {
                        try {
                            Picasso.with(context)
                                    .load(recipient.profile_pic_url)
                                    .placeholder(bmDrawable)
                                    .error(bmDrawable)
                                    .resize(length, length)
                                    .into(holder.avatarView);
                        } catch (Exception e) {

                            // A Picasso call that throws at once is reported to Crashlytics, and
                            // the avatar keeps the initials tile.
                            Exception eLog = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString());
                            Crashlytics.logException(eLog);
                            holder.avatarView.setImageDrawable(bmDrawable);
                        }

                    } else {
                        holder.avatarView.setImageDrawable(bmDrawable);
                    }

                    String text = "Sent to " + recipient.fname + " " + recipient.lname;
                    holder.readStatusText.setText(text);
                } else {
                    UoloLogger.error("IndividualNoteRecycler", "user is null");
                    setLoadingVisibility(holder, View.GONE);
                }

            }
        }

        // For any unsent note this overrides the icon set above. More than three retries loads an
        // error icon and puts the note's error message, or "sending failed...", in errorText;
        // otherwise the clock is loaded through Picasso.
        if (noteObject.getState() == 0) {
            if (noteObject.getRetryCount() > 3) {
                Picasso.with(App.getInstance()).load(R.drawable.ic_error_white_24px).into(holder.statusIcon);
                if (!TextUtils.isEmpty(noteObject.buildNote().errormessage)) {
                    holder.errorText.setText(noteObject.buildNote().errormessage);
                } else {
                    holder.errorText.setText("sending failed...");
                }
            } else {
                Picasso.with(App.getInstance()).load(R.drawable.ic_clock).into(holder.statusIcon);
            }
        }

        // The branch is chosen by the holder's view type, which equals the note type. Each cast
        // below therefore expects the matching note class: a note reporting type 3 must be an
        // ImageNoteObject, 4 an RSVPNoteObject, and so on, or the cast throws ClassCastException.
        switch (holder.getItemViewType()) {
            case 3: //IMAGE NOTE

                final ImageNoteObject imageNote = (ImageNoteObject) noteObject;
                final ImageNoteHolder imageHolder = (ImageNoteHolder) holder;

                // With free storage below 5120 (the audio branch logs these values as KB), no
                // image is loaded and a tap only shows a snackbar. The return ends bindHolder, so
                // the caption layout, image click handler, link handler and read mark below are
                // all skipped for this note.
                if (FileUtils.getFreeStorageSpace() < 5120L) {
                    imageHolder.imageView.setImageDrawable(placeholderDrawable);
                    imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                showSnackBar("Insufficient storage available.");
                            }
                        }
                    });
                    return;
                }

                // A true attachment flag means the image is fetched only when the user taps it. In
                // that case the bind shows errorDrawable and leaves loading to the click handler
                // below.
                if (!imageNote.getAttachmentFlag()) {
                    // imageWidth and imageHeight are adapter fields. Each image bind rewrites
                    // them, and both the posted runnables and LoadImageCallback.transform read
                    // them. The target is a third of the stored bitmap size: 1200x900 gives
                    // 400x300.
                    imageWidth = imageNote.getBitmapWidth() / 3;
                    imageHeight = imageNote.getBitmapHeight() / 3;

                    UoloLogger.info("IndividualNoteRecycler", "Loading Actual (pos)" + position + " W & H: " + imageNote.getBitmapResolution());

                    UoloLogger.info("IndividualNoteRecycler", "Loading Resolution : " + imageWidth + "," + imageHeight);

                    // A zero size, or one below thumbnailSize in both directions, becomes a
                    // thumbnailSize square. With thumbnailSize 240, a 600x450 image (200x150 after
                    // division) becomes 240x240, while 1200x900 stays 400x300.
                    if ((imageWidth == 0 && imageHeight == 0) || (imageWidth < thumbnailSize && imageHeight < thumbnailSize)) {
                        UoloLogger.info("IndividualNoteRecycler", "bitmap W | H : zero ");
                        imageWidth = imageHeight = thumbnailSize;
                    }

                    // No local copy, so the image is fetched from the CDN path. The load is posted
                    // and runs after this bind returns. If free storage is below 3072 at that
                    // point, the note is only marked for tap-to-load and the row is not redrawn.
                    if (TextUtils.isEmpty(imageNote.getMediaPathLocal())) {

                        UoloLogger.info("IndividualNoteRecycler", "Download image : " + position);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (FileUtils.getFreeStorageSpace() < 3072L) {
                                    imageNote.setAttachmentFlag(true);
                                } else {
                                    // With saveToFile false, transform writes the downloaded
                                    // bitmap to the images directory and records the new path on
                                    // the note. The same object serves as both the transformation
                                    // and the target.
                                    LoadImageCallback callback = new LoadImageCallback(imageHolder.imageView, imageNote);
                                    callback.setRequestSize(imageWidth, imageHeight);
                                    callback.saveToFile = false;
                                    // Picasso holds targets weakly, so storing the callback as the
                                    // view's tag keeps it reachable until the load finishes.
                                    imageHolder.imageView.setTag(callback);
                                    Picasso.with(context)
                                            .load(imageNote.getMediaPathCdn())
                                            .placeholder(placeholderDrawable)
                                            .error(errorDrawable)
                                            .transform(callback)
                                            .into(callback);
                                }

                            }
                        });

                    } else {
                        // A local path is set but the file no longer exists. The note switches to
                        // tap-to-load and shows the error image.
                        final File pathFile = new File(imageNote.getMediaPathLocal());
                        if (!pathFile.exists()) {
                            imageNote.setAttachmentFlag(true);
                            imageHolder.imageView.setImageDrawable(errorDrawable);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LoadImageCallback callback = new LoadImageCallback(imageHolder.imageView, imageNote);
                                        callback.setRequestSize(imageWidth, imageHeight);
                                        imageHolder.imageView.setTag(callback);
                                        // A local file is read without the memory cache, resized
                                        // to imageWidth x imageHeight, center-cropped and put
                                        // straight into the view. This load has no transformation,
                                        // so nothing is saved again.
                                        Picasso.with(context)
                                                .load(pathFile)
                                                .placeholder(placeholderDrawable)
                                                .error(errorDrawable)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .resize(imageWidth, imageHeight)
                                                .centerCrop()
                                                .into(imageHolder.imageView);
                                    } catch (Exception e) {
                                        // A failure to start the load is only logged; the view
                                        // keeps whatever it showed.
                                        UoloLogger.info("IndividualNoteRecycler", "" + e);
                                    }


                                }
                            });
                        }
                    }

                } else {
                    imageHolder.imageView.setImageDrawable(errorDrawable);
                }

                // captionLayout is the same view as the base actionLayout, so this repeats the
                // failed-send rule: it shows only for a state 0 note with more than three retries.
                if (imageNote.getState() == 0 && imageNote.getRetryCount() > 3) {
                    imageHolder.captionLayout.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.captionLayout.setVisibility(View.GONE);
                }

                // With no callback a tap does nothing. For a tap-to-load note it retries the CDN
                // load, first checking free storage (3072) and the network. For any other note it
                // opens the image through the callback, but only once a local path exists.
                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {

                            if (imageNote.getAttachmentFlag()) {
                                // Load image
                                if (FileUtils.getFreeStorageSpace() < 3072L) {
                                    imageNote.setAttachmentFlag(true);
                                    showSnackBar("Insufficient Storage space");
                                } else if (!NetworkUtils.isNetworkConnected(context, false)) {
                                    showSnackBar("Unable to proceed, Please check your intenet connection.");
                                } else {
                                    // Retry load. Unlike the bind-time load it sets no requested
                                    // size; transform still saves the result, stores the path and
                                    // clears the flag.
                                    LoadImageCallback callback = new LoadImageCallback(imageHolder.imageView, imageNote);
                                    imageHolder.imageView.setTag(callback);
                                    callback.saveToFile = false;
                                    Picasso.with(context)
                                            .load(imageNote.getMediaPathCdn())
                                            .placeholder(placeholderDrawable)
                                            .error(errorDrawable)
                                            .transform(callback)
                                            .into(callback);
                                }
                            } else {
                                if (imageNote.getMediaPathLocal() != null && !imageNote.getMediaPathLocal().isEmpty())
                                    IndividualNoteObjectRecyclerAdapter.this.callback.onImageClicked(imageNote.getNoteId());
                            }
                        }
                    }
                });

                TrackLinkUtils.linkifyText(imageHolder.messageText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String linkText) {
                        UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                        if (linkText.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, linkText));
                        }
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));

                    }
                });

                break;

            case 4: //RSVP NOTE

                // titleView is the same messageTV view as messageText, so the description replaces
                // the message set earlier. dateText gets the begin text and locationText gets the
                // display range.
                final RSVPNoteObject rsvpNote = (RSVPNoteObject) noteObject;
                final RsvpNoteHolder rsvpHolder = (RsvpNoteHolder) holder;

                UoloLogger.info("IndividualNoteRecycler", "state: " + String.valueOf(rsvpNote.getReminder()));

                rsvpHolder.titleView.setVisibility(View.VISIBLE);

                rsvpHolder.titleView.setText(rsvpNote.getDescription());
                rsvpHolder.dateText.setText(rsvpNote.getBeginDisplayText());
                rsvpHolder.locationText.setText(rsvpNote.getDisplayRange());

                UoloLogger.info("IndividualNoteRecycler", "rsvp response: " + rsvpNote.getReminder());

                // The response button draws itself from the reminder value. Tapping the button
                // reports an RSVP response to the callback; tapping the card body asks the
                // callback for the details.
                rsvpHolder.responseButton.setState(rsvpNote.getReminder());

                rsvpHolder.responseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onRsvpClicked(rsvpNote);
                        }
                    }
                });

                rsvpHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onRsvpDetailsClicked(rsvpNote.getNoteId());
                        }

                    }
                });

                TrackLinkUtils.linkifyText(rsvpHolder.titleView, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String linkText) {
                        UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                        if (linkText.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, linkText));
                        }
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));
                    }
                });


                break;

            case 2: //LIST NOTE (CHECK LIST)

                // The item views belong to the note object and move from layout to layout.
                // removeAllViews clears whatever this recycled holder showed before.
                CheckListNoteObject checkListNote = (CheckListNoteObject) noteObject;
                CheckListHolder listHolder = (CheckListHolder) holder;

                listHolder.checkListLayout.removeAllViews();

                for (CheckListItemTV item : checkListNote.getItems()) {

                    // Each item is detached from its old parent first, because a view that already
                    // has a parent can't be added to another. The code assumes that parent is a
                    // LinearLayout, as checkListLayout is.
                    if (item.getParent() != null) {
                        ((LinearLayout) item.getParent()).removeView(item);
                    }

                    listHolder.checkListLayout.addView(item);
                }

                break;

            case 6: //AUDIO_NOTE

                // Three note flags drive the audio card. enabled means a usable local file exists,
                // downloading means a request is in flight, and ready is set by player progress
                // events in onEvent. The duration is read from the file with MediaPlayer on every
                // bind.
                final AudioNoteHolder audioHolder = (AudioNoteHolder) holder;
                final AudioNoteObject audioNote = (AudioNoteObject) noteObject;
                long fileSize = audioNote.getMediaSize();
                int duration = 0;

                // Starting icon: play for an unsent note, download for any other. The checks below
                // overwrite it.
                audioHolder.playIcon.setImageResource(noteObject.getState() == 0 ? R.drawable.ic_playbutton : R.drawable.ic_download);

                // With no local path the note is disabled, and its size is shown where the
                // duration would be.
                if (TextUtils.isEmpty(audioNote.getLocalPath())) {
                    UoloLogger.error("IndividualNoteRecycler", "file path empty.. noteId :" + audioNote.getNoteId());
                    audioNote.setEnabled(false);

                    audioHolder.durationText.setText(String.valueOf(fileSize == 0 ? fileSize + " KB" : fileSize + " KB"));
                }

                // An enabled note is checked against its file again. If the file is gone, the note
                // is disabled and shows a download icon. If it is present, the length is shown in
                // seconds: 7000 ms shows "00:07" and 42000 ms shows "00:42".
                if (audioNote.getEnabled()) {

                    File audioFile = new File(audioNote.getLocalPath());

                    if (!audioFile.exists()) {
                        UoloLogger.error("IndividualNoteRecycler", "file missing.. noteid :" + audioNote.getNoteId());
                        audioNote.setEnabled(false);
                        audioHolder.playIcon.setVisibility(View.VISIBLE);
                        audioHolder.playIcon.setImageResource(R.drawable.ic_download);
                        audioHolder.durationText.setText(String.valueOf(fileSize == 0 ? fileSize + " KB" : fileSize + " KB"));
                    } else {
                        audioHolder.playIcon.setImageResource(R.drawable.ic_playbutton);
                        duration = getAudioDuration(audioFile);
                        long durationSecs = duration / 1000; //secs
                        audioHolder.durationText.setVisibility(View.VISIBLE);

                        if (durationSecs < 10) {
                            audioHolder.durationText.setText("00:0" + durationSecs);
                        } else {
                            audioHolder.durationText.setText("00:" + durationSecs);
                        }
                    }
                } else {
                    UoloLogger.error("IndividualNoteRecycler", "file missing.. noteid :" + audioNote.getNoteId());
                    audioNote.setEnabled(false);
                    audioHolder.durationText.setVisibility(View.VISIBLE);
                    audioHolder.playIcon.setImageResource(R.drawable.ic_download);
                    audioHolder.durationText.setText(String.valueOf(fileSize == 0 ? fileSize + " KB" : fileSize + " KB"));
                }

                // Indeterminate while downloading and cleared otherwise, so a recycled holder does
                // not keep spinning.
                if (audioNote.getDownloading()) {
                    audioHolder.progressBar.setIndeterminate(true);
                } else {

                    audioHolder.progressBar.setIndeterminate(audioNote.getDownloading());
                }

                //set as per file state
                if (audioNote.getReady() && !audioNote.getDownloading()) {

                    // Playing: a pause icon, a bar whose max is the file length in ms and whose
                    // progress is the last reported position, and the elapsed seconds as text
                    // (12500 ms shows "00:12").
                    audioHolder.playIcon.setImageResource(R.drawable.ic_pausebutton);
                    audioHolder.progressBar.setMax(duration);
                    long playTime = audioNote.getProgress();
                    playTime = playTime / 1000; //secs
                    audioHolder.playIcon.setVisibility(View.VISIBLE);

                    if (playTime < 10) {
                        audioHolder.durationText.setText("00:0" + playTime);
                    } else {
                        audioHolder.durationText.setText("00:" + playTime);
                    }

                    audioHolder.progressBar.setProgress(audioNote.getProgress());

                } else if (audioNote.getEnabled() && !audioNote.getReady()) {

                    // Enabled but not playing: an empty bar, a play icon and the full length as
                    // text.
                    audioHolder.progressBar.setMax(0);
                    audioHolder.playIcon.setVisibility(View.VISIBLE);
                    audioHolder.playIcon.setImageResource(R.drawable.ic_playbutton);
                    int playTime = duration / 1000; //secs
                    audioHolder.durationText.setText(playTime < 10 ? "00:0" + playTime : "00:" + playTime);

                } else if (audioNote.getDownloading()) {
                    //reset state
                    audioHolder.progressBar.setIndeterminate(true);
                    // Downloading: the spinner runs and the play icon is hidden until the download
                    // result arrives.
                    audioHolder.playIcon.setVisibility(View.INVISIBLE);

                } else {

                    //reset state
                    audioHolder.progressBar.setMax(0);
                    // Neither enabled nor downloading: a download icon and an empty bar.
                    audioHolder.playIcon.setVisibility(View.VISIBLE);
                    audioHolder.playIcon.setImageResource(R.drawable.ic_download);
                }

                //Initiating audio call backs
                audioHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tap order: a disabled note starts a download, an unsent note refuses to
                        // play, an idle note starts playback, and a playing note stops the player
                        // service.
                        if (!audioNote.getEnabled()) {

                            if (!NetworkUtils.isNetworkConnected(context, true)) {
                                new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            } else {
                                // A reported size of 0 is treated as a corrupt file and is not
                                // downloaded.
                                if (audioNote.getMediaSize() == 0) {
                                    UoloLogger.info("IndividualNoteRecycler", "file size 0KB can't download");
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. file corrupted.").show();
                                    return;
                                }

                                // Free space must cover the file plus a 3072 margin, in the units
                                // both values are logged in (KB). For example, a size of 500 needs
                                // 3572 free.
                                long reqStorage = audioNote.getMediaSize() + 3072L;

                                if (FileUtils.getFreeStorageSpace() < reqStorage) {
                                    UoloLogger.error("IndividualNoteRecycler", "Free Space : " + FileUtils.getFreeStorageSpace() + "KB\tFile size : " + audioNote.getMediaSize() + "KB");
                                    new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                } else {

                                    // The downloading flag is set on the note as well as on the
                                    // views, so a rebind before the result arrives still shows the
                                    // spinner.
                                    audioNote.setDownloading(true);
                                    audioHolder.progressBar.setIndeterminate(true);
                                    audioHolder.playIcon.setVisibility(View.INVISIBLE);
                                    // The downloader service is started first. The request is
                                    // posted to the bus 2000 ms later from the main looper,
                                    // carrying the note, MediaDownloaderEvent.priority and this
                                    // holder. The result comes back as an
                                    // AudioDownloadResponseObject.
                                    context.startService(new Intent(context, MediaDownloaderService.class));

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            UoloLogger.error("IndividualNoteRecycler", "Posting event to downloader audio note");
                                            EventBus.getDefault().post(new MediaDownloaderEvent(audioNote.getNote(), MediaDownloaderEvent.priority, audioHolder));
                                        }
                                    }, 2000L);
                                }

                            }
                        } else if (audioNote.getState() == 0) {
                            new SnackBar.Builder((Activity) context).withMessage("Can't play while sending..").show();
                        } else if (!audioNote.getReady()) {

                            // The player service is stopped before it is started again, so a new
                            // playback replaces a running one. The tag must match the string that
                            // onEvent(AudioPlayerObject) filters on, or this adapter ignores the
                            // progress events.
                            context.stopService(new Intent(context, AudioPlayerService.class));

                            Bundle audioParams = new Bundle();
                            audioParams.putString("tag", "IndividualNoteRecycler");
                            audioParams.putString("note_id", audioNote.getNoteId());
                            audioParams.putString("audiofilepath", audioNote.getLocalPath());

                            Intent audioIntent = new Intent(context, AudioPlayerService.class);
                            audioIntent.putExtras(audioParams);
                            context.startService(audioIntent);
                        } else {
                            UoloLogger.error("IndividualNoteRecycler", "Stop Service");
                            context.stopService(new Intent(context, AudioPlayerService.class));
                        }
                    }
                });

                break;

            // Types 7 and 10 share this card. The layout depends on whether a local path is set,
            // whether that file exists, whether the note is still unsent (state 0), and whether a
            // CDN path exists.
            case 7: //PDF NOTES
            case 10:
                final PDFNoteHolder pdfHolder = (PDFNoteHolder) holder;
                final PDFNoteObject pdfNote = (PDFNoteObject) noteObject;

                // titleView is the messageTV view; it is shown only when the message is non-empty.
                if (pdfNote.getMessage() != null && !pdfNote.getMessage().isEmpty()) {

                    pdfHolder.titleView.setText(pdfNote.getMessage());
                    pdfHolder.titleView.setVisibility(View.VISIBLE);

                } else {
                    pdfHolder.titleView.setVisibility(View.GONE);
                }

                // statusText and the icon come from the tertiary text, which NotetypeUtils maps to
                // a type label, an icon, a MIME type and a reader package.
                pdfHolder.statusText.setText(NotetypeUtils.getTypeLabel(pdfNote.getTertiaryText()));
                pdfHolder.pdfIcon.setImageDrawable(NotetypeUtils.getFileIcon(App.getInstance(), pdfNote.getTertiaryText()));
                pdfNote.getSize();

                //convert to dip
                int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());
                int marginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());

                int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());
                int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());

                // All four margins are 10 dp converted to pixels, which is 20 px at density 2.0.
                // Each branch below calls setMargins on this same params object: full margins
                // while the file is absent or only on the CDN, no side margins once it is local.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                        pdfHolder.pdfIcon.getLayoutParams();

                pdfHolder.pdfIcon.setLayoutParams(layoutParams);


                final String pdfName = pdfNote.getSecondaryText();

                //format the file size to one decimal place
                final DecimalFormat df = new DecimalFormat("#.0");

                // Sizes of one megabyte or more go through df with one decimal (2.5 gives "2.5").
                // Smaller sizes are shown as whole kilobytes.
                pdfHolder.nameText.setText(pdfName);

                if (pdfNote.getPathLocal() != null && !pdfNote.getPathLocal().isEmpty()) {
                    final File file = new File(pdfNote.getPathLocal());

                    //Local file missing, note not synced yet
                    if (!file.exists() && noteObject.getState() == 0) {

                        // Here getSize() is divided by 1024 and rounded for kilobytes, and divided
                        // by 1048576 for megabytes. 524288 shows "512 KB" and 2621440 shows "2.5
                        // MB".
                        long sizeInKB = Math.round(pdfNote.getSize() / 1024.0);
                        final double sizeInMB = pdfNote.getSize() / 1048576.0;

                        if (sizeInMB < 1) {
                            //KB
                            pdfHolder.sizeText.setText(sizeInKB + " KB");
                        } else {
                            //MB
                            pdfHolder.sizeText.setText(df.format(sizeInMB) + " MB");
                        }

                        pdfHolder.actionText.setVisibility(View.GONE);
                        pdfHolder.nameText.setVisibility(View.VISIBLE);
                        pdfHolder.urlText.setVisibility(View.GONE);
                        pdfHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfHolder.pdfIcon.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                        // An unsent note whose local file is gone shows its name and size with the
                        // status "404". There is no download button and no open action.
                        pdfHolder.downloadButton.setVisibility(View.GONE);
                        pdfHolder.innerView.setVisibility(View.GONE);
                        pdfHolder.statusText.setText("404");
                        pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                        pdfHolder.statusText.setVisibility(View.VISIBLE);
                        pdfHolder.progressLayout.setVisibility(View.VISIBLE);
                        pdfHolder.pdfIcon.setOnClickListener(null);

                        //Local file missing, download required
                    } else if (!file.exists() && noteObject.getState() != 0) {
                        // In this branch getSize() is shown directly as kilobytes and divided by
                        // 1024 for megabytes. 800 shows "800 KB" and 2560 shows "2.5 MB".
                        final long sizeInKB = pdfNote.getSize();
                        final double sizeInMB = pdfNote.getSize() / 1024.0;
                        if (sizeInMB < 1) {
                            //KB
                            pdfHolder.sizeText.setText(sizeInKB + " KB");
                        } else {
                            //MB
                            pdfHolder.sizeText.setText(df.format(sizeInMB) + " MB");
                        }

                        pdfHolder.actionText.setVisibility(View.GONE);
                        pdfHolder.nameText.setVisibility(View.VISIBLE);

                        pdfHolder.urlText.setVisibility(View.GONE);
                        pdfHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfHolder.pdfIcon.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                        pdfHolder.innerView.setVisibility(View.GONE);
                        pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                        pdfHolder.downloadButton.setVisibility(View.VISIBLE);
                        pdfHolder.progressLayout.setVisibility(View.VISIBLE);

                        // The icon opens nothing until the file exists; the download button is the
                        // only action.
                        pdfHolder.pdfIcon.setOnClickListener(null);

                        pdfHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks the network, then free space against the size value. Only
                                // then does it hide the button and show innerView as progress. The
                                // request follows the audio pattern: start the service, post the
                                // event 2000 ms later. The result returns as a
                                // PDFDownloadResponseObject.
                                if (!NetworkUtils.isNetworkConnected(context, true)) {
                                    new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                                } else if (FileUtils.getFreeStorageSpace() < sizeInKB) {
                                    new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                                } else {
                                    pdfHolder.downloadButton.setVisibility(View.GONE);

                                    pdfHolder.innerView.setVisibility(View.VISIBLE);
                                    pdfHolder.innerView.animate();

                                    UoloLogger.info("Size Test", "path" + pdfNote.getPathCdn());

                                    context.startService(new Intent(context, MediaDownloaderService.class));

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            UoloLogger.error("IndividualNoteRecycler", "Posting event to downloader audio note");
                                            eventBus.post(new MediaDownloaderEvent(pdfNote.buildNote(), MediaDownloaderEvent.priority, pdfHolder));
                                        }
                                    }, 2000L);

                                }
                            }

                        });

                        //Local file present, note not synced yet
                    } else if (file.exists() && noteObject.getState() == 0) {

                        long sizeInKB = Math.round(pdfNote.getSize() / 1024.0);
                        final double sizeInMB = pdfNote.getSize() / 1048576.0;

                        if (sizeInMB < 1) {
                            //KB
                            pdfHolder.sizeText.setText(sizeInKB + " KB");
                        } else {
                            //MB
                            pdfHolder.sizeText.setText(df.format(sizeInMB) + " MB");
                        }

                        pdfHolder.actionText.setVisibility(View.GONE);
                        pdfHolder.nameText.setVisibility(View.VISIBLE);
                        pdfHolder.urlText.setVisibility(View.GONE);
                        pdfHolder.sizeText.setVisibility(View.VISIBLE);
                        pdfHolder.pdfIcon.setVisibility(View.VISIBLE);
                        // The file is local: side margins drop to 0, the progress and download
                        // views hide, and tapping the icon opens the file.
                        layoutParams.setMargins(0, marginTop, 0, marginBottom);

                        pdfHolder.downloadButton.setVisibility(View.GONE);
                        pdfHolder.innerView.setVisibility(View.GONE);
                        pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                        pdfHolder.progressLayout.setVisibility(View.GONE);

                        pdfHolder.nameText.setText(pdfName);

                        pdfHolder.pdfIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // The file is offered to any app that handles ACTION_VIEW for its
                                // MIME type. When queryIntentActivities finds none, a dialog
                                // offers to get a reader. ActivityNotFoundException is still
                                // caught, because resolving the intent and starting it are
                                // separate calls.
                                File pdfFile = new File(file.getPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(pdfFile), NotetypeUtils.getMimeType(pdfNote.getTertiaryText()));
                                if (context.getPackageManager()
                                        .queryIntentActivities(intent, 0)
                                        .size() > 0) {
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showNoReaderDialog(pdfNote.getTertiaryText());
                                }
                            }
                        });

                        //Local file present, note synced
                    } else if (file.exists() && noteObject.getState() != 0) {
                        // Synced local file. It is shown like the unsent one, except that the size
                        // value is read as kilobytes, as in the download branch.
                        long sizeInKB = pdfNote.getSize();
                        final double sizeInMB = pdfNote.getSize() / 1024.0;

                        if (sizeInMB < 1) {
                            //KB
                            pdfHolder.sizeText.setText(sizeInKB + " KB");
                        } else {
                            //MB
                            pdfHolder.sizeText.setText(df.format(sizeInMB) + " MB");
                        }

                        pdfHolder.actionText.setVisibility(View.GONE);
                        pdfHolder.nameText.setVisibility(View.VISIBLE);
                        pdfHolder.urlText.setVisibility(View.GONE);
                        pdfHolder.sizeText.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(0, marginTop, 0, marginBottom);

                        pdfHolder.downloadButton.setVisibility(View.GONE);
                        pdfHolder.pdfIcon.setVisibility(View.VISIBLE);
                        pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                        pdfHolder.innerView.setVisibility(View.GONE);
                        pdfHolder.progressLayout.setVisibility(View.GONE);

                        pdfHolder.nameText.setText(pdfName);

                        pdfHolder.pdfIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                File pdfFile = new File(file.getPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(pdfFile), NotetypeUtils.getMimeType(pdfNote.getTertiaryText()));
                                if (context.getPackageManager()
                                        .queryIntentActivities(intent, 0)
                                        .size() > 0) {
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showNoReaderDialog(pdfNote.getTertiaryText());
                                }
                            }
                        });
                    }

                    //Handle PDF_URL
                } else if (pdfNote.getPathCdn() != null && !pdfNote.getPathCdn().isEmpty()) {

                    // No local path but a CDN path: the download button is shown, and the size
                    // value is read as kilobytes.
                    final long sizeInKB = pdfNote.getSize();
                    final double sizeInMB = pdfNote.getSize() / 1024.0;
                    if (sizeInMB < 1) {
                        //KB
                        pdfHolder.sizeText.setText(sizeInKB + " KB");
                    } else {
                        //MB
                        pdfHolder.sizeText.setText(df.format(sizeInMB) + " MB");
                    }

                    pdfHolder.actionText.setVisibility(View.GONE);
                    pdfHolder.nameText.setVisibility(View.VISIBLE);

                    pdfHolder.urlText.setVisibility(View.GONE);
                    pdfHolder.sizeText.setVisibility(View.VISIBLE);
                    pdfHolder.pdfIcon.setVisibility(View.VISIBLE);
                    layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                    pdfHolder.innerView.setVisibility(View.GONE);
                    pdfHolder.downloadButton.setVisibility(View.VISIBLE);
                    pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                    pdfHolder.progressLayout.setVisibility(View.VISIBLE);

                    pdfHolder.pdfIcon.setOnClickListener(null);

                    pdfHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!NetworkUtils.isNetworkConnected(context, true)) {
                                new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            } else if (FileUtils.getFreeStorageSpace() < sizeInKB) {
                                new SnackBar.Builder((Activity) context).withMessage("Insufficient storage available.").show();
                            } else {
                                pdfHolder.downloadButton.setVisibility(View.GONE);

                                pdfHolder.innerView.setVisibility(View.VISIBLE);
                                pdfHolder.innerView.animate();

                                context.startService(new Intent(context, MediaDownloaderService.class));

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UoloLogger.error("IndividualNoteRecycler", "Posting event to downloader audio note");
                                        eventBus.post(new MediaDownloaderEvent(pdfNote.buildNote(), MediaDownloaderEvent.priority, pdfHolder));
                                    }
                                }, 2000L);

                            }
                        }

                    });


                } else {
                    // Neither path is set: the name, size and icon are hidden and a fixed "pdf url
                    // is null" text is shown.
                    pdfHolder.nameText.setVisibility(View.GONE);
                    pdfHolder.urlText.setVisibility(View.GONE);
                    pdfHolder.sizeText.setVisibility(View.GONE);
                    pdfHolder.actionText.setText("pdf url is null");
                    pdfHolder.fileActionLayout.setVisibility(View.VISIBLE);
                    pdfHolder.actionText.setVisibility(View.VISIBLE);
                    pdfHolder.pdfIcon.setVisibility(View.GONE);
                    pdfHolder.progressLayout.setVisibility(View.GONE);
                }

                TrackLinkUtils.linkifyText(pdfHolder.titleView, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String linkText) {
                        UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                        if (linkText.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, linkText));
                        }
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));
                    }
                });

                break;


            case 9: //QUIZ NOTE

                // Two quiz values are used. parsedQuiz is parsed with Gson from the built note's
                // message and only decides whether the version is supported. The title, status and
                // type shown come from quizNote.getQuiz().
                final QuizNoteObject quizNote = (QuizNoteObject) noteObject;
                final QuizNoteHolder quizHolder = (QuizNoteHolder) holder;

                quizHolder.resumeButton.setVisibility(View.VISIBLE);

                Quiz parsedQuiz = null;

                try {
                    Gson gson = new Gson();
                    // A parse failure is logged and leaves parsedQuiz null; the version check
                    // below treats null as unsupported.
                    parsedQuiz = gson.fromJson(noteObject.buildNote().message, Quiz.class);
                } catch (Exception exception) {
                    UoloLogger.error("IndividualNoteRecycler", exception.toString());
                }

                UoloLogger.info("IndividualNoteRecycler", "from adapte message data " + noteObject.buildNote().message);

                UoloLogger.info("IndividualNoteRecycler", "from adapter message - is message null " + (parsedQuiz == null));

                final Quiz quiz = quizNote.getQuiz();
                quizHolder.buttonLayout.setVisibility(View.VISIBLE);

                Picasso.with(App.getInstance()).load(R.drawable.ic_survey_navigation_header).into(quizHolder.quizIcon);
                quizHolder.startButton.setVisibility(View.VISIBLE);

                UoloLogger.info("IndividualNoteRecycler", " message " + 2185);

                quizHolder.messageText.setVisibility(View.GONE);

                if (parsedQuiz != null) {
                    UoloLogger.info("IndividualNoteRecycler", "max supported : 1 quizversion: " + parsedQuiz.getQuizversion());
                } else {
                    UoloLogger.info("IndividualNoteRecycler", "qUIZ OBJECT IS NULL");
                }

                // Only quiz version 1 is supported
                if (parsedQuiz == null || 1 < parsedQuiz.getQuizversion()) {
                    // A version above 1, or a message that did not parse, hides the buttons and
                    // icon and puts an update notice in the title. This break leaves only the
                    // switch, so the read mark still runs.
                    quizHolder.buttonLayout.setVisibility(View.GONE);
                    quizHolder.quizIcon.setVisibility(View.GONE);
                    quizHolder.startButton.setVisibility(View.GONE);

                    quizHolder.titleText.setVisibility(View.VISIBLE);
                    quizHolder.titleText.setText("This Survey is not supported in this version of the app. Please update the app to latest version.");

                    break;
                } else {
                    // Action codes passed to onQuizAction: start 0, view 3, resume 1 and replay 2.
                    // resumeButton begins with code 2, and the status checks below bind its
                    // listener again.
                    quizHolder.startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onQuizAction(noteObject.getNoteId(), 0);
                        }
                    });

                    quizHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onQuizAction(noteObject.getNoteId(), 3);
                        }
                    });

                    quizHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onQuizAction(noteObject.getNoteId(), 2);
                        }
                    });

                    quizHolder.titleText.setText(quiz.getTitle());
                    quizHolder.titleText.setVisibility(View.VISIBLE);

                    // Status bands: exactly QUIZ_RECEIVED shows only the start button. Below
                    // QUIZ_COMPLETED shows RESUME (code 1). At or above it shows REPLAY (code 2)
                    // next to the view button.
                    if (quiz.getQuizstatus() == Quiz.QUIZ_RECEIVED) {
                        quizHolder.buttonLayout.setVisibility(View.GONE);
                        quizHolder.startButton.setVisibility(View.VISIBLE);
                    } else if (quiz.getQuizstatus() < Quiz.QUIZ_COMPLETED) {
                        quizHolder.resumeButton.setText("RESUME");
                        quizHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onQuizAction(noteObject.getNoteId(), 1);
                            }
                        });

                        quizHolder.viewButton.setVisibility(View.GONE);
                        quizHolder.buttonLayout.setVisibility(View.VISIBLE);
                        quizHolder.startButton.setVisibility(View.GONE);
                    } else if (quiz.getQuizstatus() >= Quiz.QUIZ_COMPLETED) {
                        quizHolder.resumeButton.setText("REPLAY");
                        quizHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onQuizAction(noteObject.getNoteId(), 2);
                            }
                        });

                        quizHolder.viewButton.setVisibility(View.VISIBLE);
                        quizHolder.buttonLayout.setVisibility(View.VISIBLE);
                        quizHolder.startButton.setVisibility(View.GONE);
                    }

                    if (quiz.quiztype == Quiz.TYPE_SURVEY) {

                        if (quiz.getQuizstatus() < Quiz.QUIZ_COMPLETED && noteObject.getComposerId().compareTo(currentUserId) != 0) {

                            quizHolder.viewButton.setText("RESUME SURVEY");
                            quizHolder.viewButton.setVisibility(View.GONE);
                            quizHolder.resumeButton.setVisibility(View.VISIBLE);
                            quizHolder.resumeButton.setText("RESUME");
                            quizHolder.resumeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callback.onQuizAction(noteObject.getNoteId(), 1);
                                }
                            });

                        } else {
                            UoloLogger.info("IndividualNoteRecycler", "abcd VIEW SURVEY");

                            quizHolder.viewButton.setText("VIEW SURVEY");
                            quizHolder.viewButton.setVisibility(View.VISIBLE);
                            quizHolder.resumeButton.setVisibility(View.GONE);
                            quizHolder.buttonLayout.setVisibility(View.VISIBLE);
                            quizHolder.startButton.setVisibility(View.GONE);

                        }
                    } else {
                        quizHolder.viewButton.setText("VIEW QUIZ");
                    }

                    if (quiz.quiztype == Quiz.TYPE_SURVEY) {
                        quizHolder.startButton.setText("START SURVEY");
                    } else {
                        quizHolder.startButton.setText("START QUIZ");
                    }

                    TrackLinkUtils.linkifyText(quizHolder.messageText, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                        @Override
                        public void handleLinkClick(String linkText) {
                            UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                            if (linkText.contains("click=1")) {
                                eventBus.post(new AppServerEvent(1, linkText));
                            }
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));
                        }
                    });

                }


                break;

            case 11: //OTHER FILE TYPE

                UoloLogger.info("IndividualNoteRecycler", "Other Type Layout");

                // The generic card shows a fixed warning string from resources in place of the
                // note content, and hides the title, time and status icon. Only type 11 reaches
                // this case; types above 11 get the same layout but fall to default, so they keep
                // the shared parts.
                Resources resourceOther = App.getInstance().getResources();
                final String messageOtherType = resourceOther.getString(R.string.unknown_message_warning);
                final OtherNoteHolder otherHolder = (OtherNoteHolder) holder;

                otherHolder.textView.setVisibility(View.VISIBLE);
                otherHolder.textView.setText(messageOtherType);
                otherHolder.titleText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);

                TrackLinkUtils.linkifyText(otherHolder.textView, new TrackLinkUtils.HandleLinkClickInsideTextView() {
                    @Override
                    public void handleLinkClick(String linkText) {
                        UoloLogger.info("IndividualNoteRecycler", "Link :: " + linkText);
                        if (linkText.contains("click=1")) {
                            eventBus.post(new AppServerEvent(1, linkText));
                        }
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl((Activity) context, Uri.parse(linkText));
                    }
                });

                break;

            default:
                break;
        }

        // Mark an unread note as read once it has been shown
        if (noteObject.getReadStatus() == 2) {
            // Read status 2 becomes 1, with the current time as the read timestamp and the
            // modified flag set. This changes memory only; updateData is what writes modified
            // notes to the repository.
            noteObject.setReadStatus(1);
            noteObject.setModified(true);
            noteObject.setNoteReadTs(new Date());
        }
    }

    /**
     * Shows or hides the recipient row as one unit: the avatar, the read or recipient text, and
     * the layout that holds them.
     */
    private void setLoadingVisibility(ViewHolder holder, int status) {
        holder.avatarView.setVisibility(status);
        holder.readStatusText.setVisibility(status);
        holder.infoLayout.setVisibility(status);
    }

    @Override
    public int getItemViewType(int position) {
        // The note's own type number is the view type, so RecyclerView reuses a holder only for
        // items whose notes report the same number.
        return items.get(position).getNoteType();
    }

    @Override
    public int getItemCount() {
        // Zero until setItems is called, so an adapter attached before its data shows an empty
        // list.
        return items == null ? 0 : items.size();
    }

    /**
     * Sets items.
     *
     * @param items the items
     */
    public void setItems(ArrayList<NoteObjectInterface> items) {
        // The caller's list is kept, not copied; the event handlers write into it with set(). No
        // notify call is made here.
        this.items = items;
    }

    /**
     * Unregisters from EventBus, so the bus no longer keeps the adapter and its context.
     */
    public void release() {
        eventBus.unregister(this);
    }

    /**
     * Stop audio service.
     */
    public void stopAudioService() {
        // Stops playback through the application context, not the adapter's context.
        App.getInstance().stopService(new Intent(App.getInstance(), AudioPlayerService.class));
    }

    /**
     * Update data.
     */
    public void updateData() {
        // Writes back notes changed in memory, such as read marks set by bindHolder. Every
        // modified note whose state is not 0 is moved to state 3 and saved with updateNoteObject;
        // unsent notes are left as they are.
        if (items != null) {
            UoloLogger.info("IndividualNoteRecycler", "update data");
            for (int position = 0; position < items.size(); position++) {
                NoteObjectInterface noteObject = items.get(position);
                if (noteObject.getState() != 0) {
                    if (noteObject.isModified()) {
                        noteObject.setState(3);
                        noteRepository.updateNoteObject(noteObject);
                    }
                }
            }
        }
    }

    /**
     * Sets callback.
     *
     * @param callback the callback
     */
    public void setCallback(NotesRecyclerViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Find item with position pair. The returned position is one-based.
     *
     * @param noteId the note id
     * @return the pair
     */
    public Pair<NoteObjectInterface, Integer> findItemWithPosition(String noteId) {

        // The position is one-based: ++i turns index 0 into 1. Every caller subtracts 1 before
        // calling set or notifyItemChanged. Returns null when no note has the id.
        Pair<NoteObjectInterface, Integer> pair = null;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNoteId().equals(noteId)) {
                pair = new Pair<>(items.get(i), ++i);
                break;
            }
        }

        return pair;
    }

    /**
     * Show snack bar.
     *
     * @param message the message
     */
    public void showSnackBar(CharSequence message) {
        // The adapter's context must be an Activity, because the snackbar is built on it.
        new SnackBar.Builder((Activity) context).withMessage(message.toString()).show();
    }

    /**
     * Gets note by id.
     *
     * @param noteId the note id
     * @return the note by id
     */
    public NoteObjectInterface getNoteById(String noteId) {

        // Returns the first note whose id equals noteId, or null if there is none.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNoteId().equals(noteId)) {
                return items.get(i);
            }
        }

        return null;
    }

    /**
     * Opens the file with MediaPlayer only to read its length in ms. MediaPlayer.create returns
     * null when it can't prepare the file; that ends in the catch and a result of 0. The player is
     * released in every case.
     */
    private int getAudioDuration(File audioFile) {
        MediaPlayer mediaPlayer = null;
        int duration = 0;

        try {
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(audioFile));
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            UoloLogger.logException("IndividualNoteRecycler", "Exception", e);
        } finally {
            //Release media reference
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        return duration;
    }

    /**
     * Player updates from AudioPlayerService. Only events carrying this adapter's tag are handled,
     * and the note is looked up by id. Action 3 stores the position, marks the note ready and
     * turns item animations off. Action 4 resets progress and ready and turns them back on. Any
     * other action only rebinds the row.
     */
    public void onEvent(AudioPlayerObject audioPlayerObject) {

        if ("IndividualNoteRecycler".equals(audioPlayerObject.getTag())) {

            Pair<NoteObjectInterface, Integer> pair = findItemWithPosition(audioPlayerObject.getNoteId());
            NoteObjectInterface obj = pair != null ? pair.first : null;
            AudioNoteObject note = (AudioNoteObject) obj;

            if (pair != null && obj != null) {

                switch (audioPlayerObject.getAction()) {

                    case 3:

                        note.setProgress(audioPlayerObject.getProgress());
                        note.setDownloading(false);
                        note.setReady(true);

                        if (animatorListener != null) {
                            animatorListener.onAnimatorToggled(false);
                        }

                        break;

                    case 4:

                        note.setProgress(0);
                        note.setDownloading(false);
                        note.setReady(false);

                        if (animatorListener != null) {
                            animatorListener.onAnimatorToggled(true);
                        }

                        break;

                    default:
                        break;

                }

                // The one-based position from findItemWithPosition is turned back into a list
                // index.
                items.set(pair.second - 1, note);
                notifyItemChanged(pair.second - 1);
            }
        }
    }

    /**
     * Download result for an audio note. The note must be in the list and on the same channel as
     * the returned note. A new AudioNoteObject built from the returned note replaces the old one.
     * Position 1 enables it; 2 disables it and shows a network snackbar; both clear downloading.
     */
    public void onEvent(AudioDownloadResponseObject audioDownloadResponseObject) {

        final Pair<NoteObjectInterface, Integer> pair = findItemWithPosition(audioDownloadResponseObject.getNote().id);

        if (pair != null && pair.first.getChannelId().equals(audioDownloadResponseObject.getNote().channel_id)) {


            final AudioNoteObject audioNote = new AudioNoteObject(context, audioDownloadResponseObject.getNote());

            switch (audioDownloadResponseObject.getPosition()) {
                case 1:

                    audioNote.setEnabled(true);
                    audioNote.setDownloading(false);

                    // Writing the list and redrawing are posted to the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                items.set(pair.second - 1, audioNote);
                                notifyItemChanged(pair.second - 1);
                            } catch (Exception e) {
                                // An exception while replacing the row is reported to Crashlytics
                                // instead of being thrown.
                                Exception eLog = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString());
                                Crashlytics.logException(eLog);
                            }
                        }
                    });

                    break;

                case 2:

                    audioNote.setEnabled(false);
                    audioNote.setDownloading(false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.error("IndividualNoteRecycler", "Download error catched in adapter");
                            new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            items.set(pair.second - 1, audioNote);
                            notifyItemChanged(pair.second - 1);
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same lookup and channel check as the audio handler. The rebuilt PDFNoteObject replaces the
     * row for both success (1) and failure (2), and the rebind picks a layout from whether the
     * local file now exists. Failure also shows a network snackbar.
     */
    public void onEvent(PDFDownloadResponseObject pdfDownloadResponseObject) {

        final Pair<NoteObjectInterface, Integer> pair = findItemWithPosition(pdfDownloadResponseObject.getNote().id);

        if (pair != null && pair.first.getChannelId().equals(pdfDownloadResponseObject.getNote().channel_id)) {

            final PDFNoteObject pdfNote = new PDFNoteObject(context, pdfDownloadResponseObject.getNote());

            switch (pdfDownloadResponseObject.getPosition()) {
                case 1:

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.set(pair.second - 1, pdfNote);
                            notifyItemChanged(pair.second - 1);
                        }
                    });

                    break;

                case 2:

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.error("IndividualNoteRecycler", "Download error catched in adapter");
                            new SnackBar.Builder((Activity) context).withMessage("Unable to proceed. Check you network connection.").show();
                            items.set(pair.second - 1, pdfNote);
                            notifyItemChanged(pair.second - 1);
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Show no reader dialog.
     *
     * @param extension the extension
     */
    public void showNoReaderDialog(final String extension) {
        // Offers to install a viewer for the file type. The title and text use the type label for
        // the extension; "Download Now" opens the store page of the package NotetypeUtils maps the
        // extension to.
        new MaterialDialog.Builder(context)
                .title(NotetypeUtils.getTypeLabel(extension) + " Reader")
                .content("No " + NotetypeUtils.getTypeLabel(extension) + " Viewer Found.")
                .typeface(smallTypeface, mainTypeface)
                .positiveText("Download Now")
                .negativeText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        openPlayStore(NotetypeUtils.getAppPackage(extension));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /** Opens the Play Store page of the given package. **/
    private void openPlayStore(String appPackageName) {
        // Tries the store app through the market scheme first. If no activity handles it, the same
        // package opens as a web page; if that also fails, the error is only printed.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Told to disable (false) or re-enable (true) item animations while audio plays.
     */
    public interface ItemAnimatorDisableListener {

        /**
         * The player-event handler calls this with false when a progress event arrives (action 3)
         * and with true when playback ends (action 4).
         */
        void onAnimatorToggled(boolean isEnabled);
    }

    /**
     * A Picasso target and transformation in one object, tied to one image view and one note.
     * transform scales the download; when saveToFile is false it also saves the bitmap, stores the
     * path and persists the note. The target methods show the result or mark the note for
     * tap-to-load.
     */
    class LoadImageCallback implements Target, Transformation {

        /**
         * True by default. Both CDN loads in bindHolder set it to false, and that is what makes
         * transform save the bitmap.
         */
        boolean saveToFile = true;
        ImageNoteObject noteObject;
        ImageView imageView;
        int requestWidth, requestHeight;
        /**
         * Written in transform and read by the runnable it posts, which stores the path on the
         * note.
         */
        String newFilePath;

        /**
         * Instantiates a new Load image callback.
         *
         * @param imageView  the image view
         * @param noteObject the note object
         */
        LoadImageCallback(ImageView imageView, ImageNoteObject noteObject) {
            this.imageView = imageView;
            this.noteObject = noteObject;
        }

        /**
         * Is save to file boolean.
         *
         * @return the boolean
         */
        public boolean isSaveToFile() {
            return saveToFile;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is set on the main looper, and skipped if it has been recycled by the
            // time the post runs.
            UoloLogger.error("IndividualNoteRecycler", "onBitmapLoaded");

            if (noteObject == null) {
                UoloLogger.error("IndividualNoteRecycler", "Image note object is null ");

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!bitmap.isRecycled())
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
            }
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            // Shows the error image and sets the attachment flag on this note and on the list
            // entry with the same id, then rebinds that row. The rebind shows errorDrawable and
            // leaves the next load to a tap.
            UoloLogger.info("IndividualNoteRecycler", "onBitmapFailed");

            if (noteObject == null) {
                UoloLogger.error("IndividualNoteRecycler", "Image note object is null ");

            } else {
                imageView.setImageDrawable(errorDrawable);
                noteObject.setAttachmentFlag(true);
                final Pair<NoteObjectInterface, Integer> pair = findItemWithPosition(noteObject.getNoteId());

                if (pair != null) {
                    NoteObjectInterface noteObject = pair.first;

                    if (noteObject.getNoteType() == 3) {

                        final ImageNoteObject note = (ImageNoteObject) noteObject;
                        note.setAttachmentFlag(true);

                        items.set(pair.second - 1, note);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(pair.second - 1);
                                imageView.setImageDrawable(errorDrawable);
                            }
                        });

                    }
                }
            }

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Picasso calls this with the placeholder before the load starts.
            UoloLogger.info("IndividualNoteRecycler", "onPrepareLoad");
            imageView.setImageDrawable(placeHolderDrawable);
        }

        @Override
        public Bitmap transform(Bitmap source) {

            // Saving uses the full downloaded bitmap, before scaling. ImageUploaderUtils writes it
            // under Constants.imagesDirectory with the "IMG_" prefix.
            if (!isSaveToFile()) {
                newFilePath = ImageUploaderUtils.saveBitmapToFile(context, source, Constants.imagesDirectory, "IMG_", true);
            }

            UoloLogger.info("IndividualNoteRecycler", "Downloaded Bitmap size : " + (source.getByteCount() / 1024) + " KB");

            int targetH = source.getHeight();
            int targetW = source.getWidth();

            // Each side is scaled to a third: 1200x900 gives 400x300. A square a quarter of the
            // max image width (720 gives 180) is used instead when both thirds are 0, or when the
            // adapter's current imageWidth and imageHeight are both below that quarter.
            int maxImageWidth = DisplayUtils.getMaxImageWidth(context) / 4;

            int targetHeight = targetH / 3;
            int targetWidth = targetW / 3;

            if ((targetWidth == 0 && targetHeight == 0) || (imageWidth < maxImageWidth && imageHeight < maxImageWidth)) {
                UoloLogger.info("IndividualNoteRecycler", "bitmap W | H : zero " + maxImageWidth + "," + maxImageWidth);
                targetWidth = targetHeight = maxImageWidth;
            }

            // Scaled without filtering. A Picasso transformation that returns a new bitmap must
            // recycle the source. When the size is unchanged, the same bitmap comes back and must
            // not be recycled.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

            if (result != source && !source.isRecycled()) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }

            if (!isSaveToFile()) {
                UoloLogger.info("IndividualNoteRecycler", "Resized Bitmap size : " + (result.getByteCount() / 1024) + " KB");
                UoloLogger.info("IndividualNoteRecycler", "New File Path : " + newFilePath);

                // Records the downloaded size before scaling, written as "width,height".
                final String resolution = targetW + "," + targetH;
                // transform runs off the main thread. The list lookup, the list update and
                // notifyItemChanged must run on the UI thread, so they are posted to the
                // main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Pair<NoteObjectInterface, Integer> pair = findItemWithPosition(noteObject.getNoteId());

                        // If the note left the list while downloading, no path is stored or
                        // persisted.
                        if (pair == null) {
                            return;
                        }

                        // Clearing the flag and setting the path makes later binds load from the
                        // saved file. updateNote writes this to the database before the row is
                        // rebound.
                        noteObject.setAttachmentFlag(false);
                        noteObject.setMediaPathLocal(newFilePath);
                        noteObject.setBitmapResolution(resolution);

                        UoloLogger.info("IndividualNoteRecycler", "Indie Update mmLocalpath status " + noteRepository.updateNote(noteObject.buildNote()));

                        items.set(pair.second - 1, noteObject);
                        notifyItemChanged(pair.second - 1);
                    }
                });

            }

            return result;
        }

        @Override
        public String key() {
            // Picasso uses transformation keys in its cache key, so the note id keeps each note's
            // transformed bitmap separate.
            return noteObject.getNoteId();
        }

        public void setRequestSize(int imageWidth, int imageHeight) {

            this.requestHeight = imageHeight;
            this.requestWidth = imageWidth;
        }

    }


    /**
     * Setup view holder for display within RecyclerView
     */

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected CardView cardView;
        protected TextView titleText;
        protected TextView messageText;
        protected TextView timeText;
        protected ImageView statusIcon;
        protected View sendingIndicator;
        protected View dividerView;
        protected View infoLayout;
        protected CircularImageView avatarView;
        protected TextView readStatusText, errorText;
        protected LinearLayout actionLayout;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            // The base holder looks up parts every card layout is expected to have. findViewById
            // returns null when a layout lacks one, and the setTypeface calls below would then
            // throw.
            cardView = (CardView) itemView.findViewById(R.id.note_object_card);
            titleText = (TextView) itemView.findViewById(R.id.title);
            messageText = (TextView) itemView.findViewById(R.id.messageTV);
            timeText = (TextView) itemView.findViewById(R.id.date);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);

            // FONT FOR ALL
            titleText.setTypeface(mainTypeface);
            messageText.setTypeface(mainTypeface);
            timeText.setTypeface(mainTypeface);

            sendingIndicator = itemView.findViewById(R.id.indeterminateBar);
            dividerView = itemView.findViewById(R.id.headerDivider);

            infoLayout = itemView.findViewById(R.id.infoLayout);
            avatarView = (CircularImageView) itemView.findViewById(R.id.avatar);
            readStatusText = (TextView) itemView.findViewById(R.id.readStatus);
            readStatusText.setTypeface(mainTypeface);

            errorText = (TextView) itemView.findViewById(R.id.captionText);
            errorText.setTypeface(smallTypeface);

            actionLayout = (LinearLayout) itemView.findViewById(R.id.actionLayout);
            // Starts hidden; bindHolder shows it only for failed sends.
            actionLayout.setVisibility(View.GONE);


            // showRecipients is read when the holder is created. With it off, the recipient row
            // starts hidden and the received-note branch never reopens it.
            if (!showRecipients) {
                infoLayout.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                readStatusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Custom ViewHolder for RSVP NOTE Type
     */
    public class RsvpNoteHolder extends ViewHolder {
        /**
         * The Title view.
         */
        public TextView titleView, dateText, locationText;
        /**
         * The Response button.
         */
        public RSVPResponseButton responseButton;
        /**
         * The Card layout.
         */
        public LinearLayout cardLayout;
        private TextView footerText;

        /**
         * Instantiates a new Rsvp note holder.
         *
         * @param itemView the item view
         */
        public RsvpNoteHolder(View itemView) {
            super(itemView);
            // Uses the same messageTV id as the base messageText, so both fields refer to one
            // view.
            titleView = (TextView) itemView.findViewById(R.id.messageTV);
            titleView.setTypeface(mainTypeface);

            dateText = (TextView) itemView.findViewById(R.id.dateText);
            dateText.setTypeface(mainTypeface);

            locationText = (TextView) itemView.findViewById(R.id.dateEndText);
            locationText.setTypeface(mainTypeface);

            responseButton = (RSVPResponseButton) itemView.findViewById(R.id.responseButton);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.cardLayout);

            // On API 21 and above, the card layout gets a state selector background and an
            // elevation of -2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardLayout.setBackgroundResource(R.drawable.card_state_selector);
                cardLayout.setElevation(-2);
            }

            footerText = (TextView) itemView.findViewById(R.id.footerText);
            footerText.setTypeface(smallTypeface);
        }
    }

    /**
     * Custom ViewHolder for IMAGE NOTE Type
     */
    public class ImageNoteHolder extends ViewHolder {
        /**
         * The Image view.
         */
        protected ImageView imageView;
        /**
         * The Caption text.
         */
        protected TextView captionText;
        /**
         * The Caption layout.
         */
        protected LinearLayout captionLayout;

        /**
         * Instantiates a new Image note holder.
         *
         * @param itemView the item view
         */
        public ImageNoteHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            // captionText and captionLayout use the captionText and actionLayout ids, so they are
            // the same views as the base errorText and actionLayout.
            captionText = (TextView) itemView.findViewById(R.id.captionText);
            captionText.setTypeface(smallTypeface);
            captionLayout = (LinearLayout) itemView.findViewById(R.id.actionLayout);
            captionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Custom ViewHolder for AUDIO NOTE Type
     */
    public class AudioNoteHolder extends ViewHolder {
        /**
         * The Play icon.
         */
        public ImageView playIcon;
        /**
         * The Duration text.
         */
        public TextView durationText;
        /**
         * The Progress bar.
         */
        ProgressBar progressBar;

        /**
         * Instantiates a new Audio note holder.
         *
         * @param itemView the item view
         */
        public AudioNoteHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.layout_progress_bar);
            playIcon = (ImageView) itemView.findViewById(R.id.img_play_button);

            // durationText is the layout's titleText view. bindHolder puts either a duration or a
            // size in KB into it.
            durationText = (TextView) itemView.findViewById(R.id.titleText);
            durationText.setTypeface(mainTypeface);

            // The spinner and the determinate bar are both tinted with SRC_IN. Max 0 leaves the
            // bar empty until a duration is known.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(com.drarobex.notes.commons.R.color.green_primary),
                    PorterDuff.Mode.SRC_IN);

            progressBar.getProgressDrawable().setColorFilter(
                    context.getResources().getColor(com.drarobex.notes.commons.R.color.green_primary),
                    PorterDuff.Mode.SRC_IN);

            progressBar.setMax(0);
        }
    }

    /**
     * Custom ViewHolder for QUIZ NOTE Type
     */
    public class QuizNoteHolder extends ViewHolder {
        /**
         * The Start button.
         */
        public Button startButton, viewButton, resumeButton;
        /**
         * The Button layout.
         */
        public LinearLayout buttonLayout;
        /**
         * The Quiz icon.
         */
        public ImageView quizIcon;

        /**
         * Instantiates a new Quiz note holder.
         *
         * @param itemView the item view
         */
        public QuizNoteHolder(View itemView) {
            super(itemView);

            startButton = (Button) itemView.findViewById(R.id.quizButton);
            viewButton = (Button) itemView.findViewById(R.id.viewButton);
            resumeButton = (Button) itemView.findViewById(R.id.resumeButton);
            // buttonLayout holds the view and resume buttons; bindHolder shows it or hides it as
            // one unit.
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.buttonLayout);

            quizIcon = (ImageView) itemView.findViewById(R.id.quizIcon);
        }
    }


    /**
     * Custom ViewHolder for CHECK_LIST NOTE Type
     */
    public class CheckListHolder extends ViewHolder {
        /**
         * The Check list layout.
         */
        public LinearLayout checkListLayout;

        /**
         * Instantiates a new Check list holder.
         *
         * @param itemView the item view
         */
        public CheckListHolder(View itemView) {
            super(itemView);
            // bindHolder fills this layout with the note's own item views on every bind.
            checkListLayout = (LinearLayout) itemView.findViewById(R.id.checkListLayout);
        }
    }

    /**
     * Custom ViewHolder for PDF NOTE Type
     */
    public class PDFNoteHolder extends ViewHolder {
        /**
         * The Title view.
         */
        public TextView titleView, nameText, urlText, sizeText;
        /**
         * The Status text.
         */
        public TextView statusText;
        /**
         * The Download button.
         */
        public ImageView pdfIcon, downloadButton;
        /**
         * The Progress layout.
         */
        public FrameLayout progressLayout;
        /**
         * The Left layout.
         */
        public LinearLayout fileActionLayout, leftLayout;
        /**
         * The Inner view.
         */
        public View innerView;

        public TextView actionText;

        /**
         * Instantiates a new Pdf note holder.
         *
         * @param itemView the item view
         */
        public PDFNoteHolder(View itemView) {
            super(itemView);
            // titleView is the messageTV view shared with messageText. innerView is the progress
            // view shown once a download has been requested.
            titleView = (TextView) itemView.findViewById(R.id.messageTV);
            innerView = itemView.findViewById(R.id.inner_view);

            titleView.setTypeface(mainTypeface);

            leftLayout = (LinearLayout) itemView.findViewById(R.id.leftLayout);
            fileActionLayout = (LinearLayout) itemView.findViewById(R.id.fileActionLayout);
            statusText = (TextView) itemView.findViewById(R.id.statusText);
            statusText.setTypeface(mainTypeface);
            downloadButton = (ImageView) itemView.findViewById(R.id.downloadButton);
            pdfIcon = (ImageView) itemView.findViewById(R.id.iconPdf);

            actionText = (TextView) itemView.findViewById(R.id.actionText);
            actionText.setTypeface(mainTypeface);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            nameText.setTypeface(mainTypeface);
            urlText = (TextView) itemView.findViewById(R.id.urlText);
            urlText.setTypeface(mainTypeface);
            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            sizeText.setTypeface(mainTypeface);

            progressLayout = (FrameLayout) itemView.findViewById(R.id.progressLayout);
        }
    }

    /**
     * The type Other note holder.
     */
    public class OtherNoteHolder extends ViewHolder {
        /**
         * The Text view.
         */
        public TextView textView;

        /**
         * Instantiates a new Other note holder.
         *
         * @param itemView the item view
         */
        public OtherNoteHolder(View itemView) {
            super(itemView);
            // The messageTV view again, so in case 11 the warning text replaces the message set
            // earlier in bindHolder.
            textView = (TextView) itemView.findViewById(R.id.messageTV);
            textView.setTypeface(mainTypeface);
        }
    }
}
