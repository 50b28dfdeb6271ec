/*
 * Host activity callbacks for the image picker's camera, gallery and delete options.
 */
package com.drarobex.notes.ui.profile.imageintentpicker;

public interface ImageIntentPickerActivityView {
    void onCameraSelected();
    void onGallerySelected();
    void onDeleteSelected();
}
