/*
 * RecyclerView adapter that shows up to five cells for an image note's attachments: one image cell
 * for each ImageNoteObject, plus a trailing add-button cell while there are fewer than five
 * images. getItemCount and isAddButtonPosition together decide which cell is which.
 * getItemViewType maps that decision to two view types, and onCreateViewHolder inflates either the
 * caller's item layout or the add-button layout. Taps are passed on to the callback supplied
 * through setCallback.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.drarobex.notes.R;
import com.drarobex.notes.utils.ImageNoteAttachmentRecyclerViewCallback;

import java.util.ArrayList;
import java.util.List;

    public class ImageNoteAttachmentAdapter extends RecyclerView.Adapter<ImageNoteAttachmentAdapter.ViewHolder> {

    private Context context;
    private List<ImageNoteObject> items;
    private ImageNoteAttachmentRecyclerViewCallback callback;
    private int itemLayoutId;

    /**
     * These values must match the case labels 1 and 2 used in ViewHolder and onCreateViewHolder.
     */
    private static int TYPE_ITEM = 1;
    private static int TYPE_ADD_BUTTON = 2;
    private LayoutInflater inflater;


    public ImageNoteAttachmentAdapter(Context context, int itemLayoutId, List<ImageNoteObject> items){
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.items = items;
        // A null list becomes an empty one, so the adapter still shows the single add-button cell.
        if(this.items == null) {
            this.items = new ArrayList<ImageNoteObject>();
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public FloatingActionButton addButton;

        /**
         * Only the view for the given type is looked up, so imageView is null in add-button
         * holders and addButton is null in image holders.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 1:
                    this.imageView = (ImageView) view.findViewById(R.id.imageView);
                    break;
                case 2:
                    this.addButton = (FloatingActionButton) view.findViewById(R.id.add_button);
                    addButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The callback is used here without a null check, so setCallback has
                            // to be called before the button can be tapped.
                            ImageNoteAttachmentAdapter.this.callback.hasAttachments();
                            view.requestFocus();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;

        switch(viewType) {
            case 1:
                v = inflater.inflate(itemLayoutId, parent, false);
                viewHolder = new ViewHolder(v, viewType);
                break;
            case 2:
                v = inflater.inflate(R.layout.image_note_attachment_add_button, parent, false);
                viewHolder = new ViewHolder(v, viewType);
                break;
            default:
                // getItemViewType only ever produces 1 or 2.
                throw new RuntimeException("invalid view type: " + String.valueOf(viewType));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The add-button cell needs no binding; image cells are bound from the item at the same
        // position.
        if(!isAddButtonPosition(position)) {
            Bitmap image = this.items.get(position).getBitmap();
            // Recycled holders can still show an earlier image and listener, so both are cleared
            // while the bitmap is not loaded.
            if(image == null) {
                holder.imageView.setImageDrawable(null);
                holder.imageView.setOnClickListener(null);
            } else {
                holder.imageView.setImageBitmap(image);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null) {
                            // Reports the position captured when the cell was bound.
                            callback.isAttachmentSelectable(position);
                        }
                    }
                });
            }
        }
    }


    //
    // Returns the number of notes in list
    //
    public int getNoteCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if(isAddButtonPosition(position)) {
            viewType = TYPE_ADD_BUTTON;
        } else {
            viewType = TYPE_ITEM;
        }
        return viewType;
    }

    private boolean isAddButtonPosition(int position) {
        // Example: with 3 images there are 4 cells and position 3 is the button; with 5 or more
        // images there is no button.
        return (items.size() < 5) && (position == (getItemCount() - 1));
    }

    @Override
    public int getItemCount() {
        // One extra cell for the add button, capped at five: 0 images give 1 cell, 4 give 5 with
        // the button last, and 5 or 7 give 5, so images past the fifth are not shown.
        return Math.min(getNoteCount() + 1, 5);
    }

    public void setCallback(ImageNoteAttachmentRecyclerViewCallback callback) { this.callback = callback; }
}
