/*
 * Supplies the seven one-letter weekday headings above the month grid, starting from the weekday
 * index given to the constructor. buildDays fills the labels once, in order, wrapping from
 * Saturday back to Sunday. getView only shows them in grey with a fixed typeface.
 */
package com.veldeto.smartparent.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldeto.smartparent.R;

import java.util.ArrayList;
import java.util.List;

public class DayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> days;
    private int layoutResId;
    private Typeface typeface;
    /**
     * Index into dayLabels, where 0 is Sunday; the activity passes 1 for a Monday start.
     */
    private int startDay = 1;
    private final String[] dayLabels = new String[]
            {"S", "M", "T", "W", "T", "F", "S"
            };

    public DayAdapter(Context context, int layoutResId, int startDay) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Medium.ttf");
        this.startDay = startDay;
        days = new ArrayList<String>();
        this.inflater = (LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        buildDays();
    }

    @Override
    public int getCount() {
        return this.days.size();
    }

    @Override
    public Object getItem(int i) {
        return this.days.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view1 = view;
        if(view == null){
            view1 = this.inflater.inflate(this.layoutResId, null);
        }
        TextView dayTextView = (TextView)view1.findViewById(R.id.day_textview);
        dayTextView.setTypeface(this.typeface);
        dayTextView.setTextColor(Color.parseColor("#C8C8C8"));
        dayTextView.setText(days.get(position));
        return view1;
    }

    /**
     * With startDay 1 the labels come out as M, T, W, T, F, S, S. Clearing first keeps repeated
     * calls at exactly seven entries.
     */
    public void buildDays(){
        days.clear();
        int startDay = this.startDay;
        for (int i = 0; i < 7; i++){
            // Wrapping the index after Saturday's slot brings Sunday in last when the row starts
            // on Monday.
            if(startDay >= 7){
                startDay = 0;
            }
            days.add(dayLabels[startDay]);
            startDay++;
        }
    }
}
