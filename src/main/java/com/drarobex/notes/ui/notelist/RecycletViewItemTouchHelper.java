/*
 * An ItemTouchHelper callback that allows swiping in one direction and no dragging, and acts only
 * on rows whose checkbox is checked. While such a row is drawn mid-swipe, its description area
 * follows the finger and the read indicator is shown. A finished swipe reports the adapter
 * position to the presenter and parks the description just past the icon. clearView puts the
 * description back at 0.
 */
package com.drarobex.notes.ui.notelist;

import android.graphics.Canvas;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.veldeto.smartparent.R;

public class RecycletViewItemTouchHelper extends ItemTouchHelper.Callback {
    final String logTag = "ItemTouchHelper";
    TouchListenerPresenter presenter;

    public RecycletViewItemTouchHelper(TouchListenerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids swipe RIGHT and lists swipe END. END follows layout direction, so in a
        // right-to-left layout it means a left swipe.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(0, ItemTouchHelper.RIGHT);
        } else {
            return makeMovementFlags( 0, ItemTouchHelper.END);
        }
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        Log.i(logTag, "onMove");
        // Returning false rejects every reorder; the drag flags above are 0 in any case.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Every row layout must contain the checkbox, icon, description and read-indicator ids, or
        // these lookups throw.
        CheckBox checkBox = (CheckBox) viewHolder.itemView.findViewById(R.id.checkbox);

        if (checkBox.isChecked()) {
            Log.i(logTag, "onSwiped direction=" + i);

            if (i == ItemTouchHelper.RIGHT || i == ItemTouchHelper.END) {
                presenter.onItemSwiped(viewHolder.getAdapterPosition());
                ImageView iconView = (ImageView) viewHolder.itemView.findViewById(R.id.icon_view);
                View descriptionArea = viewHolder.itemView.findViewById(R.id.channel_object_description_layout);


                // The description lands at icon width plus left and right padding; for example, 48
                // + 8 + 8 puts it at 64 px.
                int translationFactTillIconView = iconView.getWidth() + iconView.getPaddingLeft();

                descriptionArea.setX((float)translationFactTillIconView + iconView.getPaddingRight() );
            }
        }

    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super.onChildDraw is not called, so the row itself never moves; only the description
        // slides, and unchecked rows show no swipe motion.
        if (((CheckBox) viewHolder.itemView.findViewById(R.id.checkbox)).isChecked()) {

            viewHolder.itemView.findViewById(R.id.channel_object_description_layout).setX(dX);
            viewHolder.itemView.findViewById(R.id.channel_object_read_indicator).setVisibility(View.VISIBLE);
            Log.i(logTag, "onChildDraw");
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i(logTag, "clearView1");
        super.clearView(recyclerView, viewHolder);
        Log.i(logTag, "clearView");
        // Resetting the offset matters because recycled rows would otherwise keep an earlier
        // swipe's position.
        viewHolder.itemView.findViewById(R.id.channel_object_description_layout).setX(0);
    }
}
