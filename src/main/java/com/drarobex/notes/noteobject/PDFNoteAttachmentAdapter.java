/*
 * Shows up to five slots of note attachments in a RecyclerView, each as a file-type icon, followed
 * by an add button while fewer than five attachments exist. getItemViewType marks each position as
 * type 1 (attachment) or type 2 (add button), createItemViewHolder inflates the matching layout,
 * and bindItem fills only attachment rows. Taps go to the callback set through setCallback: an
 * icon tap passes its position, and an add button tap asks for selection mode.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.PDFNoteAttachmentRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

public class PDFNoteAttachmentAdapter extends RecyclerView.Adapter {

    private Context context;
    private int itemLayoutId;
    private LayoutInflater inflater;
    /**
     * Never null after construction, since a null list is swapped for an empty one; the list is
     * held by reference, not copied, so the caller's later changes show after a notify call.
     */
    private List<PDFNoteObject> objects;
    /**
     * Set through setCallback after construction; icon taps are ignored while it is null.
     */
    private PDFNoteAttachmentRecyclerViewCallback callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    public PDFNoteAttachmentAdapter(Context context, int itemLayoutId, List<PDFNoteObject> objects) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.objects = objects;
        if (this.objects == null) {
            this.objects = new ArrayList<>();
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Type 1 uses the layout passed to the constructor and type 2 the add-button layout; any other
     * type throws, so getItemViewType must only return these two.
     */
    public ViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final ViewHolder viewHolder;

        switch (viewType) {
            case 1:
                View itemView = inflater.inflate(itemLayoutId, parent, false);
                viewHolder = new ViewHolder(itemView, viewType);
                break;
            case 2 :
                View view = inflater.inflate(R.layout.layout_pdf_add_note, parent, false);
                viewHolder = new ViewHolder(view, viewType);
                break;
            default:
                throw new RuntimeException("invalid view type: " + viewType);
        }
        return viewHolder;
    }

    /**
     * Add-button positions are skipped here because their holders have no imageView. The icon
     * comes from the tertiary text, which PDFNoteObject fills with the file extension.
     */
    public void bindItem(final ViewHolder viewHolder, final int position) {
        if (!isAddButtonPosition(position)) {
            PDFNoteObject object = objects.get(position);
            UoloLogger.info("PDFNoteAttachmentAdapter", "Extension :: "+object.getTertiaryText());
            viewHolder.imageView.setImageDrawable(NotetypeUtils.getFileIcon(App.getContext(), object.getTertiaryText()));
            // The listener keeps the position from this bind and hands the callback that index
            // into objects.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null){
                        callback.isItemSelected(position);
                    }
                }
            });
        }
    }


    public int getObjectCount() {
        return  objects == null ? 0 : objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isAddButtonPosition(position) ? 2 : 1;
    }

    // The last slot holds the add button while fewer than 5 attachments exist
    private boolean isAddButtonPosition(int position) {
        return objects.size() < 5 && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Capped at five slots: 3 attachments give 4 items (the fourth is the add button), 5
        // attachments give 5 items and no add button, and 7 attachments still give 5, so only the
        // first five are shown.
        return Math.min(getObjectCount() + 1, 5);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public FloatingActionButton addButton;

        /**
         * Only the view for the given type is looked up; the other field stays null.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 1:
                    imageView = (ImageView) view.findViewById(R.id.imageView);
                    break;
                case 2 :
                    addButton = (FloatingActionButton) view.findViewById(R.id.fap_add_attachment_button);
                    // The callback is called without a null check here, so setCallback must run
                    // before the add button can be tapped.
                    addButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            callback.isSelectionMode();
                            v.requestFocus();
                        }
                    });
                    break;
            }
        }

    }

    public void setCallback(PDFNoteAttachmentRecyclerViewCallback callback){
        this.callback = callback;
    }
}
