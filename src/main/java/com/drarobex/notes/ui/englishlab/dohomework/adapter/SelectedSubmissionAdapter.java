/*
 * Shows submission groups, each with a title, a published date and time, a play button and a
 * nested list of student avatars, and plays the students' audio through one shared MediaPlayer.
 * playingPosition marks the group whose audio is active and selectedStudentPosition marks the
 * student within it. setPlayingPosition rebinds every row, so the play/pause icon and "Listen to"
 * label follow those two fields. A tap on play or on an avatar stops any current audio, marks the
 * group, starts asynchronous playback and, after a short delay, highlights the student in the
 * nested adapter. With autoPlay on, each completed clip moves on to the next student in the group
 * until the last one, then clears the state.
 */
package com.drarobex.notes.ui.englishlab.dohomework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.dohomework.model.SelectedSubmission;
import com.drarobex.notes.ui.englishlab.dohomework.model.Submissions;

import java.util.HashMap;
import java.util.List;

public class SelectedSubmissionAdapter extends RecyclerView.Adapter<SelectedSubmissionAdapter.SelectedSubmissionViewHolder> {

    private List<SelectedSubmission> submissionGroups;
    /**
     * One player shared by all rows. Every shown caller of playAudio runs stopPlayer first, which
     * releases the previous player, so at most one clip plays.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Boxed, so setting it to null makes the check in onCompletion throw on unboxing.
     */
    private Boolean autoPlay = true;
    /**
     * Adapter position of the group whose audio is active, or -1 when none is.
     */
    private int playingPosition = -1;
    private SpacesItemDecoration spacesDecoration;
    /**
     * Index into the playing group's submissions, or -1. It selects the name in the label only
     * while that group is playing.
     */
    private int selectedStudentPosition = -1;
    /**
     * Captured in onCreateViewHolder, which always runs before a bind, so the nested adapters and
     * trackEvent can use it.
     */
    private Context context;
    public SelectedSubmissionAdapter(List<SelectedSubmission> submissionGroups) {
        this.submissionGroups = submissionGroups;
    }

