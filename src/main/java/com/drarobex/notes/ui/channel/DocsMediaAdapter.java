/*
 * Lists document notes in a RecyclerView, one row per note, showing a type icon and file name when
 * the local file exists. Tapping a row first obtains a storage permission, then opens the file
 * through a FileProvider content URI. If no installed app can view that type, a dialog offers the
 * app store page instead. Selection is kept in each Note's isSelected flag. A shared selectionMode
 * flag shows or hides every row's checkbox container. Each toggle is reported to
 * SelectDocListener, and notifyDataSetChanged rebinds all rows from those flags.
 */
package com.drarobex.notes.ui.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.CustomDialog;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.PermissionUtils;

import java.io.File;
import java.util.List;

class DocsMediaAdapter extends RecyclerView.Adapter<DocsMediaAdapter.ViewHolder> {

    /**
     * Stays null until setNotes is called; getItemCount treats null as an empty list.
     */
    public List<Note> notes;
    Activity activity;
    private SelectDocListener listener;
    /**
     * One flag for the whole list. Each bind reads it to show or hide that row's checkbox
     * container.
     */
    private boolean selectionMode = false;

    DocsMediaAdapter(Activity activity, SelectDocListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The title and text use the label NotetypeUtils gives the type, and "Download Now" opens the
     * store page for the package mapped to that type. If showing the dialog throws, the error is
     * logged and reported instead of propagating.
     */
    private void showNoViewerDialog(String fileType) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogTitle(NotetypeUtils.getTypeLabel(fileType) + " Reader");
        dialog.setDescription("No " + NotetypeUtils.getTypeLabel(fileType) + " Viewer Found.");
        dialog.setPositiveButton("Download Now", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openInPlayStore(NotetypeUtils.getAppPackage(fileType));
            }
        });
        dialog.setNegativeButton("Later", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException("ImageMediaAdapter", "Exception in dialog box", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, startActivity throws and the web store
     * URL is tried instead. A failure of either attempt is logged and reported, and nothing is
     * thrown to the caller.
     */
    private void openInPlayStore(String packagename) {
        Uri uri = Uri.parse("market://details?id=" + packagename);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (Exception e) {
            UoloLogger.logException("ImageMediaAdapter", "Exception", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
            } catch (Exception e1) {
                UoloLogger.logException("ImageMediaAdapter", "Exception", e1);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e1, null).toString()));
            }
        }
    }

    /**
     * The FileProvider authority is the package name plus ".provider", and the file must lie under
     * a path configured for that provider. The read grant lets the receiving app open the content
     * URI.
     */
    final void openFile(Note pdf) {
        File fileToShare = new File(pdf.mmpath_local);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        uri = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                fileToShare);


        String type = NotetypeUtils.getMimeType(pdf.extension_type);

        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        PackageManager pm = activity.getPackageManager();
        // Checks for a handler before starting the intent; for example, a PDF with no installed
        // viewer gives size 0 and shows the download dialog.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

        final int size = activities.size();
        if (size > 0) {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                UoloLogger.logException("ImageMediaAdapter", "Exception", e);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
        } else {
            showNoViewerDialog(pdf.extension_type);
        }
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Note note = notes.get(position);
        // The file is checked on every bind, so a row reflects whether the local copy currently
        // exists.
        final File pdfFile = new File(note.mmpath_local);
        final String fileName = notes.get(position).file_name;


        if (pdfFile.exists()) {
            holder.thumbnail.setImageDrawable(NotetypeUtils.getFileIcon(App.getInstance(),note.extension_type));
            holder.docName.setText(fileName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null) {
                        // Android Q and above ask for READ_EXTERNAL_STORAGE, and older versions
                        // ask for WRITE_EXTERNAL_STORAGE. Either way the file opens only in
                        // PermissionUtils' success callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PermissionUtils.requestPermission(activity, holder.itemView,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtils.OnPermissionSuccessListener() {
                                        @Override
                                        public void onPermissionSuccess() {
                                            openFile(note);
                                        }
                                    });

                        } else {
                            PermissionUtils.requestPermission(activity, holder.itemView,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.OnPermissionSuccessListener() {
                                        @Override
                                        public void onPermissionSuccess() {
                                            openFile(note);
                                        }
                                    });
                        }

                    }
                }
            });
        } else {
            // Holders are recycled, so a missing file must clear the icon, name and click listener
            // left by an earlier row.
            holder.thumbnail.setImageDrawable(null);
            holder.docName.setText("");
            holder.itemView.setOnClickListener(null);
        }
        if (selectionMode) {
            holder.selectContainer.setVisibility(View.VISIBLE);
        } else {
            holder.selectContainer.setVisibility(View.GONE);
        }
        // Also set on every bind, because a recycled checkbox keeps whatever state its previous
        // row had.
        holder.checkBox.setChecked(notes.get(position).isSelected);

        // A long press flips selectionMode for the whole list and toggles this note.
        // notifyDataSetChanged rebinds every row, so all checkbox containers show or hide
        // together. Returning true consumes the press, so lifting the finger does not also
        // fire the row's click listener.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectionMode = !selectionMode;
                // The flag on the Note decides the branch. Any checkbox state set here is
                // overwritten once notifyDataSetChanged rebinds the row from isSelected.
                if (!notes.get(position).isSelected) {
                    notes.get(position).isSelected = true;
                    holder.checkBox.setChecked(true);
                    if (listener != null)
                        listener.onDocSelected(note);
                } else {
                    notes.get(position).isSelected = false;
                    if (listener != null)
                        listener.onDocDeselected(note);
                    holder.checkBox.setChecked(true);
                }
                notifyDataSetChanged();
                return true;
            }
        });

        // Tapping the container toggles only this note and leaves selectionMode alone, so the
        // checkboxes stay visible.
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!notes.get(position).isSelected) {
                    notes.get(position).isSelected = true;
                    holder.checkBox.setChecked(true);
                    if (listener != null)
                        listener.onDocSelected(note);
                } else {
                    notes.get(position).isSelected = false;
                    if (listener != null)
                        listener.onDocDeselected(note);
                    holder.checkBox.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_media_item, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * The list is kept by reference, so isSelected changes land on the caller's Note objects.
     */
    void setNotes(List<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    /**
     * Only hides the checkbox containers: isSelected flags stay as they are and the listener is
     * not told.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Called once per toggle with the single note whose flag changed.
     */
    public interface SelectDocListener {
        void onDocSelected(Note note);

        void onDocDeselected(Note note);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView docName;
        private AppCompatCheckBox checkBox;
        private ConstraintLayout selectContainer;

        ViewHolder(View item) {
            super(item);
            thumbnail = item.findViewById(R.id.iv_doc_type_image);
            docName = item.findViewById(R.id.text_doc_name);
            selectContainer = item.findViewById(R.id.cl_select_doc);
            checkBox = item.findViewById(R.id.cb_select_doc);
        }
    }
}
