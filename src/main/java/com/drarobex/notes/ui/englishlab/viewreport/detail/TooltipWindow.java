package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupStudentWiseReport;

import java.util.ArrayList;

/*
 * Popup window showing a student's class group report details
 * */
public class TooltipWindow {
    private final Context context;
    private final View contentView;
    private final PopupWindow popupWindow;

    /*
     * Constructor-initializer
     * */
    public TooltipWindow(Context context, DetailClassGroupStudentWiseReport report) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // inflate the custom popup layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout params. Width and height are
        // set on the popup in show instead.
        contentView = inflater.inflate(R.layout.english_report_class_group_popup_window_layout, null);

        // Set the first info text on UI
        AppCompatTextView tvFirstInfoText = contentView.findViewById(R.id.tvFirstInfoText);
        tvFirstInfoText.setText(report.getStudentName());

        // Set the formatted date, or "-" when there is none
        AppCompatTextView tvSecondInfoText = contentView.findViewById(R.id.tvSecondInfoText);
        // A timestamp of 0 counts as no date and shows "-".
        if (report.getLastSubmissionDate() == 0) {
            tvSecondInfoText.setText("-");
        } else {
            tvSecondInfoText.setText(DateUtils.formatDate(report.getLastSubmissionDate()));
        }

        // add a tick or cross icon for each status
        ArrayList<Boolean> thirdInfoList = report.getLastSubmissions();
        LinearLayout llThirdInfo = contentView.findViewById(R.id.llThirdInfo);
        // One icon per status, in list order. The icons are added once here, so calling show again
        // does not duplicate them.
        for (int i = 0; i < thirdInfoList.size(); i++) {
            boolean status = thirdInfoList.get(i);
            AppCompatImageView icon = createIconView(status);
            llThirdInfo.addView(icon);
        }
    }

    private AppCompatImageView createIconView(boolean status) {
        // The size is 22 by 22 in raw pixels, not dp, so it varies with screen density.
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout accepts
        // it, and weight 1 spreads the icons evenly.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                22,
                22,
                1.0f
        );
        AppCompatImageView icon = new AppCompatImageView(context);
        icon.setLayoutParams(params);
        if (status) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right_arrow_icon));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.green));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cross_icon));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.red));
        }
        return icon;
    }

    //show popup window
    void show(View anchor) {
        // Set the width and height of the popup window
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Set the touch exit settings
        popupWindow.setOutsideTouchable(true);
        // Outside-touchable together with focusable lets a tap outside the popup, or back, dismiss
        // it.
        popupWindow.setTouchable(true);
        // Set the focusable property
        popupWindow.setFocusable(true);

        // Set the content view of the popup window
        popupWindow.setContentView(contentView);
        // A background drawable is set so that outside-touch dismissal also works on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Calculate the position of the anchor view
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());

        // Measure the size of the popup view
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        // Calculate the position of the popup window
        int offsetX = anchorRect.centerX() - (popupWidth / 2);
        // The top edge sits at the anchor's vertical middle. For top 500 and height 60, bottom is
        // 560 and offsetY is 530.
        int offsetY = anchorRect.bottom - (anchorRect.height() / 2);

        // Show the popup window
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
    }
}
