/*
 * Binds a list of notes into a grid of media tiles. Type 3 notes show a downscaled image from
 * their local file and open a preview when tapped. Type 8 and 16 notes show the file with a play
 * icon and a duration badge, and open a video player when tapped. Both tap paths first request a
 * storage permission through PermissionUtils. Selection state is kept in each note's isSelected
 * flag and in the adapter-wide selectionMode flag; long presses and taps on the select overlay
 * change these, report each change to the SelectImageListener, and then redraw every row.
 */
package com.drarobex.notes.ui.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.ui.videoplayer.VideoPlayerActivity;
import com.drarobex.notes.utils.PermissionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class ImageMediaAdapter extends RecyclerView.Adapter<ImageMediaAdapter.ViewHolder> {
    /**
     * The adapter keeps the list object given to setNotes and writes selection flags into its
     * notes directly; it is null until setNotes is called.
     */
    public List<Note> notes;
    Activity activity;
    /**
     * Shared by all tiles: while it is true, every tile shows its select overlay. Any long press
     * flips it, and exitSelectionMode clears it.
     */
    private boolean selectionMode = false;
    private SelectImageListener listener;
    /**
     * Starts as a center-crop option set. Each image bind replaces it with a copy that also
     * carries that note's override size.
     */
    private RequestOptions requestOptions = new RequestOptions().centerCrop();
    private int itemSize;

    ImageMediaAdapter(Activity activity) {
        this.activity = activity;
        // The tile size is a third of the screen width, for example 1080 / 3 = 360. Bound images
        // compare their scaled size against it.
        itemSize = DisplayUtils.getScreenWidth(activity) / 3;
    }

    // Resolution is stored as "width,height"
    private int parseHeight(String resolution) {
        // A null or empty resolution gives 0 for both sides, so a missing value is treated as
        // unknown instead of being parsed.
        if (TextUtils.isEmpty(resolution)) return 0;
        String resolutionSplit[] = resolution.split(",");
        // For "1920,1080" the split gives ["1920", "1080"], so this returns 1080.
        int height = Integer.parseInt(resolutionSplit[1]);
        return height;

    }

    /**
     * Works like parseHeight but reads the first field, so "1920,1080" gives 1920 and an empty
     * string gives 0.
     */
    private int parseWidth(String resolution) {
        if (TextUtils.isEmpty(resolution)) return 0;
        String resolutionSplit[] = resolution.split(",");
        int width = Integer.parseInt(resolutionSplit[0]);
        return width;

    }

    /**
     * Opens the file with a MediaPlayer only to read its length in milliseconds. If anything
     * throws, the result stays 0, and any player that was created is released in finally.
     */
    private int getVideoDuration(File file) {
        MediaPlayer mMediaPlayer = null;
        int duration = 0;
        try {
             // MediaPlayer.create returns null when it cannot open the file. The getDuration call
             // then throws and is caught, so the duration stays 0.
             mMediaPlayer = MediaPlayer.create(activity, Uri.fromFile(file));
            duration = mMediaPlayer.getDuration();
        } catch (Exception e) {
            UoloLogger.logException("ImageMediaAdapter", "Exception",e);
            // Logs the exception locally and also sends a Crashlytics report built from the same
            // exception.
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
        } finally {
            if (mMediaPlayer != null)
                mMediaPlayer.release();
        }
        return duration;
    }

    /**
     * Hands the note's local file path to the player under STREAMING_URL_KEY. If starting the
     * activity throws, an indefinite snackbar on the tile reports it.
     */
    void playVideo(Note note, ImageMediaAdapter.ViewHolder holder){
        try {
            Intent x = new Intent(activity, VideoPlayerActivity.class);

            x.putExtra("STREAMING_URL_KEY",note.mmpath_local);
            activity.startActivity(x);
        } catch (Exception e) {
            Snackbar.make(holder.itemView,"Not able to play the video.", Snackbar.LENGTH_INDEFINITE).show();
            UoloLogger.logException("ImageMediaAdapter", "Exception",e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
        }
    }
    /**
     * Hides the overlay on every tile by redrawing the whole list. The per-note isSelected flags
     * are left unchanged.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (notes == null)
            return 0;
        return notes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Recycled holders still carry the previous note's click listener, pending image load and
        // video badges. These are reset first, so a note of another type, or with a missing file,
        // ends up as an empty tile with no tap action.
        final Note note = notes.get(position);

        holder.itemView.setOnClickListener(null);
        Glide.with(activity).clear(holder.mediaImage);
        holder.videoIcon.setVisibility(View.GONE);
        holder.videoTime.setVisibility(View.GONE);

        if (notes.get(position).note_type == 3) {
            holder.videoIcon.setVisibility(View.GONE);
            holder.videoTime.setVisibility(View.GONE);

            // The image is loaded only if the path is non-empty and the file exists on disk;
            // otherwise the tile stays blank.
            if (!note.mmpath_local.isEmpty()) {
                File file = new File(note.mmpath_local);
                if (file.exists()) {
                    int w = parseWidth(note.bitmap_resolution);
                    int h = parseHeight(note.bitmap_resolution);

                    // The image is loaded at a third of its stored resolution, so "1920,1080"
                    // becomes an override of 640 x 360.
                    w = w / 3;
                    h = h / 3;
                    UoloLogger.debug("ImageMediaAdapter","Loading Resolution W & H: "+note.bitmap_resolution);
                    UoloLogger.debug("ImageMediaAdapter","Loading Resolution : "+w+","+h);
                    // Both branches only write debug logs. The load below runs the same way
                    // whatever they find.
                    if (w==0&&h==0) {
                        UoloLogger.debug("ImageMediaAdapter", "bitmap W | H : zero ");
                    }
                    else if(w<itemSize &&
                            h<itemSize){
                        UoloLogger.debug("ImageMediaAdapter", "bitmap W | H : zero ");
                    }
                    requestOptions = requestOptions.override(w, h);
                    // Caches both the source and the resized data on disk. A placeholder shows
                    // while loading, and an error drawable shows if decoding fails.
                    Glide.with(activity)
                            .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(requestOptions)
                            .error(R.drawable.ic_error_new)
                            .placeholder(R.drawable.ic_placeholder_new)
                            .load(file)
                            .into(holder.mediaImage);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null) {
                                // From Android 10 (Q) on, read access is requested; below that,
                                // write access is requested.
                                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;

                                PermissionUtils.requestPermission(activity, holder.itemView, permission, new PermissionUtils.OnPermissionSuccessListener() {
                                    @Override
                                    public void onPermissionSuccess() {
                                        // The preview is opened by note id only. A note without an
                                        // id is logged, and nothing opens.
                                        if (note.id != null && !note.id.isEmpty()) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("note_id", note.id);
                                            openPreview(bundle);
                                        } else {
                                            UoloLogger.error("ImageMediaAdapter", "note id is not present");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        else if ((notes.get(position).note_type == 8 || notes.get(position).note_type == 16) && !note.mmpath_local.isEmpty() ) {
            // The thumbnail, duration badge and play action are set up only when the path points
            // to an existing file.
            File file = new File(note.mmpath_local);
            if (file.exists()) {
                // The duration is read on the bind call itself by opening a MediaPlayer. An
                // unreadable file gives 0, which shows as "00:00".
                int duration = getVideoDuration(file);

                int timeDur = duration/1000;
                // Formatting in UTC turns the millisecond count into mm:ss with no zone offset.
                // For example, 83500 ms shows "01:23". From one hour on, hours are shown too, so
                // 3700000 ms shows "1:01:40".
                TimeZone timeZone =  TimeZone.getTimeZone("UTC");
                SimpleDateFormat formatter = new SimpleDateFormat(duration >= 3600000 ? "H:mm:ss" : "mm:ss");
                formatter.setTimeZone(timeZone);
                String timeDuration = formatter.format(new Date(duration));

                // No size override or cache options are applied here. Glide decodes the file, and
                // a black screen drawable is shown on failure.
                Glide.with(activity)
                        .load(file)
                        .error(R.drawable.black_screen)
                        .into(holder.mediaImage);

                holder.videoTime.setText(timeDuration);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.videoTime.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;

                            PermissionUtils.requestPermission(activity, holder.itemView, permission, new PermissionUtils.OnPermissionSuccessListener() {
                                @Override
                                public void onPermissionSuccess() {
                                    playVideo(note,holder);
                                }
                            });
                        }
                    }
                });
            }
        }

        // Every tile reads the shared flag at bind time, so a change to it only shows on screen
        // once notifyDataSetChanged rebinds all rows.
        if (selectionMode)
            holder.selectContainer.setVisibility(View.VISIBLE);
        else
            holder.selectContainer.setVisibility(View.GONE);

        // The checkbox state comes from the note itself, so it stays correct when holders are
        // recycled.
        holder.checkBox.setChecked(notes.get(position).isSelected);

        // A long press flips selection mode for the whole grid and toggles this note. Returning
        // true consumes the press, so the click listener set above does not fire on
        // release.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectionMode = !selectionMode;
                // The position here is the one captured at bind time. The full refresh below
                // rebinds every row, so each listener gets a fresh position afterwards.
                if(!notes.get(position).isSelected) {
                    notes.get(position).isSelected=true;
                    holder.checkBox.setChecked(true);
                    if(listener!=null)
                        listener.onImageSelected(note);
                } else {
                    notes.get(position).isSelected=false;
                    if(listener!=null)
                        listener.onImageDeselected(note);
                    holder.checkBox.setChecked(true);
                }
                // Rebinds every row so that all tiles pick up the new selectionMode and check
                // states.
                notifyDataSetChanged();
                return true;
            }
        });

        // Tapping the overlay toggles only this note and leaves selectionMode as it is. The
        // listener hears about each select or deselect.
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!notes.get(position).isSelected) {
                    notes.get(position).isSelected=true;
                    holder.checkBox.setChecked(true);
                    if(listener!=null)
                        listener.onImageSelected(note);
                } else {
                    notes.get(position).isSelected=false;
                    if(listener!=null)
                        listener.onImageDeselected(note);
                    holder.checkBox.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_media_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d("ImageMediaAdapter", "onViewRecycled: ");
    }

    /**
     * Replaces the backing list by reference and redraws every row. Later selection changes write
     * isSelected on the notes of this same list.
     */
    void setNotes(List<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    public void setListener(SelectImageListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the tile's child views once per inflated row, so binding a row needs no further
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView mediaImage,videoIcon,selectedIcon;
        private final TextView videoTime;
        private final ConstraintLayout selectContainer;
        private final AppCompatCheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            mediaImage = itemView.findViewById(R.id.iv_media_image);
            videoIcon = itemView.findViewById(R.id.iv_video_ic);
            videoTime = itemView.findViewById(R.id.tv_video_time);
            selectedIcon = itemView.findViewById(R.id.iv_selected_view);
            selectContainer = itemView.findViewById(R.id.cl_select_media);
            checkBox = itemView.findViewById(R.id.cb_select);
        }
    }

    /**
     * Copies the bundle's extras, which here hold the note_id, into the intent that starts
     * PreviewActivity.
     */
    public void openPreview(Bundle bundle) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Called once for each single select or deselect made by a long press or an overlay tap.
     */
    public interface SelectImageListener {
        void onImageSelected(Note note);
        void onImageDeselected(Note note);
    }
}
