/*
 * Shows the splash pager with parallax pages and a button that leads to login. Tapping an
 * indicator jumps to its page. The button opens the login screen and finishes this activity.
 */
package com.drarobex.notes.ui.splashscreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.widget.Button;

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.inhouse.indicatoreviewpager.IndicatorViewPager;

public class SplashScreenActivity extends BaseActivity {

    private IndicatorViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_splashscreen);

        viewPager = (IndicatorViewPager) findViewById(R.id.view_pager);

        // Five pages, so only the first five entries of each Constants table are shown; the count
        // must stay at seven or below.
        pagerAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager(),
                5);

        viewPager.setAdapter(pagerAdapter);

        // The first argument reverses the order in which pages are drawn while the transformer
        // runs.
        viewPager.setPageTransformer(true, new ParallaxPagerTransformer());

        viewPager.setIndicatorClickListener(new IndicatorViewPager.OnIndicatorClickedListener() {
            @Override
            public void onIndicatorClicked(View view, int position) {

                viewPager.setCurrentItem(position);

            }
        });

        // Loaded here separately from the static copy in ParallaxFragment, only for the button.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        Button btnEnter = (Button)findViewById(R.id.splash_button);
        btnEnter.setTypeface(font);
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

               openLoginScreen();

            }
        });
    }

    private void openLoginScreen() {

        Intent i = new Intent(this, LoginMainActivity.class);
        startActivity(i);

        // Finishing removes the splash from the back stack, so Back on the login screen does not
        // come back here.
        finish();

    }

}
