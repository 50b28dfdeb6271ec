// Stand-in for the library DiscreteScrollView (com.yarolegovich.discretescrollview.DiscreteScrollView): a RecyclerView
// that shows one centred item at a time (snapping), tells listeners when the current item changes and when scrolling
// starts and ends, and lets a transformer change the items by their distance from the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollListeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private DiscreteScrollItemTransformer transformer;
    private int current = NO_POSITION;

    public DiscreteScrollView(Context context) { this(context, null); }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayoutManager puts the first item at the start edge, not centred as the
        // library's own layout manager does; PagerSnapHelper centres an item only once a scroll
        // settles.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                ViewHolder holder = currentHolder();
                int pos = holder == null ? NO_POSITION : holder.getAdapterPosition();
                for (ScrollStateChangeListener l : scrollListeners) {
                    if (holder == null) break;
                    if (state == SCROLL_STATE_DRAGGING) l.onScrollStart(holder, pos);
                    else if (state == SCROLL_STATE_IDLE) l.onScrollEnd(holder, pos);
                }
                if (state == SCROLL_STATE_IDLE) notifyCurrent();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // onScroll of the scroll listeners is never called in this stub, while the library
                // reports each scroll step to them.
                applyTransform();
            }
        });
        // As the library does after its first layout, the current item is told after the layout pass (posted).
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> { applyTransform(); post(this::notifyCurrent); });
    }

    private ViewHolder currentHolder() {
        View v = snapHelper.findSnapView(getLayoutManager());
        return v == null ? null : getChildViewHolder(v);
    }

    private void notifyCurrent() {
        ViewHolder holder = currentHolder();
        int pos = holder == null ? NO_POSITION : holder.getAdapterPosition();
        if (pos == NO_POSITION || pos == current) return;  // a holder waiting for its data set's change has no position yet
        current = pos;
        for (OnItemChangedListener l : itemChangedListeners) l.onCurrentItemChanged(holder, pos);
    }

    private void applyTransform() {
        if (transformer == null) return;
        // Offsets are taken along x only, even after setOrientation(VERTICAL), whereas the library
        // measures them along the scroll axis.
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            transformer.transformItem(child, child.getWidth() == 0 ? 0 : (childCenter - center) / child.getWidth());
        }
    }

    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(
                orientation == DSVOrientation.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) { this.transformer = transformer; }

    // Ignored in this stub; in the library it sets how long an item takes to settle into the
    // centre.
    public void setItemTransitionTimeMillis(int millis) {}

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) { itemChangedListeners.add(listener); }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) { scrollListeners.add(listener); }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}
