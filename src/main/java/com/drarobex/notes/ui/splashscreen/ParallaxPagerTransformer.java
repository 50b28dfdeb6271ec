/*
 * Animates each splash page by its offset from the centre, where 0 is centred and -1 or 1 is one
 * full page to the side. The image rises and fades and the title drops as the page moves off
 * centre.
 */
package com.drarobex.notes.ui.splashscreen;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veldeto.smartparent.R;

/**
 * Transformer to implement a "Parallax" effect in the Images inside the Activity's ViewPager
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Pages fully off screen get their alpha reset, which clears any fade left from a
        // transform.
        if (position < -1) {

            view.setAlpha(1);

        } else if (position <= 1) {

            View backgroundView = view.findViewById(R.id.pager_image);

            // pageHeight / 4 is integer division. For an 800 px page at position 0.5, the image
            // moves up 100 px and gets alpha 0.5, and the title below moves down about 66.7 px.
            backgroundView.setTranslationY(-Math.abs(position) * (pageHeight / 4));
            backgroundView.setAlpha(1 - Math.abs(position));

            TextView title = (TextView) view.findViewById(R.id.pager_title);
            title.setTranslationY(Math.abs(position) * pageHeight / 6);

        } else { //le posicion > 1

            view.setAlpha(1);

        }

    }

}
