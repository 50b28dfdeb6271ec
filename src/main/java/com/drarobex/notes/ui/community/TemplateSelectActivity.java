/*
 * Shows a list of community templates and hands the one the user picks back to the calling screen.
 * onCreate inflates the layout, loads typefaces, builds the toolbar and then fills the list from
 * CommunityUtils.getTemplates. The activity passes itself to TemplateAdapter as its TemplateItem
 * listener, so onTemplateSelected leads to returnTemplate, which sets the result and closes the
 * screen.
 */
package com.drarobex.notes.ui.community;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.community.Template;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.TemplateAdapter;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.TypefaceUtils;

public class TemplateSelectActivity extends BaseActivity implements TemplateItem{

    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private Typeface titleTypeface;
    private Typeface labelTypeface;
    private Typeface textTypeface;
    private TemplateAdapter templateAdapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UoloLogger.info("CommunityDebugCommunitySelectActivity", "AskQuestionActivity Started");

        setContentView(R.layout.activity_template_select);

        initScrollView();
        // Must run before setupToolbar, because the toolbar title is styled with titleTypeface,
        // which would still be null otherwise.
        initTypefaces();
        setupToolbar();
        setupRecyclerView();
    }

    public void initScrollView() {
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
    }

    public void initTypefaces() {
        titleTypeface = TypefaceUtils.getTypeface(this, 1);
        labelTypeface = TypefaceUtils.getTypeface(this, 5);
        textTypeface = TypefaceUtils.getTypeface(this, 3);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the layout has no toolbar, no action bar is set and no up arrow appears.
        if (toolbar != null) {
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setText("Select Template");
            toolbarTitle.setTypeface(titleTypeface);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Menu Item Clicked");
        item.getItemId();
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Back Clicked " + item.getItemId() + " :: 2131755017");
        // Every menu item closes the screen, not only the up arrow, and no result is set here, so
        // the caller gets Android's default RESULT_CANCELED.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void returnTemplate(Template template){
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Close activity has called");
        Intent returnIntent = new Intent();
        // The caller reads the chosen template from the extra keyed "template", and Template must
        // be Serializable or Parcelable for this call to compile.
        returnIntent.putExtra("template",template);
        // The result code is 12 rather than RESULT_OK, so the caller must check for 12.
        setResult(12,returnIntent);
        finish();
    }

    public void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        templateAdapter = new TemplateAdapter(getBaseContext(), this);
        templateAdapter.addTemplates(CommunityUtils.getTemplates(getBaseContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(templateAdapter);
        // Scrolling is left to the enclosing NestedScrollView, so the list does not scroll on its
        // own inside it.
        recyclerView.setNestedScrollingEnabled(false);
        // Keep no recycled views of type 0
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    }

    @Override
    public void onTemplateSelected(Template template) {
        returnTemplate(template);
    }
}
