package com.drarobex.notes.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarobex.notes.R;

import java.util.ArrayList;

/**
 * Lists the support categories in the "Write to us" spinner; the selected item is the category text.
 */
public class SpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;

    public SpinnerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.mValueTV)).setText(items.get(position));
        return view;
    }
}
