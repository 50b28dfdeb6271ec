package com.drarobex.notes.ui.createnote;

import com.nononsenseapps.filepicker.FilePickerFragment;
import com.drarobex.notes.utils.NotetypeUtils;

import java.io.File;

/**
 * File picker fragment that limits files to extensions NotetypeUtils reports as supported.
 */
public class CustomPDFFilePickerFragment extends FilePickerFragment {

    /**
     * Directories are always shown; in modes 0 and 2 files are shown only
     * when their extension is supported.
     */
    @Override protected boolean isItemVisible(final File file) {
        if (!isDir(file) && (mode == 0 || mode == 2))
            // Only allow files with a supported extension
            return  (NotetypeUtils.isSupportedExtension(NotetypeUtils.getFileExtension(file)));
        else
            return isDir(file);
    }
}
