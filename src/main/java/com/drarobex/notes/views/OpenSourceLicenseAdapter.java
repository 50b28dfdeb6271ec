/*
 * Feeds a list view with one card per third-party library, pairing each entry of a name array with
 * the string resource at the same index in a resource-id array. getCount, getItem and getItemId
 * all index those two parallel arrays. getView inflates a card or reuses a recycled one, caching
 * its two text views in a ViewHolder tag so recycled rows skip the view lookups. Both typefaces
 * are loaded once in the constructor and applied only when a card is first inflated.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarobex.notes.R;

public class OpenSourceLicenseAdapter extends BaseAdapter {

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    private LayoutInflater inflater;

    /**
     * Display titles; position i here must match position i in libraryIds, and getCount uses this
     * array's length, so both arrays need the same number of entries.
     */
    private String[] libraryNames = {
            "Retrofit",
            "EventBus",
            "OrmLite",
            "SnackBar",
            "Circular Progress Button",
            "Java-Websocket",
            "CircularImageView",
            "Ion",
            "Material Drawer",
            "Floating Action Button",
            "RecyclerView Animators",
            "Material Dialogs",
            "RxJava",
            "Better Pickers",
            "Android Crop",
            "Circular Reveal",
            "File Picker"
    };

    /**
     * String resource ids holding each library's license text, in the same order as libraryNames;
     * a shorter array would make getItemId throw ArrayIndexOutOfBoundsException for the last rows.
     */
    private int[] libraryIds = {
            R.string.opensrc_retrofit_raw,
            R.string.opensrc_eventbus_raw,
            R.string.opensrc_ormlite_raw,
            R.string.opensrc_snackbar_raw,
            R.string.opensrc_cricularprogressbutton_raw,
            R.string.opensrc_java_websocket_raw,
            R.string.opensrc_circularimageview_raw,
            R.string.opensrc_ion_raw,
            R.string.opensrc_materialdrawer_raw,
            R.string.opensrc_floatingactionbutton_raw,
            R.string.opensrc_recyclerviewanimators_raw,
            R.string.opensrc_materialdialogs_raw,
            R.string.opensrc_rxjava_raw,
            R.string.opensrc_betterpickers_raw,
            R.string.opensrc_android_crop_raw,
            R.string.opensrc_circularreveal_raw,
            R.string.opensrc_filepicker_raw
    };

    @SuppressWarnings("SpellCheckingInspection")
    public OpenSourceLicenseAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

    }

    @Override
    public int getCount() {
        return libraryNames.length;
    }

    public String getLibraryName(int position) {
        return libraryNames[position];
    }

    @Override
    public Object getItem(int position) {
        return getLibraryName(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id doubles as the license string resource id, which getView casts back to int
        // to fill the card body.
        return libraryIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a fresh card is inflated and
        // its views are looked up once and stored in the tag; otherwise the stored holder is
        // reused and only the texts change.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_opensrc, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.titleView.setTypeface(boldTypeface);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.valueView.setTypeface(regularTypeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(getLibraryName(position));
        // The cast narrows the long id back to the int resource id, so TextView.setText(int) loads
        // the string resource rather than printing the number.
        holder.valueView.setText((int) getItemId(position));
        return convertView;
    }

    private class ViewHolder {
        public TextView titleView;
        public TextView valueView;
    }
}
