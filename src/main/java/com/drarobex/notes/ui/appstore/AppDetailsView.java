package com.drarobex.notes.ui.appstore;

import java.util.List;

/**
 * The app details screen, filled in by its presenter.
 */
public interface AppDetailsView {
    void showIcon(String icon_url);

    void showToolbarTitle(String toolbar_title);

    void showTitle(String title);

    void showPrice(String price);

    void showDeveloper(String developer);

    void showDescription(String description);

    void showTags(List<String> tags);
}
