package com.drarobex.notes.ui.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.drarobex.notes.commons.database.model.NoteUtils;

/**
 * Reads the app's details from the screen's extras (the app store keys of NoteUtils; the toolbar
 * title, price and developer under their own names) and hands each to its show method. The FAB
 * opens the app's link.
 */
public class AppDetailsPresenterImpl implements AppDetailsPresenter {
    private AppDetailsView view;
    private Context context;
    private String appLink;

    public AppDetailsPresenterImpl(AppDetailsView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void loadDetails(Bundle extras) {
        // Without extras there is nothing to show; the layout's texts stay.
        if (extras == null) {
            return;
        }
        appLink = extras.getString(NoteUtils.APP_LINK);
        view.showIcon(extras.getString(NoteUtils.APP_SMALL_IMG_URL));
        view.showToolbarTitle(extras.getString("toolbar_title"));
        view.showTitle(extras.getString(NoteUtils.APP_TITLE));
        view.showPrice(extras.getString("price"));
        view.showDeveloper(extras.getString("developer"));
        view.showDescription(extras.getString(NoteUtils.APP_LONG_DESC));
        view.showTags(extras.getStringArrayList(NoteUtils.APP_TAGS));
    }

    @Override
    public void onFabClicked() {
        if (appLink == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        // The context is the application's, so the app opens in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
