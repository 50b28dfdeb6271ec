/*
 * Renders the detail report as a list of three row kinds from one mixed list: the marker strings
 * HEADER_VIEW and EMPTY_VIEW give a column header and an empty-state row, and
 * DetailGradeWiseReportModel entries give data rows. Data rows show class name, homework-not-done
 * count, last homework date and participation status, with the status badge taken from a
 * caller-supplied drawable map keyed low, average and high. Taps on three cells go to a
 * ViewClickListener. The list is held by reference, so its owner edits it in place and then
 * notifies.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailGradeWiseReportModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder sends any unknown type to the
     * data layout.
     */
    private static final int DATA_VIEW_TYPE = 1;
    private static final int EMPTY_VIEW_TYPE = 2;
    private static final int HEADER_VIEW_TYPE = 3;

    private final ArrayList<Object> items;
    private final ViewClickListener listener;
    private final HashMap<String, Drawable> drawables;
    /**
     * Captured from the parent in onCreateViewHolder and used during bind for strings and colours.
     */
    private Context context;

    public DetailListAdapter(ArrayList<Object> items, HashMap<String, Drawable> drawables, ViewClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.drawables = drawables;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        this.context = viewGroup.getContext();

        switch (viewType) {
            case DATA_VIEW_TYPE:
            default:
                View view = LayoutInflater.from(context).inflate(R.layout
                        .english_report_detail_adapter_data_layout, viewGroup, false);
                vh = new ViewHolderDataClass(view);
                break;
            case HEADER_VIEW_TYPE:
                View hv = LayoutInflater.from(context).inflate(R.layout
                        .english_report_detail_adapter_header_layout, viewGroup, false);
                vh = new ViewHolderHeaderClass(hv);
                break;
            case EMPTY_VIEW_TYPE:
                View ev = LayoutInflater.from(context).
                        inflate(R.layout.english_report_empty_view, viewGroup, false);
                vh = new ViewHolderEmptyDataClass(ev);
                break;
        }
        return vh;
    }

    /**
     * Marker strings are matched case-insensitively; for example ["HEADER_VIEW", "EMPTY_VIEW"]
     * gives types 3 then 2. Any other object, including an unknown string, is typed as data, and
     * bind leaves such a row unfilled because it is not a report model.
     */
    @Override
    public int getItemViewType(int position) {
        int type = DATA_VIEW_TYPE;
        if (items.get(position) instanceof String) {
            String str = (String) items.get(position);
            if (str.equalsIgnoreCase("EMPTY_VIEW")) type = EMPTY_VIEW_TYPE;
            if (str.equalsIgnoreCase("HEADER_VIEW")) type = HEADER_VIEW_TYPE;
        }
        return type;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's own type, and each branch checks the holder class before casting.
        switch (holder.getItemViewType()) {
            case HEADER_VIEW_TYPE:
                if (holder instanceof ViewHolderHeaderClass) {
                    ViewHolderHeaderClass vhhc = (ViewHolderHeaderClass) holder;
                    vhhc.firstText.setText(context.getResources().getString(R.string.class_text));
                    vhhc.secondText.setText(context.getResources().getString(R.string.hw_not_done));
                    vhhc.thirdText.setText(context.getResources().getString(R.string.last_hw_sent));
                    vhhc.fourthText.setText(context.getResources().getString(R.string.class_participation));
                }
                break;
            case DATA_VIEW_TYPE:
                if (holder instanceof ViewHolderDataClass) {
                    ViewHolderDataClass vhdc = (ViewHolderDataClass) holder;

                    Object obj = items.get(position);
                    if (obj instanceof DetailGradeWiseReportModel) {
                        DetailGradeWiseReportModel model =
                                (DetailGradeWiseReportModel) obj;
                        vhdc.firstInfoText.setText(model.getClassName());
                        // Appending an empty string makes the count text; a bare int passed to
                        // setText would be read as a resource id.
                        vhdc.secondInfoText.setText(model.getHomeWorkNotDoneCount() + "");
                        vhdc.thirdInfoText.setText(DateUtils.formatDate(model.getLastHomeWorkSent()) + "");
                        Drawable drawable;
                        // Status is compared case-insensitively, and any value other than low or
                        // average gets the high styling.
                        if (model.getParticipationStatus().equalsIgnoreCase("low")) {
                            drawable = drawables.get("low");
                            vhdc.fourthInfoText.setTextColor(ContextCompat.getColor(context, R.color.lipstick));
                        } else if (model.getParticipationStatus().equalsIgnoreCase("average")) {
                            drawable = drawables.get("average");
                            vhdc.fourthInfoText.setBackgroundDrawable(drawable);
                            vhdc.fourthInfoText.setTextColor(ContextCompat.getColor(context, R.color.yellowy_brown));
                        } else {
                            drawable = drawables.get("high");
                            vhdc.fourthInfoText.setBackgroundDrawable(drawable);
                            vhdc.fourthInfoText.setTextColor(ContextCompat.getColor(context, R.color.dark_grass_green));
                        }
                        // Applies the chosen badge for all three branches, including low, which
                        // sets no background itself.
                        vhdc.fourthInfoText.setBackgroundDrawable(drawable);
                        vhdc.fourthInfoText.setText(model.getParticipationStatus() + "");

                        vhdc.fourthInfoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the bind-time position, which the fragment uses to index
                                // its own items list.
                                listener.onRemarkClick(position);
                            }
                        });

                        vhdc.firstInfoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onGroupClick(model.getGroupId(), model.getClassName());
                            }
                        });

                        vhdc.secondInfoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onHomeWorkClick(model.getGroupId(), model.getClassName());
                            }
                        });

                    }
                    // Hides the separator on the final row; with four items, position 3 has none.
                    if (items.size() - 1 == position) {
                        vhdc.bottomLine.setVisibility(View.GONE);
                    } else {
                        vhdc.bottomLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case EMPTY_VIEW_TYPE:
                // The empty-state layout is static, so nothing is bound.
                if (holder instanceof ViewHolderEmptyDataClass) {
                    ViewHolderEmptyDataClass vhedc = (ViewHolderEmptyDataClass) holder;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the fragment. The second parameter of onHomeWorkClick and onGroupClick
     * receives the row's class name.
     */
    public interface ViewClickListener {
        void onHomeWorkClick(int groupId, String groupName);

        void onRemarkClick(int position);

        void onGroupClick(int groupId, String gradeIndex);
    }


    /**
     * Looks up the four cells and separator once per holder so binds reuse them.
     */
    static class ViewHolderDataClass extends RecyclerView.ViewHolder {
        private AppCompatTextView firstInfoText, secondInfoText, thirdInfoText, fourthInfoText;
        private View bottomLine;

        public ViewHolderDataClass(@NonNull View itemView) {
            super(itemView);
            bottomLine = itemView.findViewById(R.id.bottomView);
            firstInfoText = itemView.findViewById(R.id.tvFirstInfoText);
            secondInfoText = itemView.findViewById(R.id.tvSecondInfoText);
            thirdInfoText = itemView.findViewById(R.id.tvThirdInfoText);
            fourthInfoText = itemView.findViewById(R.id.tvFourthInfoText);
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


    /**
     * Holds the four column labels that bind fills from string resources.
     */
    private static class ViewHolderHeaderClass extends RecyclerView.ViewHolder {
        private AppCompatTextView firstText, secondText, thirdText, fourthText;

        public ViewHolderHeaderClass(@NonNull View itemView) {
            super(itemView);
            firstText = itemView.findViewById(R.id.tvFirstText);
            secondText = itemView.findViewById(R.id.tvSecondText);
            thirdText = itemView.findViewById(R.id.tvThirdText);
            fourthText = itemView.findViewById(R.id.tvFourthText);
        }
    }
}
