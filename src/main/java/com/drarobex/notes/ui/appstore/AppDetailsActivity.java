/*
 * Activity that shows details of a single app: icon, title, developer, price, description and
 * tags. It is the view half of a presenter pairing. onCreate creates AppDetailsPresenterImpl,
 * looks up the views and then passes the intent extras to presenter.loadDetails, and the presenter
 * fills the screen by calling the show methods of AppDetailsView. The floating action button and
 * the Up arrow are the only inputs handled here: the first is forwarded to the presenter, and the
 * second finishes the activity.
 */
package com.drarobex.notes.ui.appstore;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarobex.notes.R;
import com.drarobex.notes.ui.appstore.taglib.TagContainerLayout;

import java.util.List;

public class AppDetailsActivity extends AppCompatActivity implements AppDetailsView {

    private Toolbar toolbar;
    private AppDetailsPresenter presenter;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fab;
    private ImageView iconView;
    private TextView developerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_details_activity);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The presenter gets the activity as its view and the application context.
        presenter = new AppDetailsPresenterImpl(this, this.getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar just installed, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onFabClicked();
            }
        });

        iconView = (ImageView) findViewById(R.id.product_icon);
        developerView = (TextView) findViewById(R.id.product_developer_view);
        descriptionView = (TextView) findViewById(R.id.description_view);
        titleView = (TextView) findViewById(R.id.title_view);
        priceView = (TextView) findViewById(R.id.price_view);
        tagContainer = (TagContainerLayout) findViewById(R.id.tag_container);
        // Called after every view field is assigned, because the presenter may call the show
        // methods right away and they would otherwise hit null fields.
        presenter.loadDetails(extras);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen instead of navigating to a
            // parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showIcon(String icon_url) {
        Glide.with(getApplicationContext())
                .load(icon_url)
                .into(iconView);
    }

    @Override
    public void showToolbarTitle(String toolbar_title) {
        // Appending "" turns a null argument into the text "null" rather than passing null on; the
        // title, price, developer and description setters do the same.
        getSupportActionBar().setTitle(toolbar_title + "");
    }

    @Override
    public void showTitle(String title) {
        titleView.setText(title + "");
    }

    @Override
    public void showPrice(String price) {
        priceView.setText(price + "");
    }
    @Override
    public void showDeveloper(String developer) {
        developerView.setText(developer + "");
    }

    /**
     * This field and the view fields below are assigned in onCreate together with the ones
     * declared at the top.
     */
    private TextView descriptionView;

    @Override
    public void showDescription(String description) {
        descriptionView.setText(description + "");
    }

    private TextView titleView;

    private TextView priceView;

    private TagContainerLayout tagContainer;
    @Override
    public void showTags(List<String> tags) {
        tagContainer.setTags(tags);
    }

}