    @NonNull
    @Override
    public SelectedSubmissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View submissionListView = inflater.inflate(R.layout.layout_select_submission_item, parent, false);
        return new SelectedSubmissionViewHolder(submissionListView);
    }

    private void trackEvent(HashMap<String, Object> data) {
        CleverTapAnalyticsHelper.getInstance(context).pushEventWithData(CleverTapAnalyticsConstants.speakShowcaseQuestionListen, data);
    }

    @SuppressLint("SetTextI18n")
    private void setListenLabel(TextView tv, String value) {
        tv.setText("Listen to " + value);
    }

    /**
     * The index is stored at once for the next label rebind, but the highlight runs 100 ms later.
     * holder.studentAdapter is read when the runnable runs, so the highlight goes to whatever
     * nested adapter the holder has then, including one built by the rebind that
     * setPlayingPosition triggers.
     */
    private void scheduleStudentSelect(int selectPosition, SelectedSubmissionViewHolder holder) {
        selectedStudentPosition = selectPosition;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.studentAdapter.setSelectedPosition(selectPosition);
            }
        }, 100);
    }

    @Override
    public int getItemCount() {
        return submissionGroups.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectedSubmissionViewHolder holder, final int position) {
        SelectedSubmission itemGroup = submissionGroups.get(position);
        // Each group needs at least one submission: get(0) throws on an empty list. The selected
        // student's name is shown only in the playing group.
        if (position == playingPosition && selectedStudentPosition != -1)
            setListenLabel(holder.listenNameView,submissionGroups.get(position).getSubmissions().get(selectedStudentPosition).getName());
        else setListenLabel(holder.listenNameView,submissionGroups.get(position).getSubmissions().get(0).getName());

        if (position == playingPosition) holder.playButton.setImageResource(R.drawable.ic_pause_pink);
        else holder.playButton.setImageResource(R.drawable.ic_play_uolo_speak);
        // A fresh nested adapter is created on every bind, so its highlight starts at -1 and comes
        // back only through a scheduled select.
        holder.studentAdapter = new SubmissionStudentAdapter(context,itemGroup.getSubmissions(), new SubmissionStudentAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Submissions student, int studentPosition) {
                        // Sends the tapped student's id and name as an analytics event before
                        // playback changes.
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("userId",student.getId());
                        data.put("userName",student.getName());
                        trackEvent(data);
                        stopPlayer();
                        // Marking the group before playAudio makes the rebind show the pause icon
                        // while the clip is still preparing.
                        setPlayingPosition(position);
                        playAudio(student.getAudioUrl(), position,studentPosition,holder);
                        scheduleStudentSelect(studentPosition,holder);

                    }
                });

        holder.studentList.setAdapter(holder.studentAdapter);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only when this group's clip is actually playing. While it is still
                // preparing, isPlaying is false, so a tap restarts from the first student.
                if (playingPosition == position && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopPlayer();
                    setPlayingPosition(-1);
                } else {
                    stopPlayer();
                    setPlayingPosition(position);
                    playAudio(submissionGroups.get(position).getSubmissions().get(0).getAudioUrl(), position,0,holder);
                    scheduleStudentSelect(0,holder);
                }
            }
        });
        // One decoration instance is shared by all rows. Removing it before adding keeps a rebound
        // list from holding it twice, and the row that creates it has nothing to remove.
        if (spacesDecoration == null) spacesDecoration = new SpacesItemDecoration(3);
        else holder.studentList.removeItemDecoration(spacesDecoration);
        holder.studentList.addItemDecoration(spacesDecoration);
        holder.titleView.setText(itemGroup.getTitle());
        // Date and time both come from the same published timestamp.
        holder.publishedDateView.setText(DateUtils.formatDate(itemGroup.getPublishedTime()));
        holder.publishedTimeView.setText(DateUtils.formatTime(itemGroup.getPublishedTime()));
    }

    /**
     * Preparation is asynchronous, and playback starts once enough data is buffered. Failures in
     * setDataSource are printed, the player is released and the playing group is cleared.
     */
    public void playAudio(String audioUrl, int position,int studentPosition,SelectedSubmissionViewHolder holder) {
        // The old player is dropped without being released here, so callers must call stopPlayer
        // first.
        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Example with three submissions: finishing index 0 plays index 1, and
                    // finishing index 2 (size minus one) stops and clears both the group and the
                    // highlight.
                    if (autoPlay) {
                        List<Submissions> submissionGroup = submissionGroups.get(position).getSubmissions();
                        if (studentPosition == submissionGroup.size()-1) {
                            setPlayingPosition(-1);
                            stopPlayer();
                            scheduleStudentSelect(-1,holder);
                        }
                        else {
                            // The label is set directly because moving to the next student does
                            // not call setPlayingPosition, so the row is not rebound.
                            holder.listenNameView.setText("Listen to " +submissionGroup.get(studentPosition+1).getName());
                            stopPlayer();
                            playAudio(submissionGroup.get(studentPosition+1).getAudioUrl(), position,studentPosition+1,holder);
                            scheduleStudentSelect(studentPosition+1,holder);
                        }
                    }
                    else {
                        // With autoPlay off, one clip plays and the row goes back to the play
                        // icon.
                        setPlayingPosition(-1);
                        stopPlayer();
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Playback starts only here, after prepareAsync has buffered enough.
                    player.start();
                }
            });
            // setDataSource throws on a bad or unreachable source, which lands in the catch and
            // resets the group.
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
            setPlayingPosition(-1);
        }
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        // Rebinds every row, which rebuilds every nested student adapter and loses their
        // highlights.
        notifyDataSetChanged();
    }

    public void setAutoPlay(Boolean autoPlay) {
        // Read only when a clip completes, so a change affects the next completion.
        this.autoPlay = autoPlay;
    }

    /**
     * Safe to call repeatedly: after release the field is null and later calls do nothing.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // The player may still be preparing, where stop is not allowed.
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The constructor value is used as the column count, and it must not be zero because it is a
     * divisor. With 3 columns and 32 px: column 0 gets left 32 and right 10, column 1 gets 22 and
     * 21, and column 2 gets 11 and 32. Each gap between neighbours then adds up to 32 and the
     * outer edges are 32.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // A view that is not bound to an adapter position reports -1 and gets no offsets.
            if (itemPosition >= 0) {
                final int spanCount = this.spacing; // 3 columns
                final int columnIndex = itemPosition % spanCount;

                int p1 = 32 - (32 * columnIndex) / spanCount;
                int p2 = (32 * (columnIndex + 1)) / spanCount;
                outRect.left = p1;
                outRect.right = p2;
                // Only the first row gets top spacing, and every row gets bottom spacing, so the
                // rows are 32 px apart.
                if (itemPosition < spanCount) {
                    outRect.top = 32; // item top
                }
                outRect.bottom = 32; // item bottom
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }

    static class SelectedSubmissionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder and replaced on each bind, not in the constructor.
         */
        SubmissionStudentAdapter studentAdapter;
        RecyclerView studentList;
        MaterialTextView titleView;
        MaterialTextView publishedDateView;
        MaterialTextView publishedTimeView;
        MaterialTextView listenNameView;
        AppCompatImageButton playButton;

        public SelectedSubmissionViewHolder(@NonNull View itemView) {
            super(itemView);
            studentList = itemView.findViewById(R.id.rv_student);
            titleView = itemView.findViewById(R.id.tv_title);
            publishedDateView = itemView.findViewById(R.id.tv_published_date);
            publishedTimeView = itemView.findViewById(R.id.tv_published_time);
            listenNameView = itemView.findViewById(R.id.tv_listen_to_name);
            playButton = itemView.findViewById(R.id.iv_play);
        }
    }
}
