/*
 * Shows note tags as buttons in a list, limited to the first three, and gives the one matching the
 * selected tag a different button layout. Tapping a button sends its text to the callback, and
 * setSelectedTag stores the new selection and asks the list to redraw so the marking moves.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.views.TagButton;
import com.drarobex.notes.utils.NotesCallback;

import java.util.ArrayList;

public class TagsAdapter extends BaseAdapter {

    private Typeface typeface;

    private LayoutInflater inflater;
    private ArrayList<String> tags;
    private int limit;
    private NotesCallback callback;
    private final Context context;

    private String selectedTag;

    public TagsAdapter(final Context context, final int limit, final ArrayList<String> tags) {
        this.context = context;
        this.limit = limit;
        this.tags = tags;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Medium.ttf");
    }


    @Override
    public int getCount() {
        // Caps the rows at three whatever the list length, so 5 tags show only the first three.
        return Math.min(tags.size(), 3);
    }

    public String getTag(int index) {
        return tags.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getTag(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0L;
    }

    public void setCallback(NotesCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows get the bold Dosis font and the click listener once; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_tag_item, null);
            holder = new ViewHolder();
            holder.button = (TagButton) convertView.findViewById(R.id.tag);
            holder.button.setTypeface(typeface, Typeface.BOLD);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback!= null){
                        // A recycled row shows another position's tag, so the tag is the text each bind sets.
                        callback.onCallback(((TagButton) v).getText().toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        String tag = getTag(position);
        // The selected tag is drawn with setupLayout(false) and every other tag with
        // setupLayout(true); a null selection leaves all of them in the second style.
        if (selectedTag != null && selectedTag.equals(tag)) {
            holder.button.setupLayout(false);
        } else {
            holder.button.setupLayout(true);
        }

        holder.button.setText(getTag(position));


        return convertView;
    }

    /**
     * Passing null clears the selection.
     */
    public void setSelectedTag(String tag) {
        this.selectedTag = tag;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TagButton button;
    }

}
