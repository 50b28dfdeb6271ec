// Stand-in for the library NoNonsense-FilePicker 2.x (com.nononsenseapps.filepicker.FilePickerFragment): a list of the
// visible files of a folder ("..", folders, then files by name); a folder opens, a file is picked.
package com.nononsenseapps.filepicker;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends AbstractFilePickerFragment<File> {
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected boolean isDir(File file) { return file.isDirectory(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File f = files.get(position);
            // A tap on a folder always opens it, so in MODE_DIR nothing can be picked in this
            // stub, while the library lets the shown folder be chosen with its OK button.
            if (isDir(f)) show(f);
            else ((OnFilePickedListener) requireActivity()).onFilePicked(Uri.fromFile(f));
        });
        show(new File(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath()));
        return list;
    }

    private void show(File dir) {
        files.clear();
        adapter.clear();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] all = dir.listFiles();
        if (all != null) {
            java.util.Arrays.sort(all, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : all) {
                if (!f.isHidden() && isItemVisible(f)) {
                    files.add(f);
                    adapter.add(f.getName() + (f.isDirectory() ? "/" : ""));
                }
            }
        }
    }
}
