/*
 * Adapts a list of drawer items for a list view, letting each item build or rebind its own row
 * through convertView. When showAnimation is set, each position plays a short grow-and-fade-in
 * animation the first time it is drawn. A Boolean list parallel to the items records which
 * positions have played it. setDrawerItems refills that list with false for the new items, and
 * resetAnimation clears it, so the animations play again after either call.
 */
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
 * Keeps animated as a flag list parallel to the items, so animation state is tracked by position, not by
 * item.
 */
public class DrawerAdapter extends BaseDrawerAdapter{
    // the drawer items
    private ArrayList<IDrawerItem> drawerItems;
    // per position: whether the item has already been animated
    private ArrayList<Boolean> animated;
    /**
     * Stored and returned as given; nothing else in this adapter reads it.
     */
    private LinkedHashSet<String> typeMapper;
    // whether items are animated when first shown
    private boolean showAnimation = false;

    private LayoutInflater inflater;

    /**
     * animated must exist before setDrawerItems runs, because setDrawerItems clears and refills
     * it.
     */
    public DrawerAdapter(Activity activity, ArrayList<IDrawerItem> items, boolean showAnimation) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.drawerItems = new ArrayList<IDrawerItem>();
        this.animated = new ArrayList<Boolean>();
        this.showAnimation = showAnimation;
        setDrawerItems(items);
    }

    /**
     * Returning false makes the list view ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Positions at or past the end report disabled rather than throwing.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < getCount() && drawerItems.get(position).isEnabled();
    }

    /**
     * A null item list counts as empty, so the position checks below all fail instead of
     * dereferencing it.
     */
    @Override
    public int getCount() {
        return drawerItems == null? 0 : drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position < getCount()? drawerItems.get(position) : null;
    }

    /**
     * Returns null for positions past the end; getView treats null as not yet animated.
     */
    public Boolean isAnimated(int position) {
        return position < getCount()? animated.get(position) : null;
    }

    public void setAnimated(int position, Boolean isChecked) {
        if (position < getCount()) this.animated.set(position, isChecked);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ArrayList<IDrawerItem> getDrawerItems() {
        return drawerItems;
    }

    /**
     * With null items the flag list is left as it was, and getCount then returns 0.
     */
    @Override
    public void setDrawerItems(ArrayList<IDrawerItem> items) {
        this.drawerItems = items;
        if (null != items) {
            this.animated.clear();
            // One false flag per item keeps animated the same length as drawerItems, so positions
            // index both lists alike.
            for (int i = 0; i < items.size(); i++) {
                this.animated.add(false);
            }
        }
        dataUpdated();
    }

    @Override
    public LinkedHashSet<String> getTypeMapper() {
        return typeMapper;
    }

    @Override
    public void setTypeMapper(LinkedHashSet<String> selections) {
        this.typeMapper = selections;
    }

    /**
     * Keeps the list length and only clears the flags, so each row animates again the next time it
     * is drawn.
     */
    @Override
    public void resetAnimation() {
        for (int i = 0; i < this.animated.size(); i++) {
            this.animated.set(i, false);
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = ((IDrawerItem) getItem(position)).convertView(inflater, view, parent);
        if (showAnimation) {
            // The position is checked twice because isAnimated can return null, and unboxing null
            // would throw.
            if (isAnimated(position) == null? false : isAnimated(position)) {
                //Do nothing as it has been already animated
            }
            else {
                // Passing false lets each child animation keep its own interpolator, while both
                // share the 100 ms duration.
                AnimationSet set = new AnimationSet(false);
                set.setDuration(100);
                // Width stays full while height grows from 0 to full, drawn together with the
                // 0-to-1 alpha fade.
                ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 0, 1);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                set.addAnimation(scaleAnim);
                set.addAnimation(alphaAnim);
                v.startAnimation(set);
                // Marking the position right after starting stops a later rebind, such as
                // scrolling back, from replaying it.
                setAnimated(position, true);
            }
        }

        return v;
    }
}
