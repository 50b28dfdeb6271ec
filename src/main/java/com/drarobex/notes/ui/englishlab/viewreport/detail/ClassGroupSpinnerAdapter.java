/*
 * Backs a spinner whose rows show labels from a key-to-label map, in the order given by a separate
 * key list, and tags each row view with its key.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarobex.notes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassGroupSpinnerAdapter extends BaseAdapter {
    private final HashMap<String, String> map;
    private final ArrayList<String> keys;
    private final Context context;

    public ClassGroupSpinnerAdapter(Context context, HashMap<String, String> map, ArrayList<String> keys) {
        this.context = context;
        this.keys = keys;
        this.map = map;
    }

    @Override
    public int getCount() {
        // The count comes from the map, while rows are reached through keys, so keys must hold
        // exactly one entry per map key.
        return map.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return null instead of throwing; a valid position returns the
        // label, not the key.
        if (i < 0 || i >= keys.size()) {
            return null;
        }
        return map.get(keys.get(i));
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.spinner_layout, viewGroup, false);

        }
        TextView tv = view.findViewById(R.id.mValueTV);
        tv.setText(map.get(keys.get(position)));
        // The key is stored as the text view's tag so that a selection listener can read it back
        // from the chosen view.
        tv.setTag(keys.get(position));
        return view;
    }
}
