/*
 * Shows the documents of the hosting MediaGalleryActivity in a one-column grid through
 * DocsMediaAdapter and tracks the selection. Each adapter toggle updates selectedDocs, and the
 * whole list is passed on to the host, which onAttach casts to SelectDocumentListener. Notes come
 * from the host's getDocs, both in onCreateView and in reloadDocuments.
 */
package com.drarobex.notes.ui.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.List;

public class DocumentMediaFragment extends Fragment implements DocsMediaAdapter.SelectDocListener {

    List<Note> notes;
    RecyclerView recyclerView;
    private DocsMediaAdapter adapter;
    private View rootView;
    private List<Note> selectedDocs = new ArrayList<>();

    private SelectDocumentListener listener;


    /**
     * Must be called after onCreateView has created the adapter. Notes are fetched again only
     * while the fragment is attached.
     */
    public void reloadDocuments() {

        if (getActivity() != null) {
            notes = ((MediaGalleryActivity) getActivity()).getDocs();
        }
        UoloLogger.logDebug("DocumentMediaFragment", "ImageCount =================>" + (notes == null ? 0 : notes.size()));

        if (notes != null) {
            adapter.setNotes(notes);
            UoloLogger.logDebug("DocumentMediaFragment", "Refresh called");
        }
    }

    @Override
    public void onDocDeselected(Note note) {
        if (!selectedDocs.isEmpty()) {
            // Removal uses Note equality. Removing a note that is not in the list leaves it
            // unchanged.
            selectedDocs.remove(note);
        }
        UoloLogger.logDebug("DocumentMediaFragment", "OnRemoveSelectDoc=============>" + String.valueOf(selectedDocs.size()));

        if (listener != null)
            listener.onDocumentSelectionChanged(selectedDocs);
    }

    /**
     * Needs notes to be loaded. Every note's flag is set and the same Note objects go to the
     * adapter in a new list. selectedDocs is rebuilt, so selectAll(false) reports an empty list.
     */
    public void selectAll(boolean select) {
        List<Note> selectedImages = new ArrayList<>();

        for (Note image : notes) {
            image.isSelected = select;
            selectedImages.add(image);
        }

        adapter.setNotes(selectedImages);
        selectedDocs.clear();
        if (select) {
            selectedDocs.addAll(selectedImages);
        }

        if (listener != null)
            listener.onDocumentSelectionChanged(selectedDocs);
    }

    public void clearSelection() {
        // Only hides the checkboxes; selectedDocs and the notes' flags stay as they are.
        adapter.exitSelectionMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectDocumentListener, or this cast throws
        // ClassCastException.
        listener = (SelectDocumentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_media, container, false);

        if (getActivity() != null) {
            notes = ((MediaGalleryActivity) getActivity()).getDocs();
        }

        recyclerView = rootView.findViewById(R.id.rv_image_media);
        // A span count of 1 makes the grid lay out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DocsMediaAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (notes != null) {
            // Shows the list fetched in onCreateView once the fragment resumes.
            adapter.setNotes(notes);
        }
    }

    @Override
    public void onDocSelected(Note note) {
        // The adapter calls this only for a note that was not already selected, so a note is added
        // once per selection.
        selectedDocs.add(note);
        UoloLogger.logDebug("DocumentMediaFragment", "OnSelectDoc=============>" + String.valueOf(selectedDocs.size()));

        if (listener != null)
            listener.onDocumentSelectionChanged(selectedDocs);
    }

    public interface SelectDocumentListener {


        /**
         * Receives the fragment's own selectedDocs list, which later toggles keep changing.
         */
        void onDocumentSelectionChanged(List<Note> selectedList);
    }

}
