/*
 * Renders a mixed list of marker strings and ShowCaseTopStudents as empty, header and student
 * rows, and plays one student's audio at a time. A tap on a row's play icon calls togglePlayback,
 * which either stops the current sample or releases any old MediaPlayer and prepares a new one
 * from the student's audio URL. Playback state lives in two places that must agree:
 * selectedPosition and the item's playing flag. setSelectedPosition sets both once the player is
 * prepared, and stopPlayback clears the flag on completion, on error or on a second tap. Each play
 * tap is also sent to CleverTap.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;
import com.drarobex.notes.ui.englishlab.viewreport.model.ShowCaseTopStudents;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Chooses the header title: the across-India text when true, the own-school text otherwise.
     */
    private final boolean isAcrossIndia;
    /**
     * Index of the row whose audio is active, or -1 when no row is active.
     */
    private int selectedPosition = -1;
    /**
     * Taken from the parent in onCreateViewHolder and used for error messages and analytics; it is
     * null until the first view holder is created.
     */
    private Context context;
    /**
     * Holds the marker strings EMPTY_VIEW and HEADER_VIEW, matched ignoring case, alongside the
     * student entries.
     */
    private final ArrayList<Object> items;
    /**
     * togglePlayback releases any existing player before creating a new one, and releasePlayer
     * sets this field to null.
     */
    private MediaPlayer mediaPlayer;
    private final ClickEventListener clickListener;
    private final EnglishLabUserModel userModel;

    public SchoolDataAdapter(ArrayList<Object> items, EnglishLabUserModel userModel, boolean isAcrossIndia, ClickEventListener clickEventListener) {
        this.items = items;
        this.isAcrossIndia = isAcrossIndia;
        this.clickListener = clickEventListener;
        this.userModel = userModel;
    }

    /*Set selected position for showing icon state*/
    private void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Only student items get the playing flag; for any other item the position is stored but
        // no refresh is triggered.
        Object object = items.get(selectedPosition);
        if (object instanceof ShowCaseTopStudents) {
            ShowCaseTopStudents students = (ShowCaseTopStudents) object;
            students.setPlaying(true);
            notifyDataSetChanged();
        }
    }

    /*
     * Start or stop audio
     * */
    private void togglePlayback(final ShowCaseTopStudents students, final int position) {
        try {
            // if already playing, stop it
            if (selectedPosition == position) {
                // Tapping the active row again stops it. selectedPosition is reset only after
                // stopPlayback, because stopPlayback reads it to find the item whose flag it
                // clears.
                releasePlayer();
                stopPlayback();
                selectedPosition = -1;
            } else {
                // If a different sample is selected, stop the current one
                releasePlayer();

                // Create a new MediaPlayer instance
                mediaPlayer = new MediaPlayer();
                // When playback ends, the flag is cleared and the row refreshed before
                // selectedPosition goes back to -1, in the same order as a second tap.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopPlayback();
                        selectedPosition = -1;
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The row switches to the playing state only here, once the source is
                        // ready and started; until then selectedPosition still points at any
                        // earlier row.
                        mp.start();
                        setSelectedPosition(position);
                    }
                });
                // setDataSource can throw for a bad or missing URL, and that exception lands in
                // the catch below.
                mediaPlayer.setDataSource(students.getAudioUrl());
                // prepareAsync() returns at once and the source is readied in the background, so
                // the calling thread does not wait for the audio URL.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
            selectedPosition = -1;
            // On failure the state is reset as for a stop, and a message is shown only when the
            // context is a ViewReportActivity.
            if (context instanceof ViewReportActivity) {
                ((ViewReportActivity) context).showMessage(context.getResources().getString(R.string.something_un_expected_text));
            }

        }
    }

    /**
     * Release the media player
     */
    private void releasePlayer() {
        // Does nothing when no player exists, so stopPlayback can call it again after
        // togglePlayback has already released the player.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // The player may still be preparing, where stop is not allowed.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Check the type of the object at the current position
        if (items.get(position) instanceof String) {
            // For String objects, return a different view type
            String input = (String) items.get(position);
            // Example: "header_view" also gives type 3, since case is ignored. Any other string,
            // like any non-string item, falls to type 1.
            if (input.equalsIgnoreCase("EMPTY_VIEW")) {
                return 2;
            } else if (input.equalsIgnoreCase("HEADER_VIEW")) {
                return 3;
            } else {
                return 1;
            }
        } else {
            // For all other objects, return the same view type
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1:
                if (holder instanceof ViewHolderDataClass) {
                    Object object = items.get(position);
                    // A type-1 item that is not a ShowCaseTopStudents, such as an unknown string,
                    // is left unbound.
                    if (object instanceof ShowCaseTopStudents) {
                        final ShowCaseTopStudents students = (ShowCaseTopStudents) object;
                        ViewHolderDataClass vhDataClass = (ViewHolderDataClass) holder;
                        vhDataClass.userName.setText(students.getName());
                        // The pause state needs both the matching position and the item's flag, so
                        // an item whose flag is still set shows play once selectedPosition moves
                        // elsewhere.
                        if (position == selectedPosition && students.isPlaying()) {
                            vhDataClass.playIcon.setImageResource(R.drawable.ic_pause_icon_with_outside_circle);
                            vhDataClass.playText.setText(R.string.playing_text);
                        } else {
                            vhDataClass.playIcon.setImageResource(R.drawable.ic_play_icon_with_outside_circle);
                            vhDataClass.playText.setText(R.string.play_text);
                        }
                        // The click uses the position captured at bind time; setSelectedPosition
                        // and stopPlayback call notifyDataSetChanged, which rebinds the rows with
                        // fresh positions.
                        vhDataClass.playIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The host is told first, then playback toggles, then the tap is
                                // logged.
                                clickListener.onPlayClicked();
                                togglePlayback(students, position);
                                trackPlayAudioClick();
                            }
                        });
                        // bottomView is hidden on the last row only. Example: with 4 items, the
                        // row at position 3 hides it.
                        if (items.size() - 1 == position) {
                            vhDataClass.bottomView.setVisibility(View.GONE);
                        } else {
                            vhDataClass.bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 2:
                // The empty row's text and icon come from its layout, so nothing is bound here.
                if (holder instanceof ViewHolderEmptyDataClass) {
                    ViewHolderEmptyDataClass vhEmptyDataClass = (ViewHolderEmptyDataClass) holder;

                }
                break;
            case 3:
                if (holder instanceof ViewHolderHeaderClass) {
                    ViewHolderHeaderClass vhHeaderClass = (ViewHolderHeaderClass) holder;
                    if (isAcrossIndia) {
                        vhHeaderClass.titleText.setText(R.string.school_across_india_text);
                    } else {
                        vhHeaderClass.titleText.setText(R.string.your_school_text);
                    }
                }
                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is refreshed on every holder creation, so later clicks and messages have one to
        // use.
        context = parent.getContext();
        View itemView;
        switch (viewType) {
            case 2:
                itemView = LayoutInflater.from(context).inflate(R.layout.english_report_empty_view, parent, false);
                return new ViewHolderEmptyDataClass(itemView);
            case 3:
                itemView = LayoutInflater.from(context).inflate(R.layout.english_report_header_layout, parent, false);
                return new ViewHolderHeaderClass(itemView);
            // Type 1 and any unknown type fall back to the student row layout.
            case 1:
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.english_report_display_data_layout, parent, false);
                return new ViewHolderDataClass(itemView);
        }
    }

    /*Handling empty view*/
    private static class ViewHolderEmptyDataClass extends RecyclerView.ViewHolder {
        AppCompatImageView emptyIcon;
        AppCompatTextView emptyText;

        public ViewHolderEmptyDataClass(@NonNull View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.tvEmptyText);
            emptyIcon = itemView.findViewById(R.id.ivEmptyReportIcon);
        }
    }

    /*Handling header view*/
    private static class ViewHolderHeaderClass extends RecyclerView.ViewHolder {
        AppCompatTextView titleText;

        public ViewHolderHeaderClass(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
        }
    }

    /*Handling data view*/
    private static class ViewHolderDataClass extends RecyclerView.ViewHolder {
        AppCompatTextView userName, playText;
        AppCompatImageView playIcon;
        View bottomView;

        public ViewHolderDataClass(@NonNull View itemView) {
            super(itemView);
            bottomView = itemView.findViewById(R.id.bottomView);
            playText = itemView.findViewById(R.id.tvPlayText);
            userName = itemView.findViewById(R.id.tvUserName);
            playIcon = itemView.findViewById(R.id.ivPlayIcon);
        }
    }

    /*Reset the playing state and release the player*/
    public void stopPlayback() {
        // When a row is active, its student's flag is cleared; selectedPosition itself is left for
        // the caller to reset.
        if (selectedPosition != -1) {
            Object obj = items.get(selectedPosition);
            if (obj instanceof ShowCaseTopStudents) {
                ShowCaseTopStudents students = (ShowCaseTopStudents) obj;
                students.setPlaying(false);
            }
        }
        // The release and a full refresh follow even when no row is active.
        releasePlayer();
        notifyDataSetChanged();
    }

    /*Callback for play clicks*/
    public interface ClickEventListener {
        /*On recording play*/
        void onPlayClicked();
    }

    /*Track events on clever tap*/
    private void trackPlayAudioClick() {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("user_id", userModel.getUserId());
        eventData.put("user_name", userModel.getUserName());
        eventData.put("user_divId", userModel.getDivId());
        // user_type is set to Teacher for role "7" and to Client Admin for role "3"; other roles
        // send the event without it.
        if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(7))) {
            eventData.put("user_type", "Teacher");
        } else if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(3))) {
            eventData.put("user_type", "Client Admin");
        }
        // context here is the one saved in onCreateViewHolder, which has run before any play icon
        // can be tapped.
        CleverTapAnalyticsHelper.getInstance(context).pushEventWithData("english_report_play_audio_click", eventData);
    }
}
