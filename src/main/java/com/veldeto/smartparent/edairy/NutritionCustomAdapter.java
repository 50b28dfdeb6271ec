/*
 * Adapter that turns a list of Nutrition items into list rows, reusing rows through a ViewHolder
 * kept in each row's tag. A row with a unit name shows the name in bold, the quantity as text, a
 * progress bar in tenths and a unit icon. A row with an empty unit name hides the quantity widgets
 * and shows a centred name in the regular font. The holder records the name view's original size,
 * gravity and layout params when the row is inflated, so a recycled row can move between the two
 * styles. Both typefaces are loaded once, in the constructor.
 */
package com.veldeto.smartparent.edairy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.model.Nutrition;

import java.util.List;

/**
 * The <code>NutritionCustomAdapter</code> class.
 * <p>
 * This is the adapter class used to populate the nutrition items list.
 * </p>
 */

public class NutritionCustomAdapter extends BaseAdapter {
    private final String logTag = "Nutrition Custom Adapter";
    private Context context;
    /**
     * The list is kept by reference, so getCount and getItem read its current contents on each
     * call.
     */
    private List<Nutrition> nutritions;
    private Typeface boldTypeface, regularTypeface;

    public NutritionCustomAdapter(Context context, List<Nutrition> nutritions) {
        this.context = context;
        this.nutritions = nutritions;
        // Loading the fonts once per adapter keeps getView from reading asset files for every row.
        boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
    }

    @Override
    public int getCount() {

        return nutritions.size();
    }

    @Override
    public Object getItem(int position) {

        return nutritions.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position serves as the id, so ids follow positions rather than items when the
        // list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        // A new row is inflated and its holder built only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout
                    .fragment_example_first, null);
            viewHolder = new ViewHolder();
            viewHolder.itemNameView = (TextView) convertView.findViewById(R.id.textView_itemname);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.textView2);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar2);
            viewHolder.quantityTypeImage = (ImageView) convertView.findViewById(R.id.quantity_type_image);
            viewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progressbar_layout_id);
            viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.imageview_layout_id);
            // These three values are captured before any styling is applied. The message branch
            // overwrites them, and the quantity branch restores them on a recycled row.
            viewHolder.itemNameTextSize = viewHolder.itemNameView.getTextSize();
            viewHolder.itemNameGravity = viewHolder.itemNameView.getGravity();
            viewHolder.itemNameLayoutParams = viewHolder.itemNameView.getLayoutParams();
            convertView.setTag(viewHolder);

        } else viewHolder = (ViewHolder) convertView.getTag();


        Nutrition nutrition = (Nutrition) getItem(position);
        // The quantity is scaled to tenths and truncated toward zero, so 1.55 becomes 15.
        int qunatityValue = (int) (nutrition.getQnty() * 10);//Due to progress-bar does not show float
        // An empty unit name selects the message style, used for placeholder entries such as those
        // the presenter builds with quantity 0.0.
        if (!nutrition.getQntyName().equals("")) {

            // Non-zero tenths show the float value. Whole quantities show the whole part from
            // integer division, e.g. 15 shows "1.5" and 20 shows "2".
            if (qunatityValue == 0) {
                viewHolder.quantityView.setText("0");
            } else if (qunatityValue % 10 != 0) {
                // The text comes from the original double, not the truncated tenths, so 1.25
                // (tenths 12) shows "1.25".
                float qunatityFloatValue = (float) nutrition.getQnty();
                viewHolder.quantityView.setText("" + qunatityFloatValue);
            } else viewHolder.quantityView.setText("" + qunatityValue / 10);

            // The progress bar is also set in tenths: 2.5 gives progress 25.
            viewHolder.progressBar.setProgress((int) (nutrition.getQnty() * 10));
            viewHolder.itemNameView.setText(nutrition.getName());
            viewHolder.itemNameView.setTypeface(boldTypeface);
            // The saved pixel size, gravity and params undo anything the message branch did to
            // this recycled view.
            viewHolder.itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.itemNameTextSize);
            viewHolder.itemNameView.setGravity(viewHolder.itemNameGravity);
            viewHolder.itemNameView.setLayoutParams(viewHolder.itemNameLayoutParams);
            viewHolder.quantityView.setTextColor(context.getResources().getColor(R.color.secondaryColor));
            viewHolder.quantityView.setTypeface(boldTypeface);
            // All quantity widgets are made visible again because a recycled message row has them
            // set to GONE.
            viewHolder.quantityView.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            viewHolder.progressLayout.setVisibility(View.VISIBLE);
            viewHolder.quantityTypeImage.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            // Unit names are matched exactly and case-sensitively, and "piece" and "pack" share
            // one drawable. Any other unit sets no background, so the image keeps whatever it
            // already had.
            if (nutrition.getQntyName().equals("piece")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_packet);
            }
            if (nutrition.getQntyName().equals("cup")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_cup);
            }
            if (nutrition.getQntyName().equals("bowl")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_bowl);
            }
            if (nutrition.getQntyName().equals("plate")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_plate);
            }
            if (nutrition.getQntyName().equals("glass")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_glass);
            }
            if (nutrition.getQntyName().equals("pack")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_packet);
            }
            if (nutrition.getQntyName().equals("spoon")) {
                viewHolder.quantityTypeImage.setBackgroundResource(R.drawable.nutri_spoon);
            }
        } else {
            viewHolder.quantityTypeImage.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.itemNameView.setText(nutrition.getName());
            viewHolder.itemNameView.setTypeface(regularTypeface);
            // The dimension resource is already in pixels, so COMPLEX_UNIT_PX applies it
            // unchanged.
            viewHolder.itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16sp));
            viewHolder.itemNameView.setGravity(Gravity.CENTER);
            // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The full width
            // lets Gravity.CENTER centre the text across the whole row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            viewHolder.itemNameView.setLayoutParams(layoutParams);
        }

        return convertView;

    }

    /**
     * Holds the row's widget lookups plus the name view's original styling, so recycled rows skip
     * findViewById and can be restored.
     */
    private class ViewHolder {
        ProgressBar progressBar;
        TextView itemNameView;
        TextView quantityView;
        ImageView quantityTypeImage;
        LinearLayout progressLayout;
        LinearLayout imageLayout;
        float itemNameTextSize;
        int itemNameGravity;
        ViewGroup.LayoutParams itemNameLayoutParams;
    }


}
