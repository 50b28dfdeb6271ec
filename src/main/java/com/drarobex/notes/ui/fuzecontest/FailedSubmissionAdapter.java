/*
 * Binds the failed contest transfers kept on the device to rows of item_contest_submission, the
 * layout RecentSubmissionAdapter also uses. A tapped row's transfer is passed to the
 * OnItemClickListener the host supplies.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;

import java.util.List;

/**
 * The contest uploads that failed (kept on the device); tapping one's retry picks the file again.
 */
public class FailedSubmissionAdapter extends RecyclerView.Adapter<FailedSubmissionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onFailedItemClick(FuzeContestFileTransfer transfer);
    }

    /**
     * The list is held by reference, so changes the host makes to it only show after the adapter
     * is notified.
     */
    private final List<FuzeContestFileTransfer> transfers;
    private final OnItemClickListener listener;

    public FailedSubmissionAdapter(List<FuzeContestFileTransfer> transfers, OnItemClickListener listener) {
        this.transfers = transfers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest_submission, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FuzeContestFileTransfer transfer = transfers.get(position);
        holder.title.setText(transfer.submissionTitle);
        // The detail line reads "<fileType> · <createdTime>", with both values shown as stored.
        holder.detail.setText(transfer.fileType + " · " + transfer.createdTime);
        // The label is set on every bind, so a recycled holder always reads retry.
        holder.action.setText(R.string.retry_text);
        // The lambda captures this bind's transfer, so a tap reports the item the row currently
        // shows, even after recycling.
        holder.action.setOnClickListener(v -> listener.onFailedItemClick(transfer));
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    /**
     * Looks the three views up once per holder instead of on every bind.
     */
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
