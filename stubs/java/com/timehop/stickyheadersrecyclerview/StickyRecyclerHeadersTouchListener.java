// Stand-in for the library sticky-headers-recyclerview 0.4.x (StickyRecyclerHeadersTouchListener): a tap on a drawn
// header goes to the OnHeaderClickListener instead of the item under it.
package com.timehop.stickyheadersrecyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;
    private OnHeaderClickListener listener;

    public StickyRecyclerHeadersTouchListener(final RecyclerView recyclerView, final StickyRecyclerHeadersDecoration decor) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = decor.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
                if (position == -1 || listener == null) return false;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                long headerId = ((StickyRecyclerHeadersAdapter<?>) adapter).getHeaderId(position);
                listener.onHeaderClick(decor.getHeaderView(recyclerView, position), position, headerId);
                recyclerView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                return true;
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) { this.listener = listener; }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return listener != null && detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    public interface OnHeaderClickListener {
        void onHeaderClick(android.view.View header, int position, long headerId);
    }
}
