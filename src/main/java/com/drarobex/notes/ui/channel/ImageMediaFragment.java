/*
 * Shows the gallery activity's image notes in a four-column grid and keeps the list of notes the
 * user has selected, passing that list to the host after each change. The host must be a
 * MediaGalleryActivity to supply the notes and must implement SelectImageOrVideoListener, since
 * onCreateView, loadNotes and onAttach cast it directly. Single selection changes arrive from the
 * adapter through the SelectImageListener callbacks. selectAll sets every note's flag at once and
 * rebuilds the selected list directly. The adapter is created in onCreateView, so loadNotes,
 * selectAll and resetSelectionMode need the view to exist.
 */
package com.drarobex.notes.ui.channel;

import android.content.Context;
import android.graphics.Rect;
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

public class ImageMediaFragment extends Fragment implements  ImageMediaAdapter.SelectImageListener{
    RecyclerView recyclerView;
    ImageMediaAdapter adapter;
    List<Note> notes;
    private View rootView;
    /**
     * The column count, which is also read by the item decoration to work out per-column spacing.
     */
    private int spanCount = 4;
    private SelectImageOrVideoListener listener;

    /**
     * Notes selected so far, in the order they were chosen. The same list object is handed to the
     * listener on every change.
     */
    private List<Note> selectedNotes = new ArrayList<>();

    public void loadNotes() {
        if (getActivity() != null) {
            // Fetches the current notes from the host activity again; the adapter is refreshed
            // only if a list came back.
            notes = ((MediaGalleryActivity) getActivity()).getImages();
        }
        UoloLogger.info("ImageMediaFragment", "ImageCount =================>" + (notes == null ? 0 : notes.size()));
        if (notes != null) {
            adapter.setNotes(notes);
            UoloLogger.info("ImageMediaFragment", "Refresh called");
        }
    }

    @Override
    public void onImageSelected(Note note) {
        // The note is appended without a duplicate check.
        selectedNotes.add(note);
        UoloLogger.info("ImageMediaFragment", "OnSelect=============>"+String.valueOf(selectedNotes.size()));
        if (listener != null) {
            listener.onSelectionChanged(selectedNotes);
        }
    }

    @Override
    public void onImageDeselected(Note note) {
        // remove finds the note by equals and drops the first matching entry.
        if(!selectedNotes.isEmpty())
            selectedNotes.remove(note);
        UoloLogger.info("ImageMediaFragment", "OnRemoveSelect=============>"+String.valueOf(selectedNotes.size()));
        if (listener != null) {
            listener.onSelectionChanged(selectedNotes);
        }
    }

    public void selectAll(boolean isSelected) {
        List<Note> allNotes = new ArrayList<>();
        // Sets the flag on every note and gives the adapter a new list holding the same notes, so
        // the grid redraws. The selected list then holds either all the notes or none.
        for(Note x:notes) {
            x.isSelected = isSelected;
            allNotes.add(x);
        }
        adapter.setNotes(allNotes);
        selectedNotes.clear();
        if(isSelected)
            selectedNotes.addAll(allNotes);
        if (listener != null) {
            listener.onSelectionChanged(selectedNotes);
        }
    }

    public void resetSelectionMode() {
        adapter.exitSelectionMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SelectImageOrVideoListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_media, container, false);
        if (getActivity() != null) {
            notes = ((MediaGalleryActivity) getActivity()).getImages();
        }
        recyclerView = rootView.findViewById(R.id.rv_image_media);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), spanCount);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spreads 8 px of spacing across 4 columns: column 0 gets left 8 and right 2,
                // column 1 gets 6 and 4, column 2 gets 4 and 6, and column 3 gets 2 and 8. Each
                // gap between tiles therefore totals 8, and so do the outer edges. Only the first
                // row gets top spacing, while every row gets bottom spacing.
                int position = parent.getChildAdapterPosition(view);
                int spanCount = ImageMediaFragment.this.spanCount;
                int spacing = 8;

                if (position >= 0) {
                    int column = position % spanCount;

                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;

                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    // A view that is no longer bound to an adapter position gets
                    // getChildAdapterPosition of -1 (NO_POSITION) and receives no offsets.
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ImageMediaAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The fragment registers itself for per-note selection callbacks before any notes reach
        // the adapter.
        adapter.setListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the notes fetched in onCreateView or loadNotes, so the grid is filled again
        // each time the fragment resumes.
        if (notes != null) {
            adapter.setNotes(notes);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface SelectImageOrVideoListener {
        /**
         * Receives the fragment's own selected list after each change, including the changes made
         * by selectAll.
         */
        void onSelectionChanged(List<Note> selectedNotes);
    }
}
