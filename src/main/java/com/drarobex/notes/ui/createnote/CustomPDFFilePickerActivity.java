/*
 * Supplies the file picker with CustomPDFFilePickerFragment, which in modes 0 and 2 shows only
 * files with supported extensions. The start path, mode, multiple-selection and create-directory
 * flags are passed straight through.
 */
package com.drarobex.notes.ui.createnote;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

public class CustomPDFFilePickerActivity extends AbstractFilePickerActivity {

    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode,
                         boolean allowMultiple, boolean allowCreateDir) {
        AbstractFilePickerFragment<File> customPDFFilePickerFragment = new CustomPDFFilePickerFragment();
        customPDFFilePickerFragment.setArgs(startPath, mode, allowMultiple, allowCreateDir);
        return customPDFFilePickerFragment;
    }
}
