/*
 * Feeds a RecyclerView with a mixed list in which marker strings stand for a header row and an
 * empty-state row, and every other entry is a student report row. getItemViewType turns each item
 * into a type code, onCreateViewHolder inflates the matching layout and stores the parent's
 * context, and onBindViewHolder fills data rows with a name, a date and a strip of pass/fail icons
 * built by createStatusIcon. Binding, icon creation and the tooltips opened by tapping a row's
 * text all use that stored context, so they depend on at least one holder having been created
 * first.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupStudentWiseReport;

import java.util.ArrayList;

public class ClassGroupListDialogFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied. Any entry other than the EMPTY_VIEW and HEADER_VIEW marker
     * strings must be a DetailClassGroupStudentWiseReport, because binding casts it without
     * checking.
     */
    private final ArrayList<Object> items;
    /**
     * Set in onCreateViewHolder from the parent view and reused by binding, createStatusIcon and
     * the tooltip listeners; it stays null until the first holder is created.
     */
    private Context context;

    public ClassGroupListDialogFragmentAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    // String markers select the empty (2) and header (3) rows; everything else is a data row (1)
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            String val = (String) items.get(position);
            // Markers match ignoring case, so "header_view" also produces a header row.
            if (val.equalsIgnoreCase("EMPTY_VIEW")) {
                return 2;
            } else if (val.equalsIgnoreCase("HEADER_VIEW")) {
                return 3;
            }
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here so that later binding and icon creation have a context, since neither
        // receives one directly.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 2:
                viewHolder = new ViewHolderEmptyDataClass(LayoutInflater.from(context).inflate(R.layout.english_report_empty_view, parent, false));
                break;
            case 3:
                viewHolder = new ViewHolderHeaderClass(LayoutInflater.from(context).inflate(R.layout.english_report_detail_class_group_adapter_header_layout, parent, false));
                break;
            default:
                viewHolder = new ViewHolderDataClass(LayoutInflater.from(context).inflate(R.layout.english_report_detail_class_group_adapter_data_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                if (holder instanceof ViewHolderDataClass) {
                    ViewHolderDataClass dataHolder = (ViewHolderDataClass) holder;
                    DetailClassGroupStudentWiseReport report = (DetailClassGroupStudentWiseReport) items.get(position);
                    // A null or empty name shows a dash. The listener is cleared in that branch
                    // because holders are recycled: without it, a row reused for a nameless report
                    // would still open the tooltip for whichever report was bound there before.
                    if (report.getStudentName() != null && !TextUtils.isEmpty(report.getStudentName())) {
                        dataHolder.firstInfoText.setText(report.getStudentName());
                        dataHolder.firstInfoText.setOnClickListener(v -> new TooltipWindow(context, report).show(dataHolder.firstInfoText));
                    } else {
                        dataHolder.firstInfoText.setText("-");
                        dataHolder.firstInfoText.setOnClickListener(null);
                    }
                    // A date of 0 counts as no submission and shows a dash. Any other value is
                    // rendered by DateUtils.formatDate. The listener is cleared in the dash case
                    // for the same recycling reason as the name.
                    if (report.getLastSubmissionDate() != 0) {
                        dataHolder.secondInfoText.setText(DateUtils.formatDate(report.getLastSubmissionDate()));
                        dataHolder.secondInfoText.setOnClickListener(v -> new TooltipWindow(context, report).show(dataHolder.secondInfoText));
                    } else {
                        dataHolder.secondInfoText.setText("-");
                        dataHolder.secondInfoText.setOnClickListener(null);
                    }
                    ArrayList<Boolean> temp = report.getLastSubmissions();
                    // Clearing first stops icons from a previously bound report piling up in a
                    // recycled row. Each Boolean then adds one icon in list order, so [true,
                    // false, true] gives tick, cross, tick, and an empty list leaves the area
                    // blank.
                    dataHolder.thirdInfoLayout.removeAllViews();
                    for (int i = 0; i < temp.size(); i++) {
                        dataHolder.thirdInfoLayout.addView(createStatusIcon(temp.get(i)));
                    }
                    // Hides the divider under the final item only: with 6 items, the row at
                    // position 5 has none and every other row shows one. Visibility is set both
                    // ways because a recycled holder may still carry GONE from an earlier last
                    // position.
                    if ((items.size() - 1) == position) {
                        dataHolder.bottomView.setVisibility(View.GONE);
                    } else dataHolder.bottomView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (holder instanceof ViewHolderHeaderClass) {
                    ViewHolderHeaderClass holderHeaderClass = (ViewHolderHeaderClass) holder;
                    // Header labels come from string resources through the stored context. Empty
                    // rows (type 2) have no case here and show their layout as inflated.
                    holderHeaderClass.firstText.setText(context.getResources().getString(R.string.student_name_text));
                    holderHeaderClass.secondText.setText(context.getResources().getString(R.string.last_submission_text));
                    holderHeaderClass.thirdText.setText(context.getResources().getString(R.string.last_five_submission));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolderDataClass extends RecyclerView.ViewHolder {

        private AppCompatTextView firstInfoText, secondInfoText;
        private LinearLayout thirdInfoLayout;
        private View bottomView;

        public ViewHolderDataClass(@NonNull View itemView) {
            super(itemView);
            firstInfoText = itemView.findViewById(R.id.tvFirstInfoText);
            secondInfoText = itemView.findViewById(R.id.tvSecondInfoText);
            thirdInfoLayout = itemView.findViewById(R.id.llThirdInfo);
            bottomView = itemView.findViewById(R.id.bottomView);
        }
    }

    private AppCompatImageView createStatusIcon(boolean res) {
        // Width and height are raw pixel values, 22 by 22, not scaled by screen density; the
        // weight of 1 shares spare width evenly among the icons in the strip.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(22, 22, 1f);
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setLayoutParams(layoutParams);
        // A true value gets the right-arrow drawable tinted green, and a false value gets the
        // cross drawable tinted red; the color filter applies the tint.
        if (res) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right_arrow_icon));
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.green));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cross_icon));
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.red));
        }
        return imageView;
    }

    private static class ViewHolderHeaderClass extends RecyclerView.ViewHolder {
        private AppCompatTextView firstText, secondText, thirdText;

        public ViewHolderHeaderClass(@NonNull View itemView) {
            super(itemView);
            firstText = itemView.findViewById(R.id.tvFirstText);
            secondText = itemView.findViewById(R.id.tvSecondText);
            thirdText = itemView.findViewById(R.id.tvThirdText);
        }
    }

    private static class ViewHolderEmptyDataClass extends RecyclerView.ViewHolder {

        AppCompatTextView emptyText;
        AppCompatImageView emptyIcon;

        public ViewHolderEmptyDataClass(@NonNull View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.tvEmptyText);
            emptyIcon = itemView.findViewById(R.id.ivEmptyReportIcon);
        }
    }
}
