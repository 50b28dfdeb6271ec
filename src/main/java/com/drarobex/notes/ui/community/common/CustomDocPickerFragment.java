/*
 * File picker fragment that lists a file only when NotetypeUtils supports its extension;
 * directories stay visible so the user can browse.
 */
package com.drarobex.notes.ui.community.common;

import com.nononsenseapps.filepicker.FilePickerFragment;
import com.drarobex.notes.utils.NotetypeUtils;

import java.io.File;

public class CustomDocPickerFragment extends FilePickerFragment{
    /**
     * Return true if this file is something this dialog should handle
     */
    @Override
    protected boolean isItemVisible(File file) {
        // In file modes, a non-directory is shown only if its extension is supported. In a
        // directory-only mode it falls through to isDir and is hidden.
        if (!isDir(file) &&
                (mode == MODE_FILE
                        ||
                        mode == MODE_FILE_AND_DIR)) {
            return NotetypeUtils.isSupportedExtension(NotetypeUtils.getFileExtension(file));
        }

        return isDir(file);
    }
}
