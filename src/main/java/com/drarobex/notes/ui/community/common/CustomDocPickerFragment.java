package com.drarobex.notes.ui.community.common;

import com.nononsenseapps.filepicker.FilePickerFragment;
import com.drarobex.notes.utils.NotetypeUtils;

import java.io.File;

public class CustomDocPickerFragment extends FilePickerFragment{
    /**
     * Return true if this file is something this dialog should handle
     */
    @Override
    protected boolean f(File file) {
        if (!a(file) &&
                (a == MODE_FILE
                        ||
                        a == MODE_FILE_AND_DIR)) {
            return NotetypeUtils.isSupportedExtension(NotetypeUtils.getFileExtension(file));
        }

        return a(file);
    }
}
