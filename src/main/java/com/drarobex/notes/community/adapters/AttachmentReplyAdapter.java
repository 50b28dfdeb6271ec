/*
 * Backs a RecyclerView of attached files, each row showing a thumbnail, the file name, an open
 * action and a cancel button. Attachments live only in this adapter's list, newest first, and
 * addAttachment keeps at most one image in it. The cancel button removes its own row. Binding
 * shows a Picasso-loaded preview for type 1 items and a document icon chosen by extension for the
 * rest. Tapping a row opens an in-app image preview or hands the file to an external viewer
 * through a FileProvider URI, and offers a Play Store download when no viewer exists. Every
 * context comes from the AskQuestionView.
 */
package com.drarobex.notes.community.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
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

public class AttachmentReplyAdapter extends RecyclerView.Adapter<AttachmentReplyAdapter.ViewHolder> {
    private AskQuestionView askQuestionView;
    /**
     * Starts empty; getAttachments returns this same list, so changes made through it skip the
     * adapter's notify calls.
     */
    private List<AttachmentItem> attachments;

    public AttachmentReplyAdapter(AskQuestionView askQuestionView) {
        this.askQuestionView = askQuestionView;
        attachments = new ArrayList<>();
    }

    /**
     * Expects a valid index; an out-of-range position throws from List.remove before any notify
     * call runs.
     */
    public void removeAttachment(int position) {
        this.attachments.remove(position);
        this.notifyItemRemoved(position);
    }

