/*
 * Handles every scroll event for two separate jobs: triggering the next page and showing or hiding
 * controls. Paging keeps a loading flag and the last item total it saw, so loadMore fires once and
 * not again until the adapter reports more items. The toggle sums vertical movement only in the
 * direction that would change the current state, flips once that sum passes 20 pixels, and always
 * shows controls at the top of the list. Subclasses supply the three callbacks; disablePagination
 * turns paging off.
 */
package com.drarobex.notes.ui.channel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView scroll listener that shows or hides controls while scrolling
 * and asks for more items when the end of the list comes near.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Cached on the first scroll; the list must use a LinearLayoutManager or the cast fails.
     */
    private LinearLayoutManager layoutManager;

    private int scrollThreshold = 40;
    private int scrolledDistance = 0;

    // Pagination
    private int previousTotal = 0;
    /**
     * Starts true, so nothing loads until an event sees a total above previousTotal, which starts
     * at 0, meaning a non-empty list.
     */
    private boolean loading = true;
    /**
     * How close, in items, the last visible item may come to the end before loadMore fires.
     */
    private int visibleThreshold = 2;

    private boolean paginationEnabled = true;
    private boolean controlsVisible = true;

    int firstVisiblePosition, visibleItemCount, totalItemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (layoutManager == null) {
            layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        }

        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        if (paginationEnabled) {
            // A larger total means the requested items arrived, so loading clears; if the list
            // never grows after loadMore, loading stays true and no further page is asked for.
            if (loading && totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // Example: total 20, visible 5, first 13 gives 15 <= 15, so loadMore runs; with first
            // 12 it gives 15 <= 14 and waits.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                loadMore();
                loading = true;
            }
        }
        // At the top of the list the controls always come back, whatever distance is stored.
        if (firstVisiblePosition == 0) {
            if (!controlsVisible) {
                showControls();
                controlsVisible = true;
            }
        } else {
            // The check runs before this event's dy is added, so with controls visible, scrolls of
            // 15 then 10 reach 25 and hide them on the next event.
            if (scrolledDistance > 20 && controlsVisible) {
                hideControls();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !controlsVisible){
                showControls();
                controlsVisible = true;
                scrolledDistance = 0;
            }
            // Only movement toward a change counts; scrolling the other way does not subtract from
            // the sum.
            if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
                scrolledDistance += dy;
            }
        }
    }

    /**
     * No shown method turns paging back on.
     */
    public void disablePagination() {
        paginationEnabled = false;
    }

    public abstract void showControls();

    public abstract void hideControls();

    public abstract void loadMore();
}
