/*
 * Builds one splash page from its position, taking that page's title, description and image from
 * Constants. newInstance stores the position both in a field and in the argument bundle.
 * onCreateView reads it back from the arguments, inflates the page layout and fills its three
 * views. The typeface is loaded on first use and then shared by every page instance through a
 * static field.
 */
package com.drarobex.notes.ui.splashscreen;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldeto.smartparent.R;

/**
 * Fragment that fetches the title, description and image resource depending on the
 * fragment index inside the Activity's ViewPager.
 * Also assigns a Custom Font.
 */
public class ParallaxFragment extends Fragment {

    private int position;

    private static final String ARG_POSITION = "position";

    /**
     * Static, so the font asset is read once and then reused by every later page; it needs an
     * attached activity, which is why it is loaded in onCreateView.
     */
    static Typeface font;

    public static ParallaxFragment newInstance(int position) {

        ParallaxFragment f = new ParallaxFragment();

        // The bundle has to exist before setPosition, because setPosition only writes the position
        // into arguments that are already set.
        f.setArguments(new Bundle());
        f.setPosition(position);

        return f;
    }

    public void setPosition(int position) {

        this.position = position;
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(ARG_POSITION, position);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            // The framework keeps the arguments when it recreates the fragment but resets the
            // field to 0, so the bundle is the value that survives; the field is only the
            // fallback.
            position = getArguments().getInt(ARG_POSITION, position);
        }

        View rootView = inflater.inflate(R.layout.fragment_parallax, container, false);

        if(font == null) {
            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        }

        TextView title = (TextView)rootView.findViewById(R.id.pager_title);
        // The position indexes all three tables directly, so a value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        title.setText(Constants.titles[position]);
        title.setTypeface(font);

        TextView description = (TextView)rootView.findViewById(R.id.pager_description);
        description.setText(Constants.descriptions[position]);
        description.setTypeface(font);

        ImageView image = (ImageView)rootView.findViewById(R.id.pager_image);
        image.setImageResource(Constants.images[position]);

        return rootView;

    }

}
