/*
 * Presenter contract: set up the screen once on creation, then send requests.
 */
package com.drarobex.notes.support;

import android.os.Bundle;

public interface WriteToUsPresenter {
    void submitRequest(String category, String description);
    void onCreate(Bundle savedInstanceState);
}
