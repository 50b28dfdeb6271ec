// Stand-in for the library NoNonsense-FilePicker 2.x (com.nononsenseapps.filepicker.AbstractFilePickerActivity): reads the
// picker extras, shows the fragment made by getFragment, and returns the picked file's uri as the result data.
package com.nononsenseapps.filepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractFilePickerActivity<T> extends AppCompatActivity
        implements AbstractFilePickerFragment.OnFilePickedListener {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";

    protected abstract AbstractFilePickerFragment<T> getFragment(String startPath, int mode, boolean allowMultiple,
                                                                 boolean allowCreateDir);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare frame with no toolbar holds the fragment, while the library's activity inflates
        // its own picker layout for it.
        FrameLayout frame = new FrameLayout(this);
        frame.setId(android.R.id.widget_frame);
        setContentView(frame);
        if (savedInstanceState == null) {
            Intent i = getIntent();
            AbstractFilePickerFragment<T> fragment = getFragment(i.getStringExtra(EXTRA_START_PATH),
                    i.getIntExtra(EXTRA_MODE, AbstractFilePickerFragment.MODE_FILE),
                    i.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false), i.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false));
            getSupportFragmentManager().beginTransaction().replace(frame.getId(), fragment, "filepicker_fragment").commit();
        }
    }

    @Override
    public void onFilePicked(Uri file) {
        setResult(RESULT_OK, new Intent().setData(file));
        finish();
    }
}
