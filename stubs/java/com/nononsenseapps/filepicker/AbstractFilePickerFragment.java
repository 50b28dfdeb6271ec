// Stand-in for the library NoNonsense-FilePicker 2.x (com.nononsenseapps.filepicker.AbstractFilePickerFragment): holds the
// picker arguments (start path, mode) and which items are shown; the activity hosting it gets the pick.
package com.nononsenseapps.filepicker;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

public abstract class AbstractFilePickerFragment<T> extends Fragment {
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;
    public static final int MODE_FILE_AND_DIR = 2;
    protected int mode = MODE_FILE;
    protected String startPath;

    public void setArgs(String startPath, int mode, boolean allowMultiple, boolean allowDirCreate) {
        Bundle b = new Bundle();
        b.putString("KEY_START_PATH", startPath);
        // allowMultiple and allowDirCreate are ignored here, unlike the library, which stores them
        // in the arguments with the path and mode.
        b.putInt("KEY_MODE", mode);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startPath = getArguments().getString("KEY_START_PATH");
            mode = getArguments().getInt("KEY_MODE", MODE_FILE);
        }
    }

    protected abstract boolean isDir(T file);

    protected boolean isItemVisible(T file) {
        return isDir(file) || mode == MODE_FILE || mode == MODE_FILE_AND_DIR;
    }

    public interface OnFilePickedListener {
        void onFilePicked(Uri file);
    }
}
