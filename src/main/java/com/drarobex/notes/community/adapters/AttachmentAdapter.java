/*
 * Lists the files a user has attached while composing a question, newest first, each with an icon
 * and a name. Items come in through addAttachment, and getAttachments hands out the same list. A
 * row click sends a type 1 item to KnitPreviewImageActivity and opens any other item in whatever
 * app handles its MIME type. When no app handles it, a dialog offers the store page of a viewer
 * app. Contexts come from the AskQuestionView: the app context for images and typefaces, and the
 * view context for starting activities and showing the dialog.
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
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.AttachmentItem;
import com.drarobex.notes.ui.community.AskQuestionView;
import com.drarobex.notes.ui.community.KnitPreviewImageActivity;
import com.drarobex.notes.utils.KnitAttachmentUtils;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView
    .Adapter<AttachmentAdapter.ViewHolder> {

    private AskQuestionView askQuestionView;

    /**
     * Held newest first, since each new item is inserted at index 0.
     */
    private List<AttachmentItem> attachments;

    public AttachmentAdapter(AskQuestionView askQuestionView) {

        this.askQuestionView = askQuestionView;

        attachments = new ArrayList<>();
    }

    /**
     * Inserts at the top and reports only that insertion, so earlier items move down one position.
     * No duplicate check is made.
     */
    public void addAttachment(AttachmentItem attachment) {

        attachments.add(0, attachment);
        notifyItemInserted(0);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes a caller makes to it are not reported
     * to the RecyclerView.
     */
    public List<AttachmentItem> getAttachments() {

        return attachments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.attachment_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Defers to the default, so all rows share one view type and any holder may be reused for any
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(AttachmentAdapter.ViewHolder holder,
                                 int position) {

        final AttachmentItem attachmentItem = attachments.get(position);

        // For type 1, the path is read as a local file and Picasso scales the image to fit the
        // icon. Other types get an icon chosen by file extension.
        if (attachmentItem.getType() == 1) {

            File imageFile = new File(attachmentItem.getPath());

            Picasso.with(askQuestionView.getAppContext())
                .load(imageFile)
                .fit()
                .into(holder.icon);

        } else {

            holder.icon.setImageDrawable(KnitAttachmentUtils
                .getFileTypeIcon(
                    askQuestionView.getAppContext(),
                    attachmentItem.getExtension()));
        }

        holder.nameText.setText(attachmentItem.getName());

        // Sets the click listener again on each bind, replacing the old one, so a reused holder
        // opens the item it now shows.
        holder.setupItemClick(attachmentItem);
    }

    @Override
    public int getItemCount() {

        return attachments.size();
    }

    /**
     * The download, progress and error overlays are hidden once at creation, and nothing in this
     * adapter shows them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        LinearLayout attachmentRow;
        ImageView icon;
        TextView nameText;
        RelativeLayout errorLayout, progressLayout,
            downloadLayout;

        private Typeface boldTypeface, mediumTypeface, lightTypeface;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            // Must run before nameText.setTypeface below, or boldTypeface would still be null.
            setupTypefaces();

            attachmentRow = (LinearLayout) itemView
                .findViewById(R.id.id_attachment_layout);

            downloadLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_download);

            progressLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_progress);

            errorLayout = (RelativeLayout) itemView
                .findViewById(R.id.id_layout_error);

            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);

            icon = (ImageView) itemView
                .findViewById(R.id.id_attachment_icon);

            nameText = (TextView) itemView
                .findViewById(R.id.id_attachment_name_text);
            nameText.setTypeface(boldTypeface);
        }

        /**
         * Loads typefaces by numeric code from the app context for the name text and the viewer
         * dialog.
         */
        public void setupTypefaces() {

            boldTypeface = TypefaceUtils
                .getTypeface(askQuestionView.getAppContext(),
                    1);

            mediumTypeface = TypefaceUtils
                .getTypeface(askQuestionView.getAppContext(),
                    5);

            lightTypeface = TypefaceUtils
                .getTypeface(askQuestionView.getAppContext(),
                    3);
        }

        public void setupItemClick(final AttachmentItem attachment) {

            attachmentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Type 1 opens the in-app preview and passes the file path as the "path"
                    // extra.
                    if (attachment
                        .getType() == 1) {

                        // Image Preview Mode.
                        Intent intent = new Intent(
                            askQuestionView.getViewContext(),
                            KnitPreviewImageActivity.class);
                        intent.putExtra("path",
                            attachment.getPath());

                        askQuestionView.getViewContext().startActivity(intent);

                    } else {

                        // Other Files
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type comes from the extension through NotetypeUtils.
                        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the view context is
                        // not an activity.
                        intent.setDataAndType(
                            Uri
                                .fromFile(new File(attachment.getPath())),
                            NotetypeUtils.getMimeType(attachment.getExtension()));
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Asks the package manager whether any activity resolves the intent. With
                        // none, startActivity would throw, so the viewer dialog is shown instead.
                        PackageManager packageManager = App.getInstance()
                            .getPackageManager();
                        List<ResolveInfo> activities = packageManager
                            .queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0;

                        if (isIntentSafe) {

                            // A start can still fail after a match is found. The exception is
                            // logged locally and to Crashlytics, and the click does nothing more.
                            try {
                                askQuestionView.getViewContext()
                                    .startActivity(intent);

                            } catch (Exception e) {
                                UoloLogger.logException(
                                    "AttachmentAdapter",
                                    "Exception",
                                    e);
                                Crashlytics
                                    .logException(new Exception(
                                        NoteUtils.logExceptionOnCrashlytics(
                                            App.getInstance(),
                                            e,
                                            null)
                                            .toString()));
                            }

                        } else {

                            showViewerDialog(attachment.getExtension());
                        }
                    }
                }
            });
        }

        /**
         * Builds a two-button dialog that names the file type through getFileTypeName. "Download
         * Now" opens the store page for the package from getFileTypePackage, and "Later" only
         * dismisses the dialog.
         */
        public void showViewerDialog(final String format) {

            MaterialDialog materialDialog = new MaterialDialog.Builder(
                askQuestionView.getViewContext())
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

            // If show throws, the error is logged and no dialog appears; the click is not retried.
            try {

                materialDialog.show();

            } catch (Exception e) {
                UoloLogger.logException(
                    "AttachmentAdapter",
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
         * Tries the market: URI first, which only a store app handles. If starting it throws, the
         * method falls back to the web page for the same package id, and a failure there is only
         * logged.
         */
        private void openPlayStore(String appPackageName) {

            Uri marketUri = Uri
                .parse("market://details?id="
                    + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                marketUri);

            try {

                askQuestionView.getViewContext()
                    .startActivity(goToMarket);

            } catch (Exception e) {

                UoloLogger.logException(
                    "AttachmentAdapter",
                    "Exception", e);
                Crashlytics
                    .logException(new Exception(
                        NoteUtils.logExceptionOnCrashlytics(
                            App.getInstance(), e,
                            null).toString()));

                try {
                    askQuestionView
                        .getViewContext()
                        .startActivity(
                            new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/"
                                    + "store/apps/details?id="
                                    + appPackageName)));

                } catch (Exception e1) {

                    UoloLogger.logException(
                        "AttachmentAdapter",
                        "Exception", e1);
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
