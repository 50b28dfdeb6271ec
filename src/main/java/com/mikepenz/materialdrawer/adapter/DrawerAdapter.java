package com.mikepenz.materialdrawer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Keeps c as a flag list parallel to the items, so animation state is tracked by position, not by
 * item.
 */
public class DrawerAdapter extends BaseDrawerAdapter{
    // the drawer items
    private ArrayList<IDrawerItem> a;
    // per position: whether the item has already been animated
    private ArrayList<Boolean> c;
    private LinkedHashSet<String> e;
    // whether items are animated when first shown
    private boolean b = false;

    private LayoutInflater d;

    public DrawerAdapter(Activity activity, ArrayList<IDrawerItem> items, boolean showAnimation) {
        this.d = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.a = new ArrayList<IDrawerItem>();
        this.c = new ArrayList<Boolean>();
        this.b = showAnimation;
        setDrawerItems(items);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A position past the end reports disabled instead of reading beyond the list.
        return position < getCount() && a.get(position).isEnabled();
    }

    @Override
    public int getCount() {
        return a == null? 0 : a.size();
    }

    @Override
    public Object getItem(int position) {
        return position < getCount()? a.get(position) : null;
    }

    public Boolean a(int position) {
        // Returns null for a position past the end, so callers must accept null, as getView does.
        return position < getCount()? c.get(position) : null;
    }

    public void a(int position, Boolean isChecked) {
        if (position < getCount()) this.c.set(position, isChecked);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ArrayList<IDrawerItem> getDrawerItems() {
        return a;
    }

    @Override
    public void setDrawerItems(ArrayList<IDrawerItem> items) {
        // A null list is stored as is; getCount then reports 0 and the flags keep their old
        // contents.
        this.a = items;
        if (null != items) {
            // Rebuilt as one false per item so flag indices line up with the new list.
            this.c.clear();
            for (int i = 0; i < items.size(); i++) {
                this.c.add(false);
            }
        }
        dataUpdated();
    }

    @Override
    public LinkedHashSet<String> getTypeMapper() {
        return e;
    }

    @Override
    public void setTypeMapper(LinkedHashSet<String> selections) {
        this.e = selections;
    }

    @Override
    public void resetAnimation() {
        // Clearing every flag makes each row animate again on its next getView.
        for (int i = 0; i < this.c.size(); i++) {
            this.c.set(i, false);
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = ((IDrawerItem) getItem(position)).convertView(d, view, parent);
        if (b) {
            if (a(position) == null? false : a(position)) {
                //Do nothing as it has been already animated
            }
            else {
                // A 100 ms set: ScaleAnimation(1, 1, 0, 1) grows the row's height from zero while
                // the alpha fades it in.
                AnimationSet set = new AnimationSet(false);
                set.setDuration(100);
                ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 0, 1);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                set.addAnimation(scaleAnim);
                set.addAnimation(alphaAnim);
                v.startAnimation(set);
                // Flagged right after starting, so later binds of this position, including
                // recycled views, skip the animation.
                a(position, true);
            }
        }

        return v;
    }
}
