// Stand-in for the library MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView): a full-screen
// mask over the activity with the tip's title, text and dismiss button (the target is not cut out). A singleUse id is
// shown once: the library's preference marks it as fired when dismissed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "material_showcaseview_prefs";
    private final LinearLayout box;
    private final TextView title, content;
    private final Button dismiss;
    private IShowcaseListener listener;
    private String singleUseId;
    private int delay;

    public MaterialShowcaseView(Context context) {
        super(context);
        setBackgroundColor(0xdd000000);
        setClickable(true);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        title = text(context, 20);
        content = text(context, 16);
        dismiss = new Button(context);
        dismiss.setOnClickListener(v -> hide());
        box.addView(dismiss);
        addView(box, new LayoutParams(-1, -2, Gravity.CENTER));
    }

    private TextView text(Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        box.addView(t);
        return t;
    }

    private boolean hasFired() {
        return singleUseId != null && getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt("status_" + singleUseId, 0) == -1;
    }

    public boolean show(final Activity activity) {
        if (hasFired()) return false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(-1, -1));
            if (listener != null) listener.onShowcaseDisplayed(this);
        }, delay);
        return true;
    }

    /**
     * The mask is removed at once, while the library by default fades it out before removing it.
     */
    public void hide() {
        if (singleUseId != null) {
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("status_" + singleUseId, -1).apply();
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onShowcaseDismissed(this);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        /**
         * The target is dropped here, so the title, text and button always sit centred on screen,
         * while the library places them above or below the target.
         */
        public Builder setTarget(View target) { return this; }
        public Builder setDismissText(CharSequence text) { view.dismiss.setText(text); return this; }
        public Builder setTitleText(CharSequence text) { view.title.setText(text); return this; }
        public Builder setContentText(CharSequence text) { view.content.setText(text); return this; }
        public Builder setDelay(int delayInMillis) { view.delay = delayInMillis; return this; }
        public Builder setMaskColour(int colour) { view.setBackgroundColor(colour); return this; }
        public Builder setListener(IShowcaseListener listener) { view.listener = listener; return this; }
        public Builder singleUse(String showcaseId) { view.singleUseId = showcaseId; return this; }
        public Builder withRectangleShape() { return this; }

        public MaterialShowcaseView build() { return view; }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
