/*
 * File picker activity for the library's AbstractFilePickerActivity that supplies
 * CustomDocPickerFragment, so only folders and supported document types are listed.
 */
package com.drarobex.notes.ui.community.common;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

public class CustomDocPickerActivity extends AbstractFilePickerActivity<File> {
    /**
     * The fragment receives the start path, mode and flags through setArgs before it is returned.
     */
    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath,
        int mode, boolean allowMultiple, boolean allowDirCreate) {
        AbstractFilePickerFragment<File> fragment = new
                CustomDocPickerFragment();

        fragment.setArgs(startPath, mode, allowMultiple, allowDirCreate);
        return fragment;
    }

}
