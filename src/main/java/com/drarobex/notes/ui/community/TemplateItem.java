package com.drarobex.notes.ui.community;

import com.drarobex.notes.commons.database.model.community.Template;

/**
 * Receives the template tapped in a TemplateAdapter row.
 */
public interface TemplateItem {
    void onTemplateSelected(Template template);
}
