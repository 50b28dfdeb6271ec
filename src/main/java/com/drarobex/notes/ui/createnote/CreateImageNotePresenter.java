/*
 * Presenter contract for image notes, extending CreateNotePresenter. The activity forwards
 * saved-state bundles, camera and gallery results, preview removal, and queries about unsaved
 * changes and schedule to it.
 */
package com.drarobex.notes.ui.createnote;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public interface CreateImageNotePresenter extends CreateNotePresenter{

    Bundle saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    void startImageCapture();

    void addCapturedImage(String filename);

    boolean addImageUri(Uri data);

    boolean addImageUris(ArrayList<Uri> uris);

    void removePreview();

    boolean hasUnsavedChanges();

    @Override
    boolean hasSchedule();

}
