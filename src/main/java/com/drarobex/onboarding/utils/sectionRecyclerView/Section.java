package com.drarobex.onboarding.utils.sectionRecyclerView;

import java.util.List;

/**
 * A section of a sectioned list: its header is the section itself, its rows the child items.
 */
public interface Section<C> {

    List<C> getChildItems();
}
