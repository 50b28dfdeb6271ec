/*
 * Grid adapter with five icon cells that fill up to a selected index and report taps to a subclass
 * through onRatingClicked with the 0-based position.
 */
package com.drarobex.notes.ui.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veldeto.smartparent.R;

/**
 * Adapter for rating grid.
 */
public abstract class RateAdapter extends BaseAdapter {
    private final int ratingCount = 5;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the 0-based index of the last filled cell; -1 leaves every cell empty, and the
     * initial 0 fills the first cell until setSelectedRating is called.
     */
    private int selectedRating = 0;

    public RateAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ratingCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.rating_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.rating_image);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is set on every call because a recycled view may still carry another
        // position's listener.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRatingClicked(position);
            }
        });

        // Cells at or before the selected index get the active drawable; for example, selected 2
        // fills positions 0 to 2 and leaves 3 and 4 empty.
        if (position > selectedRating) {
            holder.imageView.setImageResource(R.drawable.bnb_study_inactive);
        }
        else {
            holder.imageView.setImageResource(R.drawable.bnb_study_active);
        }

        return view;
    }

    public void setSelectedRating(int selectedRating) {
        this.selectedRating = selectedRating;
    }

    public abstract void onRatingClicked(int rating);

    private class ViewHolder {
        public ImageView imageView;
    }
}
