/*
 * Builds a vertical block for one meal from a name and its foods, and hands the foods to
 * NutritionCustomAdapter.
 */
package com.veldeto.smartparent.edairy;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.commons.database.model.Nutrition;

import java.util.List;

/**
 * One meal of the e-diary: the meal name above the list of its foods.
 */
public class NutritionView extends LinearLayout {

    public NutritionView(Context context, String mealName, List<Nutrition> nutritions) {
        super(context);
        // Vertical orientation stacks the title above the list; the default horizontal orientation
        // would place them side by side.
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(mealName);
        addView(title);
        ExpandableListView list = new ExpandableListView(context);
        list.setExpanded(true);
        list.setAdapter(new NutritionCustomAdapter(context, nutritions));
        addView(list);
    }
}
