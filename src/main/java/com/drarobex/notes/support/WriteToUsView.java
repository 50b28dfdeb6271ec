/*
 * Callbacks the presenter uses to fill the categories and report submit results.
 */
package com.drarobex.notes.support;

public interface WriteToUsView {
    void populateCategories();
    void  showError();
    void showSuccess();
}
