/*
 * Binds the submissions already sent to a contest to rows of item_contest_submission. A tapped
 * row's submission is passed to the OnRecentItemClickListener, and the host decides what the tap
 * does.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.util.List;

/**
 * The submissions sent to the contest; tapping one's delete icon asks to delete it.
 */
public class RecentSubmissionAdapter extends RecyclerView.Adapter<RecentSubmissionAdapter.ViewHolder> {

    public interface OnRecentItemClickListener {
        void onRecentItemClick(RecentSubmissionModel submission);
    }

    /**
     * The list is kept by reference and the adapter never changes it, so the host is responsible
     * for refreshing the rows.
     */
    private final List<RecentSubmissionModel> submissions;
    private final OnRecentItemClickListener listener;

    public RecentSubmissionAdapter(List<RecentSubmissionModel> submissions, OnRecentItemClickListener listener) {
        this.submissions = submissions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest_submission, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecentSubmissionModel submission = submissions.get(position);
        holder.title.setText(submission.getTitle());
        // The detail line reads "<mediaType> · <createdAt>", with both strings shown as the server
        // sent them.
        holder.detail.setText(submission.getMediaType() + " · " + submission.getCreatedAt());
        // The label is set on every bind, because FailedSubmissionAdapter sets the same view to
        // retry.
        holder.action.setText(R.string.delete);
        // The lambda captures this bind's submission, so a tap reports the model the row shows.
        holder.action.setOnClickListener(v -> listener.onRecentItemClick(submission));
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, detail, action;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_submission_title);
            detail = itemView.findViewById(R.id.tv_submission_detail);
            action = itemView.findViewById(R.id.tv_submission_action);
        }
    }
}
