/*
 * Supplies the three RSVP answers for a list view, each row a label in the Dosis semi-bold font
 * with a background matching its answer. labels and values are parallel arrays: the position picks
 * the label, and getItemId returns the answer code at that position rather than the position
 * itself.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarobex.notes.R;

public class RSVPOptionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] labels = new String[]{"I'm Attending",
            "Not Attending", "Maybe"};

    /**
     * Answer codes by position: 0 is 1 (attending), 1 is 3 (not attending), 2 is 2 (maybe); both
     * arrays must keep the same length and order.
     */
    private int[] values = new int[]{1,
            3, 2};

    private Typeface typeface;

    public RSVPOptionsAdapter(final Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-SemiBold.ttf");
    }


    @Override
    public int getCount() {
        return labels.length;
    }

    public String getLabel(int index) {
        return labels[index];
    }

    @Override
    public Object getItem(int i) {
        return getLabel(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the answer code, so position 1 gives 3 for Not Attending.
        return values[i];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows get their label view and font set once and cached in the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_rsvp_options, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.label.setTypeface(typeface);
            convertView.setTag(holder);

        } else {


            holder = (ViewHolder) convertView.getTag();

        }

        holder.label.setText(getLabel(position));

        long itemId = getItemId(position);
        // The background follows the answer code, not the position, so reordering both arrays
        // together keeps colours matched to answers.
        if (itemId == 1L) {
            holder.label.setBackgroundResource(R.drawable.rsvp_im_attending_bg);
        }
        else if (itemId == 2L) {
            holder.label.setBackgroundResource(R.drawable.rsvp_maybe_bg);
        }
        else if (itemId == 3L) {
            holder.label.setBackgroundResource(R.drawable.rsvp_not_attending_bg);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView label;
    }


}
