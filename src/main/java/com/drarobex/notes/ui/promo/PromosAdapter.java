/*
 * Adapts a list of promo note objects to RecyclerView rows. The constructor loads the typefaces
 * and image dimensions once, onCreateViewHolder and onBindViewHolder forward to inflateViewHolder
 * and bindItem, and each ViewHolder sends taps on its action text to the ItemCallback. The list is
 * set through the constructor or setNotes, and getNote reads it back by position.
 */
package com.drarobex.notes.ui.promo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.device.yearclass.YearClass;
import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.List;

public class PromosAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NoteObjectInterface> notes;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private ItemCallback callback;
    private LayoutInflater inflater;
    /**
     * Pixel size taken from the image dimension resources and halved on older devices.
     */
    private int imageWidth;
    private int imageHeight;

    public PromosAdapter(Context context, List<NoteObjectInterface> notes) {
        this.context = context;
        this.notes = notes;
        this.regularTypeface = TypefaceUtils.getTypeface(this.context, 5);
        this.boldTypeface = TypefaceUtils.getTypeface(this.context, 1);
        this.inflater = LayoutInflater.from(this.context);

        Resources resources = context.getResources();
        imageWidth = resources.getDimensionPixelSize(R.dimen.image_note_image_width);
        imageHeight = resources.getDimensionPixelSize(R.dimen.image_note_image_height);

        // Halve the image size on older devices
        if (YearClass.get(context) < 2011) {
            imageWidth /= 2;
            imageHeight /= 2;
        }
    }

    /**
     * Always inflates the item_promo layout, whatever the view type.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_promo, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(ViewHolder viewHolder, int position) {
        // Expects a non-null list with position inside its bounds, which holds when RecyclerView
        // calls this with getItemCount as the limit.
        NoteObjectInterface no = this.notes.get(position);

        String title = no.getTitle();
        // An empty or missing title hides the view rather than leaving a blank line, and the
        // VISIBLE branch restores it when a recycled row is bound again.
        if (title == null || title.isEmpty()) {
            viewHolder.titleText.setVisibility(View.GONE);
        } else {
            viewHolder.titleText.setText(title);
            viewHolder.titleText.setVisibility(View.VISIBLE);
        }

        String subtitle = no.getMessage();
        if (subtitle == null || subtitle.isEmpty()) {
            viewHolder.subtitleText.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleText.setText(subtitle);
            viewHolder.subtitleText.setVisibility(View.VISIBLE);
        }

        if (no.getNoteType() == 3) {
            // The cast is guarded by note type 3, the same type the list presenter keeps.
            ImageNoteObject ino = (ImageNoteObject) no;
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any data arrives.
        return this.notes == null ? 0 : this.notes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder, position);
    }

    public void release() {

    }

    /**
     * Only swaps the list reference; callers must then call notifyDataSetChanged, as
     * PromoListFragment does.
     */
    public void setNotes(List<NoteObjectInterface> notes) {
        this.notes = notes;
    }

    public void setItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range index, such as the -1
     * that getAdapterPosition reports for a row being removed.
     */
    public NoteObjectInterface getNote(int position) {
        if (position < 0 || position >= getItemCount() || notes == null) {
            return null;
        } else {
            return this.notes.get(position);
        }
    }

    public interface ItemCallback {
        void onItemClick(int position);
    }

    /**
     * An inner class, so each holder can read the adapter's typefaces and callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected TextView actionText;

        public ViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.thumbnailImage);
            this.titleText = (TextView) view.findViewById(R.id.titleText);
            this.subtitleText = (TextView) view.findViewById(R.id.subTitleText);
            this.actionText = (TextView) view.findViewById(R.id.readMoreText);
            this.titleText.setTypeface(regularTypeface);
            this.subtitleText.setTypeface(regularTypeface);
            this.actionText.setTypeface(regularTypeface);

            // Only the action text reacts to taps; the rest of the row has no click listener.
            this.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PromosAdapter.this.callback != null) {
                        // The position is read at tap time, so it matches the row's current place
                        // even after the list has shifted.
                        PromosAdapter.this.callback.onItemClick(ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
