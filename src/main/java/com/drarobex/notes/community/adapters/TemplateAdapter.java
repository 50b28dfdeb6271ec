/*
 * Lists Template entries by name in a RecyclerView and reports a tapped row to the TemplateItem
 * listener given at construction. addTemplates appends a batch and rebinds all rows.
 * RecyclerView's create and bind callbacks forward to newViewHolder and bindHolder. Inflation and
 * font lookup both use the context passed to the constructor.
 */
package com.drarobex.notes.community.adapters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.community.Template;
import com.drarobex.notes.ui.community.TemplateItem;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {

    private Context context;

    private List<Template> templates;

    private TemplateItem listener;

    private LetterTileProvider tileProvider;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    public TemplateAdapter(Context context, TemplateItem listener) {
        this.context = context;
        this.listener = listener;

        templates = new ArrayList<>();

        tileProvider = new LetterTileProvider(context,
                CommunityUtils.getTileFontSize(context));
    }

    /**
     * Appends with no duplicate check, so the same templates passed twice appear twice; every row
     * is then rebound.
     */
    public void addTemplates(List<Template> list) {
        templates.addAll(list);

        notifyDataSetChanged();
    }


    public ViewHolder newViewHolder(ViewGroup parent, int pos) {
        // Inflated with the adapter's stored context and attachToRoot false, so RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(
                2130968686, parent, false);

        return new ViewHolder(view);
    }


    public void bindHolder(ViewHolder holder, final int pos) {
        // Held final so the row's click listener reports the template bound at this position; a
        // rebind installs a fresh listener for the new template.
        final Template template = templates.get(pos);

        holder.nameText.setText(template.name);

        holder.layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTemplateSelected(template);
                    }
                }
        );
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;

        TextView nameText;

        private Typeface titleFont;
        private Typeface boldFont;
        private Typeface bodyFont;


        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);

            nameText = (TextView) itemView.findViewById(R.id.nameText);

            // Called after nameText is found, since it applies the bold font to that view.
            initTypefaces();
        }


        private void initTypefaces() {
            boldFont = TypefaceUtils.getTypeface(context, 1);
            titleFont = TypefaceUtils.getTypeface(context, 5);
            bodyFont = TypefaceUtils.getTypeface(context, 3);

            nameText.setTypeface(boldFont);
        }
    }


    @Override
    public int getItemCount() {
        return templates.size();
    }

}
