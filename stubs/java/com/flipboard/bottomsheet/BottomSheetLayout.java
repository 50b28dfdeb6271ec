// Stand-in for the library Flipboard bottomsheet (com.flipboard.bottomsheet.BottomSheetLayout): shows a sheet view at
// the bottom over a dimmed backdrop; tapping the backdrop or dismissSheet() takes it away.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View dim, sheetView;

    public BottomSheetLayout(Context context) { super(context); }

    public BottomSheetLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void showWithSheetView(View sheetView) {
        if (this.sheetView != null) dismissSheet();
        dim = new View(getContext());
        dim.setBackgroundColor(0x7f000000);
        dim.setOnClickListener(v -> dismissSheet());
        addView(dim, new LayoutParams(-1, -1));
        addView(sheetView, new LayoutParams(-1, -2, Gravity.BOTTOM));
        this.sheetView = sheetView;
    }

    public void dismissSheet() {
        if (sheetView == null) return;
        removeView(sheetView);
        removeView(dim);
        sheetView = null;
        dim = null;
    }

    public boolean isSheetShowing() { return sheetView != null; }

    public View getSheetView() { return sheetView; }
}
