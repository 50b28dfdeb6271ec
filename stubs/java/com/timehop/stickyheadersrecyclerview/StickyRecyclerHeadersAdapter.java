// Stand-in for the library sticky-headers-recyclerview 0.4.x (StickyRecyclerHeadersAdapter): what the adapter gives for
// headers; items with the same header id share one header (a negative id: no header).
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
