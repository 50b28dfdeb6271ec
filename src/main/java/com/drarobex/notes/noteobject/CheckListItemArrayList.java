/*
 * List of checklist row views that keeps each row's position state right as rows are appended,
 * popped or removed, and turns the rows' texts into JSON. add goes through appendItem, which
 * demotes the old last row before appending. popItem and removeItemAt re-mark the rows that end up
 * first or last. toJsonArray walks the list in order and emits one object for each non-blank row.
 */
package com.drarobex.notes.noteobject;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.views.CheckListItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListItemArrayList extends ArrayList {

    @Override
    public boolean add(Object object) {
        // Adding anything that is not a CheckListItemView throws ClassCastException. Only this
        // single-argument add is redirected; other ArrayList insert methods skip the state
        // bookkeeping.
        CheckListItemView newItem = (CheckListItemView) object;
        return appendItem(newItem);
    }

    // item states: 1 = top, 2 = last, 3 = middle
    public boolean appendItem(CheckListItemView newItem) {
        int size = size();

        // With two or more rows the current last row becomes a middle row; with exactly one row,
        // that row keeps its state. Example: [A] plus B leaves A as it was and makes B last;
        // adding C then makes B middle and C last.
        if (size >= 2) {
            CheckListItemView item = (CheckListItemView) get(size - 1);
            item.setState(3);
        }

        if (size != 0) {
            newItem.setState(2);
        }

        // An item appended to an empty list keeps whatever state it already had.
        return super.add(newItem);
    }

    /**
     * Removes and returns the last row, or returns null when the list is empty, then repairs the
     * states of the rows left behind; size holds the count before the removal.
     */
    public CheckListItemView popItem() {
        CheckListItemView lastItem = null;

        int size = size();

        if (size != 0) {
            lastItem = (CheckListItemView) remove(size - 1);
        } else {
            return lastItem;
        }

        // deal with items left
        if (size == 1) {
            // nothing to adjust
        } else if (size == 2) {
            // Only one row remains, so it becomes the top row.
            CheckListItemView topItem = (CheckListItemView) get(0);
            topItem.setState(1);
        } else {
            // Index size-2 is the new last row and size-3 is the row before it, which is the top
            // when only two rows remain. Example: popping from 4 rows makes row 2 last and row 1
            // middle; popping from 3 rows makes row 1 last and row 0 top.
            CheckListItemView item = (CheckListItemView) get(size - 2);
            item.setState(2);
            CheckListItemView item2 = (CheckListItemView) get(size - 3);
            item2.setState(size == 3 ? 1 : 3);
        }

        return lastItem;
    }

    /**
     * Returns null without touching the list when index is outside 0..size-1. Removing the last
     * row is delegated to popItem. For any other row, the rows after it are invalidated and the
     * next row is re-validated before the removal, while the indices still match the list as it
     * was.
     */
    public CheckListItemView removeItemAt(int index) {
        CheckListItemView deletedItem = null;

        if (index < 0) {
            return deletedItem;
        }

        int size = size();

        if (index >= size) {
            return deletedItem;
        }

        if (index == (size- 1)) {
            deletedItem = popItem();
        } else {
            if ((index == (size - 2)) && (size > 2)) {
                // if the item being deleted is the last item-1
                CheckListItemView newLast = (CheckListItemView)get(size - 3);
                newLast.setState(2);
            }

            // invalidate the rest of the items
            for (int i = index + 1; i < size; i++) {
                CheckListItemView item = (CheckListItemView) get(i);
                item.invalidateState();
            }

            // validate the first item that changed
            CheckListItemView item = (CheckListItemView) get(index + 1);
            item.validateState();

            // remove the deleted item at the end
            deletedItem = (CheckListItemView) remove(index);
        }

        return deletedItem;
    }


    public JSONArray toJsonArray() {
        JSONArray checkListJsonArray = new JSONArray();

        for (int i = 0; i < size(); i ++) {
            CheckListItemView item = (CheckListItemView) get(i);

            String itemTitle = item.getText().trim();

            // Rows whose text is empty after trimming are dropped, so the array can be shorter
            // than the list; an empty list yields an empty array.
            if (itemTitle.length() <= 0) {
                continue;
            }

            JSONObject checkItemJsonObject = new JSONObject();

            try {
                checkItemJsonObject.put("item", itemTitle);
                // Status is always written as 0, whatever the row shows.
                checkItemJsonObject.put("status", 0);
            } catch (JSONException e) {
                // The object is appended even after a JSONException, possibly without both keys.
                UoloLogger.logException("CheckListItemArrayList", "JSONException", e);
            }

            checkListJsonArray.put(checkItemJsonObject);
        }

        return checkListJsonArray;
    }
}
