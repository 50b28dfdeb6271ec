/*
 * Binds a list of contest submissions into full-item views, each showing poster details, like and
 * share counts, and either a still image with bundled background audio or an HLS video streamed
 * over HTTP. The adapter owns one ExoPlayer, one MediaPlayer and one CountDownTimer shared by all
 * rows, so onBindViewHolder releases all three before binding text through bindContent and media
 * through bindMedia. An image item advances when a fixed timer fires and a video item when
 * playback ends, both through listener.onItemCompleted. The last item instead plays a finish
 * animation and shows a snackbar. Taps on back, like, share and description go through
 * ViewHolderClass.onClick to the same listener.
 */
package com.drarobex.notes.ui.fuzeVideoFeed.videofeed.ui.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarobex.notes.R;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.ui.fuzeVideoFeed.videofeed.data.model.VideoFeedSubmissionsModel;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.quiz.utils.GlideWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class FuzeVideoFeedAdapter extends RecyclerView.Adapter<FuzeVideoFeedAdapter.ViewHolderClass> {
    /**
     * Holders keyed by the adapter position they were last bound to; filled in onBindViewHolder
     * and read by getViewHolder. A holder rebound at another position also stays under its old key
     * until that key is overwritten.
     */
    private final HashMap<Integer, ViewHolderClass> viewHolders;
    /**
     * Taken from the parent in onCreateViewHolder. Avatar drawing, audio, player and string
     * lookups all need it, so no binding can run before a holder has been created.
     */
    public Context context;
    public ArrayList<VideoFeedSubmissionsModel> videoList;
    /**
     * Only one video player exists at a time; playVideo builds a new one per bind and
     * releasePlayer frees it.
     */
    private SimpleExoPlayer player;
    public ButtonClickListener listener;
    private LetterTileProvider tileProvider;
    /**
     * Background audio player for image items, created in startBackgroundAudio and cleared by
     * releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Timer that ends an image item; a null value tells a pending onFinish callback that the
     * advance was cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Audio offset in milliseconds where the next image item resumes the background track. It is
     * set to the stop point when an item advances and back to 0 after the last item.
     */
    private int savedPosition = 0;
    /**
     * Offset read just before release in onAudioFinished, because the player can no longer report
     * it afterwards.
     */
    private int currentPosition = 0;
    /**
     * How long an image item stays on screen, 5000 ms, before onAudioFinished advances the feed.
     */
    private int timeoutMillis = 5000;


    public FuzeVideoFeedAdapter(ArrayList<VideoFeedSubmissionsModel> videoList, ButtonClickListener listener) {
        this.videoList = videoList;
        this.listener = listener;
        this.viewHolders = new HashMap<>();
    }

    /**
     * Resets a holder to its loading state, with only the progress bar visible, until the media
     * branch of bindMedia reveals the right view.
     */
    private void showLoading(ViewHolderClass holder) {
        holder.errorLayout.setVisibility(View.GONE);
        holder.imageContentView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a round letter-tile placeholder from the user's name. The tile provider is created
     * lazily, once per adapter. The font is loaded as a resource on Android O and later and from
     * the assets folder on older versions, because Resources.getFont needs API 26.
     */
    private Bitmap createAvatar(VideoFeedSubmissionsModel videoFeedSubmissionsModel) {
        if (tileProvider == null) {
            Typeface typeface;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = context.getResources().getFont(R.font.nunitosansregular);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima/nunitosansregular.ttf");
            }
            tileProvider = new LetterTileProvider(context, context.getResources().getDimensionPixelSize(R.dimen.text_size_16_sp), typeface);
        }
        // A null or empty name becomes an empty string before the tile is drawn; the tile is
        // square, with both sides taken from the 45dp dimension.
        String avatar = (videoFeedSubmissionsModel.getUser().getName() == null || TextUtils.isEmpty(videoFeedSubmissionsModel.getUser().getName())) ? "" : videoFeedSubmissionsModel.getUser().getName();
        int tileSize = context.getResources().getDimensionPixelOffset(R.dimen.height_45dp);
        Bitmap bitmap = tileProvider.getLetterTile(avatar, avatar, tileSize, tileSize, false);
        CircleTransform circleTransform = new CircleTransform();
        return circleTransform.cropToCircle(bitmap);
    }

    /**
     * Plays the bundled track for an image item and arms the advance timer. The raw resource is
     * opened as a file descriptor and handed to a fresh MediaPlayer with its offset and length,
     * then closed. prepare runs synchronously before the seek. The timer starts whether or not the
     * descriptor was obtained. Any exception goes straight to onAudioFinished, so the feed still
     * moves on.
     */
    private void startBackgroundAudio(int position,LottieAnimationView finishAnimation) {
        try {
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor path = context.getResources().openRawResourceFd(R.raw.fuze_bg_audio);
            if (path != null) {
                mediaPlayer.setDataSource(path.getFileDescriptor(), path.getStartOffset(), path.getLength());
                path.close();
                mediaPlayer.prepare();
                // Restart the track when resuming would run past its end
                if (savedPosition >= mediaPlayer.getDuration()) {
                    savedPosition = 0;
                }
                // For example, with a 30000 ms track and a savedPosition of 12000, the music picks
                // up at 12 s; a saved value of 30000 or more was reset to 0 just above.
                mediaPlayer.seekTo(savedPosition);
                mediaPlayer.start();
            }
            // Image items are shown for a fixed time before moving on
            countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The null check lets cancelTimer disarm an advance that is already queued:
                    // once the field has been cleared, this finish does nothing.
                    if (countDownTimer != null) {
                        onAudioFinished(position,finishAnimation);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            onAudioFinished(position,finishAnimation);
        }
    }

    /**
     * Streams an HLS playlist for a video item. A new SimpleExoPlayer is built on each call,
     * prepared, set to start as soon as it can and attached to the holder's PlayerView. The
     * previous player is freed earlier by releaseAll in onBindViewHolder. The listener keeps the
     * progress bar and error panel in step with playback and decides what happens when the stream
     * ends.
     */
    private void playVideo(String videoUrl, int position,ViewHolderClass holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.finishAnimation.setVisibility(View.GONE);
        player = null;
        HlsMediaSource mediaSource =
                new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory())
                        .createMediaSource(Uri.parse(videoUrl));
        player = new SimpleExoPlayer.Builder(context).build();
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
        holder.videoView.setPlayer(player);
        player.addListener(new Player.EventListener() {
                               @Override
                               public void onPlayerError(@NonNull ExoPlaybackException error) {
                                   // Any playback error swaps the video for the error panel with
                                   // its background; nothing here advances the feed, so the item
                                   // stays until the user moves on.
                                   holder.progressBar.setVisibility(View.GONE);
                                   holder.videoView.setVisibility(View.GONE);
                                   holder.errorLayout.setVisibility(View.VISIBLE);
                                   holder.errorLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.fuze_error_bg_drawable));
                               }

                               @Override
                               public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                   // Idle needs no change; buffering shows the spinner, and ready
                                   // hides both the spinner and the error panel.
                                   switch (playbackState) {
                                       case Player.STATE_IDLE:
                                           break;
                                       case Player.STATE_BUFFERING:
                                           holder.errorLayout.setVisibility(View.GONE);
                                           holder.progressBar.setVisibility(View.VISIBLE);
                                           break;
                                       case Player.STATE_READY:
                                           holder.errorLayout.setVisibility(View.GONE);
                                           holder.progressBar.setVisibility(View.GONE);
                                           break;
                                       case Player.STATE_ENDED:
                                           // At the end of the last item, the finish animation and
                                           // snackbar take the place of advancing; at any other
                                           // position the host is asked to move on. Example: with
                                           // 4 items, position 3 ends the feed and position 1
                                           // calls onItemCompleted(1).
                                           if (videoList.size() - 1 == position) {
                                               showLastVideoMessage(holder.finishAnimation);
                                           } else {
                                               listener.onItemCompleted(position);
                                               holder.finishAnimation.setVisibility(View.GONE);
                                           }
                                   }
                               }
                           }
        );
    }

    /**
     * Ends an image item. On the last item the offset is reset to 0, so a later pass starts the
     * track from the beginning. On other items it is kept for the next image item and the host is
     * told the item completed. Nothing is reported when no MediaPlayer exists, for instance after
     * releaseAll has cleared it, but the timer is cancelled either way.
     */
    private void onAudioFinished(int position,LottieAnimationView finishAnimation) {
        if (mediaPlayer != null) {
            // Read before releasePlayer-style cleanup, since the offset is lost once the
            // MediaPlayer is released.
            currentPosition = mediaPlayer.getCurrentPosition();
            releaseMediaPlayer();
            if (videoList.size() - 1 == position) {
                showLastVideoMessage(finishAnimation);
                savedPosition = 0;
            } else {
                savedPosition = currentPosition;
                listener.onItemCompleted(position);
            }
        }
        cancelTimer();
    }

    /**
     * Marks the end of the feed: reveals and plays the finish animation and shows a long snackbar
     * anchored to it.
     */
    private void showLastVideoMessage(LottieAnimationView finishAnimation) {
        finishAnimation.setVisibility(View.VISIBLE);
        finishAnimation.playAnimation();
        Snackbar.make(finishAnimation, context.getString(R.string.fuze_last_video_text), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Stops, resets and releases the audio player, then drops the reference so onAudioFinished and
     * later calls treat it as gone.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Both cancelling and nulling matter: the null is what disarms an onFinish callback that may
     * already be posted.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Pauses, stops and releases the video player and drops the reference; it does nothing when no
     * player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Fills the non-media parts of a row. Each text view is hidden when its value is null or
     * empty, so a recycled row never shows text left over from a previous item.
     */
    public void bindContent(VideoFeedSubmissionsModel videoFeedSubmissionsModel, ViewHolderClass holder) {
        Bitmap avatarBitmap = createAvatar(videoFeedSubmissionsModel);
        // The letter tile is set first so something shows while Picasso fetches the profile image
        // with a circle crop; if that load fails, the tile is put back.
        holder.avatar.setImageBitmap(avatarBitmap);
        try {
            RequestCreator request = Picasso.with(context).load(videoFeedSubmissionsModel.getUser().getProfileImage());
            request.transform(new CircleTransform());
            request.into(holder.avatar, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    holder.avatar.setImageBitmap(avatarBitmap);
                }
            });
        } catch (Exception e) {
            // Failures while starting the Picasso request are only logged, and the tile set above
            // stays.
            e.printStackTrace();
        }
        if (videoFeedSubmissionsModel.getUser().getName() != null && !TextUtils.isEmpty(videoFeedSubmissionsModel.getUser().getName())) {
            holder.userName.setVisibility(View.VISIBLE);
            holder.userName.setText(videoFeedSubmissionsModel.getUser().getName());
        } else {
            holder.userName.setVisibility(View.GONE);
        }
        if (videoFeedSubmissionsModel.getUser().getSchoolInfo() != null && !TextUtils.isEmpty(videoFeedSubmissionsModel.getUser().getSchoolInfo())) {
            holder.schoolInfo.setVisibility(View.VISIBLE);
            holder.schoolInfo.setText(videoFeedSubmissionsModel.getUser().getSchoolInfo());
        } else {
            holder.schoolInfo.setVisibility(View.GONE);
        }
        if (videoFeedSubmissionsModel.isWinner()) {
            holder.winnerText.setVisibility(View.VISIBLE);
        } else {
            holder.winnerText.setVisibility(View.GONE);
        }
        if (videoFeedSubmissionsModel.getContest().getName() != null && !TextUtils.isEmpty(videoFeedSubmissionsModel.getContest().getName())) {
            holder.contextName.setVisibility(View.VISIBLE);
            holder.contextName.setText(videoFeedSubmissionsModel.getContest().getName());
        } else {
            holder.contextName.setVisibility(View.GONE);
        }
        if (videoFeedSubmissionsModel.getDescription() != null && !TextUtils.isEmpty(videoFeedSubmissionsModel.getDescription())) {
            holder.contextInfo.setVisibility(View.VISIBLE);
            holder.contextInfo.setText(videoFeedSubmissionsModel.getDescription().trim());
        } else {
            holder.contextInfo.setVisibility(View.GONE);
        }
        // The like icon follows the model's flag; ViewHolderClass.onClick updates the flag and the
        // icon together when the icon is tapped.
        if (videoFeedSubmissionsModel.isLiked()) {
            holder.likeIcon.setImageResource(R.drawable.ic_fuze_video_like_active);
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_fuze_video_like_un_active);
        }
        holder.likeCount.setText(String.valueOf(videoFeedSubmissionsModel.getStats().getLikeCount()));
        holder.shareCount.setText(String.valueOf(videoFeedSubmissionsModel.getStats().getShareCount()));
    }

    /**
     * Stops every kind of playback the adapter owns. It runs before each bind and when an image
     * fails to load. The timer is cancelled before the audio is released, so no late onFinish can
     * advance the feed.
     */
    public void releaseAll() {
        releasePlayer();
        cancelTimer();
        releaseMediaPlayer();
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Returns the holder last bound at this position, or null if no holder has been bound there.
     */
    public ViewHolderClass getViewHolder(int position) {
        return viewHolders.get(position);
    }

    /**
     * Looks up every view of the item layout once and routes clicks on back, like, share and
     * description to onClick.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LottieAnimationView likeIcon;
        private final LottieAnimationView finishAnimation;
        private final AppCompatImageView avatar;
        private final Group contentGroup;
        private final AppCompatTextView userName;
        private final AppCompatTextView schoolInfo;
        private final AppCompatTextView contextName;
        private final AppCompatTextView contextInfo;
        private final PlayerView videoView;
        private final ProgressBar progressBar;
        private final AppCompatImageView contentImage;
        private final AppCompatTextView likeCount;
        private final AppCompatTextView shareCount;
        private final AppCompatTextView winnerText;
        private final LinearLayout errorLayout;
        private final ConstraintLayout imageContentView;

        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            // The back button and share icon are only needed to wire clicks, so they are kept as
            // locals.
            AppCompatImageButton backButton = itemView.findViewById(R.id.iv_back_btn);
            avatar = itemView.findViewById(R.id.iv_user_profile);
            userName = itemView.findViewById(R.id.tv_user_name);
            schoolInfo = itemView.findViewById(R.id.tv_school_info);
            winnerText = itemView.findViewById(R.id.tv_winner_text);
            videoView = itemView.findViewById(R.id.pv_content_video);
            contentImage = itemView.findViewById(R.id.iv_content_image);
            contextName = itemView.findViewById(R.id.tv_context_name_text);
            contextInfo = itemView.findViewById(R.id.tv_context_info_text);
            likeIcon = itemView.findViewById(R.id.iv_like);
            likeCount = itemView.findViewById(R.id.tv_like_count);
            ImageView shareIcon = itemView.findViewById(R.id.iv_share);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            progressBar = itemView.findViewById(R.id.progressBar);
            errorLayout = itemView.findViewById(R.id.ll_error);
            finishAnimation = itemView.findViewById(R.id.iv_lottie_finish_animation);
            contentGroup = itemView.findViewById(R.id.groupIds);
            imageContentView = itemView.findViewById(R.id.clImageContentView);
            backButton.setOnClickListener(this);
            likeIcon.setOnClickListener(this);
            shareIcon.setOnClickListener(this);
            contextInfo.setOnClickListener(this);
        }

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            // The model is fetched by the holder's current adapter position at click time, so it
            // refers to whichever item the recycled holder shows now.
            VideoFeedSubmissionsModel videoFeedSubmissionsModel = videoList.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.iv_back_btn:
                    listener.onBackClicked(videoFeedSubmissionsModel);
                    break;
                case R.id.iv_like:
                    // Likes go one way: a tap on an item already liked is ignored. The Lottie like
                    // animation plays once, and when it ends it is replaced by the static active
                    // icon with a zoom-in. The count rises locally before the listener runs, and
                    // the listener receives the model before setLiked(true) marks it.
                    if (!videoFeedSubmissionsModel.isLiked()) {
                        likeIcon.setAnimation(R.raw.like_animation);
                        likeIcon.playAnimation();
                        likeIcon.setRepeatCount(0);
                        likeIcon.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                likeIcon.setImageResource(R.drawable.ic_fuze_video_like_active);
                                Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                                likeIcon.setAnimation(animation1);
                                likeIcon.startAnimation(animation1);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        videoFeedSubmissionsModel.getStats().setLikeCount(videoFeedSubmissionsModel.getStats().getLikeCount() + 1);
                        try {
                            likeCount.setText(String.valueOf(videoFeedSubmissionsModel.getStats().getLikeCount()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.onLikeClicked(videoFeedSubmissionsModel);
                        videoFeedSubmissionsModel.setLiked(true);
                    }
                    break;
                case R.id.iv_share:
                    // Shares have no guard: each tap adds one to the local count and notifies the
                    // listener.
                    videoFeedSubmissionsModel.getStats().setShareCount(videoFeedSubmissionsModel.getStats().getShareCount() + 1);
                    try {
                        shareCount.setText(String.valueOf(videoFeedSubmissionsModel.getStats().getShareCount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onShareClicked(videoFeedSubmissionsModel);
                    break;
                case R.id.tv_context_info_text:
                    listener.onContextInfoClicked(videoFeedSubmissionsModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the media branch by content type. Only a case-insensitive match of "image" takes the
     * image path; any other value, including null, is treated as an HLS video URL. For images, the
     * background audio and timer start before the picture loads, so the 5 s count runs from bind
     * time rather than from when the image appears.
     */
    public void bindMedia(VideoFeedSubmissionsModel videoFeedSubmissionsModel, ViewHolderClass holder, int position) {
        showLoading(holder);
        if ("image".equalsIgnoreCase(videoFeedSubmissionsModel.getContentType())) {
            startBackgroundAudio(position,holder.finishAnimation);
            holder.imageContentView.setVisibility(View.VISIBLE);
            holder.finishAnimation.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            GlideWrapper.GlideWrapperBuilder glideWrapperBuilder = new GlideWrapper.GlideWrapperBuilder(videoFeedSubmissionsModel.getContentUrl(), holder.contentImage, context);
            glideWrapperBuilder.setOnLoadingFinishedListener(new GlideWrapper.OnGlideLoadingFinishedListener() {
                @Override
                public void onSuccess(Object resource) {
                    // A loaded image hides contentGroup and the spinner.
                    holder.contentGroup.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    // A failed image shows contentGroup and stops the audio and timer through
                    // releaseAll, so the feed does not advance on its own.
                    holder.contentGroup.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    releaseAll();
                }
            });
            glideWrapperBuilder.setScaleType(GlideWrapper.ScaleType.FIT_CENTER);
            glideWrapperBuilder.load();
        } else {
            holder.errorLayout.setVisibility(View.GONE);
            holder.imageContentView.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            playVideo(videoFeedSubmissionsModel.getContentUrl(), position, holder);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClass holder, int position) {
        // Order matters: releasing first frees the previous item's player, timer and audio before
        // new ones are created. The holder is recorded by position before media binding starts.
        releaseAll();
        VideoFeedSubmissionsModel videoFeedSubmissionsModel = videoList.get(position);
        bindContent(videoFeedSubmissionsModel, holder);
        viewHolders.put(position, holder);
        bindMedia(videoFeedSubmissionsModel, holder, position);
    }

    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stores the parent's context for the other methods and inflates the item layout without
        // attaching it, because RecyclerView attaches rows itself.
        context = parent.getContext();
        return new ViewHolderClass(LayoutInflater.from(context).inflate(R.layout.fuze_feed_watch_video_layout, parent, false));
    }
}
