/*
 * Adds swipe-right action buttons under RecyclerView rows. ItemTouchHelper callbacks draw the
 * buttons that fillButtons supplies into the space a swiped row uncovers. A touch listener on the
 * RecyclerView routes taps on that row to the button whose drawn bounds contain them. onChildDraw
 * caches each row's buttons by adapter position while it is dragged; onSwiped makes that row the
 * open one, adopts its buttons and clears the cache. Rows that must be redrawn closed go through a
 * duplicate-free queue that is flushed as adapter item changes.
 */
package com.drarobex.notes.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.App;
import com.drarobex.notes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeHelper  extends ItemTouchHelper.SimpleCallback {

    private RecyclerView recyclerView;
    private List<UnderlayButton> buttons;
    private GestureDetector gestureDetector;
    /**
     * Adapter position of the row left open by the last swipe; a negative value means no row is
     * open, and the touch listener then ignores events.
     */
    private int swipedPosition = -1;
    /**
     * Starts as the fraction 0.5 and is replaced in onSwiped by buttons.size() * 125, e.g. 250 for
     * two buttons.
     */
    private float swipeThreshold = 0.5f;
    private static final String logTag = SwipeHelper.class.getSimpleName().toUpperCase();
    /**
     * Buttons built by fillButtons for each position during the current drag, so fillButtons runs
     * once per position until onSwiped clears the map.
     */
    private Map<Integer, List<UnderlayButton>> buttonsByPosition;
    /**
     * Positions whose rows must be rebound so they redraw unswiped; drained by
     * flushPendingPositions.
     */
    private Queue<Integer> pendingPositions;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The confirmed tap is offered to the open row's buttons in order; the first whose
            // bounds contain it handles it and the rest are skipped.
            for (UnderlayButton buton : buttons) {
                if (buton.handleClick(e.getX(), e.getY()))
                    break;
            }
            return true;
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            // With no open row the event is left to the RecyclerView untouched.
            if(swipedPosition < 0) return false;
            Point point = new Point((int) e.getRawX(), (int) e.getRawY());

            RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition);
            if(swipedViewHolder==null) return false;
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            // Screen coordinates from getRawX/getRawY are compared with the item's global visible
            // rect, and only the vertical span is checked, so any touch within the row's height
            // counts as on it.
            swipedItem.getGlobalVisibleRect(rect);

            if (e.getAction() == MotionEvent.ACTION_DOWN ||
                e.getAction() == MotionEvent.ACTION_UP ||
                e.getAction() == MotionEvent.ACTION_MOVE) {

                if (rect.top < point.y && rect.bottom > point.y)
                    gestureDetector.onTouchEvent(e);
                else {
                    // touch outside the swiped item: close it again
                    pendingPositions.add(swipedPosition);
                    // Clearing the open position lets later events pass straight through until
                    // another swipe.
                    swipedPosition = -1;
                    flushPendingPositions();
                }
            }
            // Returning false keeps scrolling and the ItemTouchHelper receiving every event.
            return false;
        }
    };

    /**
     * Divides by display density, e.g. 80 px at density 2.0 gives 40; drawButton uses the result
     * as its text size.
     */
    public static float pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buttons, int position, float dX) {
        CheckBox cb = itemView.findViewById(R.id.is_this_channel_deleted);
        if(!cb.isChecked())
            return;
        float right = itemView.getRight();

        float left = itemView.getLeft();
        // dX arrives already rescaled by onChildDraw and is split evenly among the buttons. It is
        // negated here so left - dButtonWidth moves rightwards: with dX 250 and two buttons the
        // slots are left..left+125 and left+125..left+250.
        float dButtonWidth = (-1) * dX / buttons.size();

        Log.d(logTag, "drawButtons: " + dX);

        for (UnderlayButton button : buttons) {
            Log.d(logTag, "drawButtons: " + buttons.toString());
            if(dX > 0) {
                RectF onScreen = new RectF(left, itemView.getTop(), left - dButtonWidth, itemView.getBottom());
                button.drawButton(c, onScreen, position);
                left -= dButtonWidth;
            }
        }
    }

    /**
     * Rebinds each queued position so its row redraws closed, skipping -1, which is queued when no
     * row was open before a swipe.
     */
    private synchronized void flushPendingPositions() {
        while(!pendingPositions.isEmpty()) {
            int pending = pendingPositions.poll();
            if (pending > -1)
                recyclerView.getAdapter().notifyItemChanged(pending);
        }
    }

    /**
     * Allows only right swipes and no drag, installs the touch listener and attaches this callback
     * through a new ItemTouchHelper, so construction alone activates it.
     */
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.RIGHT);
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.recyclerView.setOnTouchListener(touchListener);
        buttonsByPosition = new HashMap<>();
        // queue that ignores positions it already holds
        pendingPositions = new LinkedList<Integer>(){
            @Override
            public boolean add(Integer i) {
                // Keeps a row from being notified twice in one flush.
                if(contains(i)) return false;
                return super.add(i);
            }
        };
        attachItemTouchHelper();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    public void attachItemTouchHelper() {
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        CheckBox cb = viewHolder.itemView.findViewById(R.id.is_this_channel_deleted);
        // Returning before super.onChildDraw leaves rows with an unchecked checkbox untranslated,
        // so they do not visibly slide.
        if(!cb.isChecked())
            return;
        int position = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;

        // A negative position, meaning the row has no adapter position, is recorded as no open row
        // and nothing is drawn.
        if(position < 0) {
            swipedPosition = position;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX > 0) {
                List<UnderlayButton> buffer = new ArrayList<>();

                if(!buttonsByPosition.containsKey(position)) {
                    fillButtons(viewHolder, buffer);
                    buttonsByPosition.put(position, buffer);
                }
                else
                    buffer = buttonsByPosition.get(position);

                // Rescales dX so the full item width maps to 250 px per button: dX 540 on a 1080
                // px item with two buttons becomes 250. The reassigned dX is also what super
                // receives, so the row slides as far as the buttons reach.
                drawButtons(c, itemView, buffer, position, dX = (dX * buffer.size() * 250) / itemView.getWidth());
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();

        // The previously open row is queued to close when a different row is swiped.
        if(swipedPosition != position)
            pendingPositions.add(swipedPosition);

        swipedPosition = position;

        // Adopts the swiped row's cached buttons for tap handling; without a cache entry the
        // current list is emptied, so taps hit nothing.
        if(buttonsByPosition.containsKey(swipedPosition))
            buttons = buttonsByPosition.get(swipedPosition);
        else
            buttons.clear();

        buttonsByPosition.clear();

        swipeThreshold = buttons.size() * 0.5f * 250;
        // Flushed after swipedPosition is updated, so only the previous row is rebound.
        flushPendingPositions();
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A fling needs only a tenth of the default speed to count as a swipe, while the velocity
        // cap below is raised fivefold.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return 5.0f * defaultValue;
    }

    /**
     * Subclasses add the row's buttons to buffer in the left-to-right order they are drawn; called
     * from onChildDraw the first time a position is dragged after the cache was cleared.
     */
    public abstract void fillButtons(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> buffer);

    /**
     * drawButton paints a button and records where it was drawn and for which position, and
     * handleClick later tests taps against that record.
     */
    public static class UnderlayButton {
        private String text;
        private int color;
        private UnderlayButtonClickListener clickListener;
        private RectF bounds;
        Bitmap icon;
        private int position;

        public UnderlayButton(String text, Bitmap icon, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.icon = icon;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * True when the point lies in the bounds from the latest drawButton call, in which case
         * the listener receives that call's position.
         */
        public boolean handleClick(float x, float y) {
            if (bounds != null && bounds.contains(x, y)) {
                clickListener.onClick(position);
                Log.d(logTag, "clickListener+: TRUE" + x + " " + y + " " + bounds.toString());

                return true;
            }
            Log.d(logTag, "clickListener+: FALSE" + x + " " + y + " " + bounds.toString());

            return false;
        }

        public void drawButton(Canvas c, RectF bounds, int position) {
            Paint paint = new Paint();

            paint.setColor(color);
            c.drawRect(bounds, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(pxToDp(App.getContext(), 80));

            Rect r = new Rect();
            float cHeight = bounds.height();
            float cWidth = bounds.width();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds(text, 0, text.length(), r);
            // x and y centre the measured text within the slot; the text is drawn from the slot's
            // left edge at baseline y, and the icon is offset by half of each.
            float x = cWidth / 2f - r.width() / 2f - r.right;
            float y = cHeight / 2f + r.height() / 2f - r.bottom;
            c.drawText(text, bounds.left, bounds.top + y, paint);

            c.drawBitmap(icon, bounds.left + x / 2 - 5, bounds.top + y / 2 - 10, paint);

            // Stored after drawing so the next tap is tested against where this frame put the
            // button.
            this.bounds = bounds;
            Log.d(logTag, "onDraw: " + bounds.toString());
            this.position = position;
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }
}
