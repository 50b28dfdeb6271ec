/*
 * A ViewPager that reports every WebView child as scrollable, so horizontal drags over web content
 * go to the WebView instead of turning the page.
 */
package com.drarobex.notes.ui.notelist;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.drarobex.notes.commons.utils.UoloLogger;

public class CustomViewPager extends ViewPager{

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true means the child takes the drag; for WebViews, the direction and position
        // are ignored.
        if( v instanceof WebView){
            UoloLogger.info("CustomViewPager", "Asking whether there is scroll option");
            return true;
        } else{
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