    public void addAttachment(AttachmentItem attachmentItem) {
        int i;
        AttachmentItem attachment;
        // The extension must be non-null because equalsIgnoreCase is called on it; matching
        // ignores case, so "PNG" counts as an image.
        String fileType = attachmentItem.getExtension();
        // only one image attachment is kept: a new image replaces the previous one
        if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg") ||
                fileType.equalsIgnoreCase("gif") || fileType.equalsIgnoreCase("png")) {
            // At most one image is already present, so stopping at the first match is enough.
            // Example: the list [a.pdf, b.png] plus a new c.jpg loses b.png at index 1, then c.jpg
            // goes to the front, giving [c.jpg, a.pdf].
            for (i = 0; i < attachments.size(); i++) {
                attachment = attachments.get(i);
                fileType = attachment.getExtension();
                if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("gif")
                        || fileType.equalsIgnoreCase("png")) {
                    attachments.remove(i);
                    this.notifyItemRemoved(i);
                    break;
                }
            }
        }
        // New items go to index 0, so the list runs newest first; adding a non-image removes
        // nothing.
        attachments.add(0, attachmentItem);
        // Refreshes every row, since the insert at the front shifts all positions.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public List<AttachmentItem> getAttachments() {
        return attachments;
    }

    @Override
    public void onBindViewHolder(final AttachmentReplyAdapter.ViewHolder viewHolder, final int position) {
        AttachmentItem attachmentModel = attachments.get(position);

        // Type 1 rows are shown as images loaded from the local file path; every other type gets a
        // fixed icon picked by extension.
        if (attachmentModel.getType() == 1) {
            File file = new File(attachmentModel.getPath());
            // The default image is set right away so a recycled row does not keep the previous
            // item's picture while Picasso loads.
            viewHolder.thumbnail.setImageDrawable(askQuestionView.getViewContext().getResources().getDrawable(R.drawable.img_default));
            RequestCreator creator = Picasso.with(askQuestionView.getViewContext()).load(file);
            creator.placeholder(askQuestionView.getViewContext().getResources().getDrawable(R.drawable.img_default));
            creator.into(viewHolder.thumbnail);
        } else {
            String attachmentType = attachmentModel.getExtension();
            // Extension checks ignore case: pdf first, then doc or docx, and any other extension
            // falls back to the generic file icon.
            if (attachmentType.equalsIgnoreCase("pdf")) {
                viewHolder.thumbnail.setImageDrawable(askQuestionView.getViewContext().getResources().getDrawable(R.drawable.icon_doc_pdf));
            } else if (attachmentType.equalsIgnoreCase("doc") || attachmentType.equalsIgnoreCase("docx")) {
                viewHolder.thumbnail.setImageDrawable(askQuestionView.getViewContext().getResources().getDrawable(R.drawable.icon_doc_word));
            } else {
                viewHolder.thumbnail.setImageDrawable(askQuestionView.getViewContext().getResources().getDrawable(R.drawable.icon_doc_file));
            }
        }

        viewHolder.nameText.setText(attachmentModel.getName());
        viewHolder.bindOpenAction(attachmentModel);

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time instead of the bound position, because
                // earlier removals shift rows. When RecyclerView cannot map the row to a position,
                // the click is ignored.
                int currentPosition = viewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    removeAttachment(currentPosition);
                }
            }
        });
    }

    @Override
    public AttachmentReplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; viewType is never consulted.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_reply_doc_attatchment, parent, false));
    }


    /**
     * Holds the row views plus the typefaces for the no-viewer dialog; as an inner class it takes
     * its context from the adapter's askQuestionView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        Typeface boldTypeface;
        Typeface lightTypeface;
        View contentLayout;
        ImageView thumbnail;
        TextView nameText;
        View cancelButton;
        View root;

        public ViewHolder(View view) {
            super(view);
            root = view;
            // Loaded per holder, before the views are looked up; showNoViewerDialog later uses the
            // bold and light faces.
            loadTypefaces();
            this.contentLayout = view.findViewById(R.id.contentlayout);
            this.thumbnail = (ImageView) view.findViewById(R.id.knit_attachment_imageview);
            this.nameText = (TextView) view.findViewById(R.id.knit_attachment_textview);
            this.cancelButton = view.findViewById(R.id.btnCancelAttachment);
        }

        public void loadTypefaces() {
            this.boldTypeface = TypefaceUtils.getTypeface(askQuestionView.getViewContext(), 1);
            this.lightTypeface = TypefaceUtils.getTypeface(askQuestionView.getViewContext(), 5);
            TypefaceUtils.getTypeface(askQuestionView.getViewContext(), 3);
        }

        private void openInPlayStore(String packagename) {
            final Uri marketUri = Uri.parse("market://details?id=" + packagename);

            final Intent openExternalApp = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                askQuestionView.getViewContext().startActivity(openExternalApp);//market
            } catch (Exception ex) {
                UoloLogger.logError("AttachmentAdapter", "Exception", ex);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null).toString()));
                try {
                    askQuestionView.getViewContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));//googleplay
                } catch (Exception inner) {
                    UoloLogger.logError("AttachmentAdapter", "Exception", inner);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), inner, null).toString()));
                }
            }
        }

        /**
         * Re-attached on every bind, so a click always acts on the item currently shown in this
         * row.
         */
        public void bindOpenAction(final AttachmentItem attachmentModel) {
            this.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Images open in the in-app preview activity, which gets the file path in the
                    // "path" extra.
                    if (attachmentModel.getType() == 1) {
                        Intent intent = new Intent(askQuestionView.getViewContext(), KnitPreviewImageActivity.class);
                        intent.putExtra("path", attachmentModel.getPath());
                        askQuestionView.getViewContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(attachmentModel.getPath());
                        // Lets the viewer be started even when the context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // Exposes the file through the app's FileProvider, whose authority is
                            // the package name plus ".provider". getUriForFile throws for files
                            // outside the provider's configured paths; that lands in the outer
                            // catch, which shows a toast.
                            Uri selfPhotoUri = FileProvider.getUriForFile(App.getContext(), App.getContext().getApplicationContext().getPackageName() + ".provider", file);
                            intent.setDataAndType(selfPhotoUri, NotetypeUtils.getMimeType(attachmentModel.getExtension()));
                            // Lets the receiving app read the content URI without storage access
                            // of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Checks whether any installed app accepts this MIME type before
                            // starting it; with none, the user is offered a viewer download
                            // instead.
                            if (App.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                try {
                                    askQuestionView.getViewContext().startActivity(intent);
                                } catch (Exception ex) {
                                    UoloLogger.logError("AttachmentAdapter", "Exception", ex);

                                    FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null).toString()));
                                }
                            } else {
                                showNoViewerDialog(attachmentModel.getExtension());
                            }

                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), "Unable to open file", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }

        /**
         * Builds the title and text from the extension's type label. "Download Now" opens the
         * store page for the viewer package that KnitAttachmentUtils maps the extension to;
         * "Later" only dismisses the dialog.
         */
        public void showNoViewerDialog(final String extension) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(askQuestionView.getViewContext());
            builder.title(KnitAttachmentUtils.getTypeLabel(extension) + " Reader");
            builder.content("No " + KnitAttachmentUtils.getTypeLabel(extension) + " Viewer Found.");
            builder.typeface(this.boldTypeface, this.lightTypeface);
            builder.positiveText("Download Now");
            builder.negativeText("Later");
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    super.onNegative(materialDialog);
                    materialDialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    super.onPositive(materialDialog);
                    openInPlayStore(KnitAttachmentUtils.getViewerPackageName(extension));
                }
            });
            MaterialDialog dialog = builder.build();
            // If showing fails, the error is logged and reported to Crashlytics instead of
            // crashing the app.
            try {
                dialog.show();
            } catch (Exception ex) {
                UoloLogger.logError("AttachmentAdapter", "Exception in dialog box", ex);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null).toString()));
            }
        }
    }
}
