/*
 * Lists the attachments of a posted answer, given as path strings, and lets the user download or
 * open each one. Each bind resolves a path to an Attachment through CommunityUtils. If its local
 * file is missing, the row shows a download control; otherwise a row click opens the file. A
 * download runs on its own ThinDownloadManager, saves the attachment through AttachmentRepository
 * when done, and switches the row to open mode if the holder is still at that position. Opening
 * first calls setAttachmentsVisible(false) on the QuestionAttachmentView, then starts the image
 * preview for type 1 or an outside viewer, with a store dialog when no viewer exists.
 */
package com.drarobex.notes.community.adapters;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.AttachmentRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Attachment;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.community.KnitPreviewImageActivity;
import com.drarobex.notes.ui.community.QuestionAttachmentView;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.KnitAttachmentUtils;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentViewAdapter
    extends RecyclerView
    .Adapter<AttachmentViewAdapter.ViewHolder> {

    /**
     * Supplies every context used here and receives setAttachmentsVisible; AnswerAdapter passes
     * itself in.
     */
    private QuestionAttachmentView questionView;

    /**
     * The adapter's own list of paths, changed only by setAttachmentPaths.
     */
    private List<String> attachmentPaths;

    public AttachmentViewAdapter(QuestionAttachmentView questionView) {

        this.questionView = questionView;
        attachmentPaths = new ArrayList<>();
    }

    /**
     * Copies the given paths into the adapter's own list and redraws all rows, so later changes to
     * the caller's list have no effect. A null list makes addAll throw NullPointerException, and
     * an empty one clears the rows.
     */
    public void setAttachmentPaths(List<String> attachmentPaths) {

        this.attachmentPaths.clear();
        this.attachmentPaths.addAll(attachmentPaths);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.attachment_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewAdapter.ViewHolder holder,
                                 int position) {

        String path = attachmentPaths.get(position);

        // Resolved from its path on every bind. The result decides the icon, the name and which
        // click mode the row gets.
        final Attachment attachment = CommunityUtils.getAttachment(
            questionView.getActivityContext(), path);

        // Type 1 loads its thumbnail with Picasso from relpath, the same string later used as the
        // download source. Other types get an icon chosen by extension.
        if (attachment.attachtype == 1) {

            Picasso.with(questionView.getActivityContext())
                .load(attachment.relpath)
                .fit()
                .into(holder.icon);

        } else {

            holder.icon.setImageDrawable(KnitAttachmentUtils
                .getFileTypeIcon(
                    questionView.getActivityContext(),
                    attachment.ext));
        }

        holder.nameText.setText(attachment.name);

        // Each of the two modes resets the overlays and the row listener left by the other, so a
        // reused holder behaves only as its current row needs.
        if (!KnitAttachmentUtils.fileExists(attachment.localpath)) {

            holder.setupDownloadClick(attachment);

        } else {

            holder.setupOpenClick(attachment);
        }
    }

    @Override
    public int getItemCount() {

        return attachmentPaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        LinearLayout rowLayout;
        ImageView icon;
        TextView nameText;
        RelativeLayout errorLayout, progressLayout,
            downloadLayout;

        private Typeface boldTypeface, mediumTypeface, lightTypeface;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            // Runs first because nameText.setTypeface below needs boldTypeface loaded.
            setupTypefaces();

            rowLayout = (LinearLayout) itemView
                .findViewById(R.id.id_attachment_layout);

            errorLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_error);

            progressLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_progress);

            downloadLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_download);

            icon = (ImageView) itemView
                .findViewById(R.id.id_attachment_icon);

            nameText = (TextView) itemView
                .findViewById(R.id.id_attachment_name_text);
            nameText.setTypeface(boldTypeface);
        }

        public void setupTypefaces() {

            boldTypeface = TypefaceUtils
                .getTypeface(
                    questionView.getActivityContext(),
                    1);

            mediumTypeface = TypefaceUtils
                .getTypeface(
                    questionView.getActivityContext(),
                    5);

            lightTypeface = TypefaceUtils
                .getTypeface(
                    questionView.getActivityContext(),
                    3);
        }

        /**
         * Shows only the download overlay and clears the row click listener, so a holder that was
         * in open mode no longer tries to open a file that is absent.
         */
        public void setupDownloadClick(final Attachment attachment) {

            downloadLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            itemView.setOnClickListener(null);

            downloadLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UoloLogger.log("AttachmentViewAdapter",
                            "adding download listener");

                        // A new manager with 4 threads is created for each click and released
                        // when its download ends.
                        final ThinDownloadManager downloadManager = new ThinDownloadManager(4);
                        // Adapter position at click time. The callbacks compare against it and
                        // only change this holder's views if it is still at the same position when
                        // the download ends.
                        final int position = getAdapterPosition();

                        DownloadStatusListener listener = new DownloadStatusListener() {

                            @Override
                            public void onDownloadComplete(
                                int id) {

                                UoloLogger.logDebug("AttachmentViewAdapter", attachment.relpath + "downloaded");

                                // Saves the attachment, which now carries the localpath set at
                                // click time, through a new repository.
                                AttachmentRepository attachmentRepository = new AttachmentRepository(questionView
                                    .getActivityContext());
                                attachmentRepository
                                    .update(attachment);

                                // Each manager serves exactly one request, so it is released when
                                // that request completes or fails.
                                downloadManager.release();

                                // Switches this holder to open mode without waiting for a rebind,
                                // if it still shows this row.
                                if (getAdapterPosition() == position) {
                                    setupOpenClick(attachment);
                                }
                            }

                            @Override
                            public void onDownloadFailed(
                                int id, int errorCode, String errorMessage) {

                                // Logs the error code and message and frees the manager. If the
                                // holder is still at the same position, the error overlay replaces
                                // the progress overlay until the row is bound again.
                                UoloLogger.logDebug("AttachmentViewAdapter", attachment.relpath + " failed Errorcode :: "
                                    + errorCode + " ErrorMessage :: "
                                    + errorMessage);
                                downloadManager.release();
                                if (getAdapterPosition() == position) {
                                    showError();
                                }
                            }

                            // Progress callbacks are ignored, and the overlay set by showProgress
                            // stays until completion or failure.
                            @Override
                            public void onProgress(
                                int id,
                                long totalBytes,
                                long downloadedBytes,
                                int progress) {

                            }
                        };

                        // The local path is built from the attachment name and stored on the
                        // object before the download. onDownloadComplete saves this same object,
                        // and setupOpenClick opens the file from localpath.
                        attachment.localpath = KnitAttachmentUtils
                            .buildAttachmentPath(attachment.name);
                        Uri downloadUri = Uri.parse(attachment.relpath);
                        Uri destinationUri = Uri.parse(attachment.localpath);

                        // The source is relpath and the destination is the new local path. The
                        // request uses the library's default retry policy and high priority.
                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                            .setRetryPolicy(new DefaultRetryPolicy())
                            .setDestinationURI(destinationUri)
                            .setPriority(DownloadRequest.Priority.HIGH)
                            .setDownloadListener(listener);

                        // Swaps the download control for the progress overlay before queuing, so
                        // the hidden control cannot start a second request for this row.
                        showProgress();
                        downloadManager.add(downloadRequest);
                    }
                });
        }

        /**
         * Like showError and setupOpenClick, this leaves at most one of the three overlays
         * visible.
         */
        public void showProgress() {

            downloadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        public void showError() {

            downloadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * Hides all overlays and makes the whole row the click target.
         */
        public void setupOpenClick(final Attachment attachment) {

            downloadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UoloLogger.log("AttachmentViewAdapter", "Hiding all layouts and adding click listener");

                    if (attachment
                        .attachtype == 1) {

                        // Image Preview Mode.
                        Intent intent = new Intent(
                            questionView.getAppContext(),
                            KnitPreviewImageActivity.class);
                        intent.putExtra("path",
                            attachment.localpath);

                        // Each open path calls setAttachmentsVisible(false) before starting its
                        // activity, which in AnswerAdapter clears the question view's loading
                        // state.
                        questionView.setAttachmentsVisible(false);
                        questionView.getAppContext().startActivity(intent);

                    } else {

                        // Other Files
                        File file = new File(attachment.localpath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // The MIME type comes from the extension. FLAG_ACTIVITY_NEW_TASK is needed
                        // because the start goes through the app context, not an activity.
                        intent.setDataAndType(
                            (Uri
                                .fromFile(file)),
                            NotetypeUtils.getMimeType(attachment.ext));
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                        // With no activity resolving the intent, startActivity would throw, so the
                        // viewer dialog is shown instead.
                        PackageManager packageManager = App.getInstance()
                            .getPackageManager();
                        List<ResolveInfo> activities = packageManager
                            .queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0;

                        if (isIntentSafe) {

                            // A failed start is logged locally and to Crashlytics.
                            // setAttachmentsVisible(false) has already run by then.
                            try {

                                questionView.setAttachmentsVisible(false);
                                questionView.getAppContext()
                                    .startActivity(intent);

                            } catch (Exception e) {
                                UoloLogger.logException(
                                    "AttachmentViewAdapter",
                                    "Exception", e);
                                Crashlytics
                                    .logException(new Exception(
                                        NoteUtils.logExceptionOnCrashlytics(
                                            App.getInstance(), e,
                                            null)
                                            .toString()));
                            }

                        } else {

                            showViewerDialog(attachment.ext);
                        }
                    }
                }
            });
        }

        /**
         * Same dialog as the composing adapter's, built on the app context. "Download Now" opens
         * the store page for the file type's package, and "Later" dismisses the dialog.
         */
        public void showViewerDialog(final String format) {

            MaterialDialog materialDialog = new MaterialDialog.Builder(
                questionView.getAppContext())
                .title(KnitAttachmentUtils.getFileTypeName(format)
                    + " Reader")
                .content("No "
                    + KnitAttachmentUtils
                    .getFileTypeName(format)
                    + " Viewer Found.")
                .typeface(boldTypeface,
                    mediumTypeface)
                .positiveText(
                    "Download Now")
                .negativeText("Later")
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(
                        MaterialDialog dialog) {
                        super.onPositive(dialog);
                        openPlayStore(KnitAttachmentUtils
                            .getFileTypePackage(format));
                    }

                    @Override
                    public void onNegative(
                        MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

            try {

                materialDialog.show();

            } catch (Exception e) {
                UoloLogger.logException(
                    "AttachmentViewAdapter",
                    "Exception in dialog box",
                    e);
                Crashlytics
                    .logException(new Exception(
                        NoteUtils.logExceptionOnCrashlytics(
                            App.getInstance(),
                            e,
                            null).toString()));
            }
        }

        /**
         * Tries the market: URI first and falls back to the web store page for the same package
         * id. A failure on the fallback is only logged.
         */
        private void openPlayStore(String appPackageName) {

            Uri marketUri = Uri
                .parse("market://details?id="
                    + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                marketUri);

            try {

                questionView.getAppContext()
                    .startActivity(goToMarket);

            } catch (Exception e) {

                UoloLogger.logException(
                    "AttachmentViewAdapter",
                    "Exception",
                    e);
                Crashlytics
                    .logException(new Exception(
                        NoteUtils.logExceptionOnCrashlytics(
                            App.getInstance(),
                            e,
                            null)
                            .toString()));

                try {
                    questionView
                        .getAppContext()
                        .startActivity(
                            new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/"
                                    + "apps/details?id="
                                    + appPackageName)));

                } catch (Exception e1) {

                    UoloLogger.logException(
                        "AttachmentViewAdapter",
                        "Exception",
                        e1);
                    Crashlytics
                        .logException(new Exception(
                            NoteUtils
                                .logExceptionOnCrashlytics(
                                    App.getInstance(),
                                    e1,
                                    null)
                                .toString()));
                }
            }
        }
    }
}
