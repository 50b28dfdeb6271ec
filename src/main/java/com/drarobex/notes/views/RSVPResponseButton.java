/*
 * Compound view showing a label and an icon over a background that switch together between a
 * default look and three answer looks. initView inflates the layout, sets the font outside the
 * layout editor, reads styleable attributes with drawable and color fallbacks, then applies the
 * default look. setState stores a state code and reapplies the matching text, color, icon and
 * background. Codes 1, 2 and 3 pick the yes, no and maybe looks; -1 and any other value fall back
 * to the default look.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.R;

public class RSVPResponseButton extends LinearLayout {

    private final int layoutRes = R.layout.view_rsvp_response;
    private TextView labelView;
    private ImageView iconView;

    private int state;
    private Context context;
    /**
     * Label texts come only from XML attributes and have no fallback, so a missing attribute
     * leaves that label null.
     */
    private String yesText, noText, maybeText, defaultText;
    /**
     * Drawable resource ids for the four backgrounds, each given a fallback in readAttributes.
     */
    private int noBackgroundRes, yesBackgroundRes, defaultBackgroundRes, maybeBackgroundRes;
    /**
     * Color resource ids, resolved to actual colors in applyState each time a state is applied.
     */
    private int defaultTextColorRes, selectedTextColorRes;
    private int defaultIconRes, selectedIconRes;


    public RSVPResponseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    public RSVPResponseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RSVPResponseButton(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutRes, this, true);

        labelView = (TextView) findViewById(R.id.tv_text);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        
        // Font assets are skipped in the layout editor preview, where the label keeps the font
        // from its layout.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Dosis/Dosis-SemiBold.ttf");
            labelView.setTypeface(typeface);
        }

        // Attributes must be read before applyState, which uses the text and resource fields they
        // fill; with null attrs the texts stay null and each resource id takes its fallback.
        readAttributes(context, attrs);
        applyState(-1);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
            // Values are read by position in the RSVPResponseButton styleable array, so these
            // indexes must follow that array's attribute order: 0 to 3 backgrounds, 4 to 7 texts,
            // 8 and 9 icons, 10 and 11 text colors.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RSVPResponseButton, 0, 0);

        if (styledAttributes != null) {
            try {
                yesText = styledAttributes.getString(5);
                maybeText = styledAttributes.getString(6);
                noText = styledAttributes.getString(7);
                defaultText = styledAttributes.getString(4);

                defaultIconRes = styledAttributes.getResourceId(8, R.drawable.ic_add_white_24dp);
                selectedIconRes = styledAttributes.getResourceId(9, R.drawable.ic_done_white_24dp);

                yesBackgroundRes = styledAttributes.getResourceId(1, R.drawable.bg_rsvp_yes);
                maybeBackgroundRes = styledAttributes.getResourceId(2, R.drawable.bg_rsvp_may_be);
                noBackgroundRes = styledAttributes.getResourceId(3, R.drawable.bg_rsvp_no);
                defaultBackgroundRes = styledAttributes.getResourceId(0, R.drawable.bg_rsvp_default);

                selectedTextColorRes = styledAttributes.getResourceId(11, com.drarobex.notes.commons.R.color.white);
                defaultTextColorRes = styledAttributes.getResourceId(10, com.drarobex.notes.commons.R.color.green_primary);
            } finally {
                styledAttributes.recycle();
            }
        }
    }

    private int resolveColor(int res){
        return getResources().getColor(res);
    }

    private void applyState(int selectedState){

        // Example: setState(2) shows noText in the selected color with the selected icon on the no
        // background, while setState(0) or setState(7) reach default and look the same as -1.
        switch (selectedState){
            case -1:
                labelView.setText(defaultText);
                labelView.setTextColor(resolveColor(defaultTextColorRes));
                iconView.setImageResource(defaultIconRes);
                setBackgroundResource(defaultBackgroundRes);
                break;
            case 1:
                labelView.setText(yesText);
                labelView.setTextColor(resolveColor(selectedTextColorRes));
                iconView.setImageResource(selectedIconRes);
                setBackgroundResource(yesBackgroundRes);
                break;
            case 2:
                labelView.setText(noText);
                labelView.setTextColor(resolveColor(selectedTextColorRes));
                iconView.setImageResource(selectedIconRes);
                setBackgroundResource(noBackgroundRes);
                break;
            case 3:
                labelView.setText(maybeText);
                labelView.setTextColor(resolveColor(selectedTextColorRes));
                iconView.setImageResource(selectedIconRes);
                setBackgroundResource(maybeBackgroundRes);
                break;
            default:
                labelView.setText(defaultText);
                labelView.setTextColor(resolveColor(defaultTextColorRes));
                iconView.setImageResource(defaultIconRes);
                setBackgroundResource(defaultBackgroundRes);
                break;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * getState later returns the value exactly as given, even a code that applyState renders as
     * the default look.
     */
    public void setState(int state) {
        this.state = state;
        applyState(state);
    }
}
