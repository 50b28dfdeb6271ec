/*
 * Fills in a checklist on a real activity and sends it. The outgoing request is captured from the
 * Compose request queue and forwarded with Compose.send. The test then checks the reply, the
 * stored note, and that the screen closed. The note's msg is itself a JSON array string, so it is
 * parsed a second time to count and read the items.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.views.CheckListItemView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A checklist typed row by row goes to the group as a compose_note whose message is the items' JSON. */
@RunWith(RobolectricTestRunner.class)
public class CreateCheckListViewGroupActivityTest {
    private Compose compose;

    @Before
    public void setUp() throws Exception {
        compose = new Compose();
    }

    @After
    public void tearDown() {
        compose.close();
    }

    /**
     * Sets the text of every EditText child of the row at index row. A row with no EditText is
     * left unchanged. A child that is not a CheckListItemView throws ClassCastException.
     */
    private static void type(LinearLayout items, int row, String text) {
        CheckListItemView item = (CheckListItemView) items.getChildAt(row);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof EditText) {
                ((EditText) item.getChildAt(i)).setText(text);
            }
        }
    }

    @Test
    public void checklistIsSentToTheGroup() throws Exception {
        CreateCheckListViewGroupActivity screen = Robolectric.buildActivity(CreateCheckListViewGroupActivity.class,
                Compose.intent(CreateCheckListViewGroupActivity.class)).setup().get();
        LinearLayout items = screen.findViewById(R.id.item_container);
        type(items, 0, "Bring lunch");
        type(items, 1, "Wear sports");
        // Row 1 is typed twice. The second text replaces the first, which the later contains check
        // on "Wear sports shoes" bears out.
        type(items, 1, "Wear sports shoes");
        // Two filled rows leave three children, one more than was typed. The sent list still has
        // only two items, so the extra empty row is not sent.
        assertEquals(3, items.getChildCount());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        // poll returns null after five seconds. getData would then throw NullPointerException
        // instead of failing an assertion.
        WebSocketRequestEvent request = compose.requests.poll(5, TimeUnit.SECONDS);
        JSONObject note = new JSONObject(request.getData()).getJSONObject("note");
        assertEquals(2, note.getInt("note_type"));
        JSONArray list = new JSONArray(note.getString("msg"));
        assertEquals(2, list.length());
        assertTrue(list.toString().contains("Wear sports shoes"));
        // The store is checked only after the forwarded request reports success 1.
        assertEquals(1, Compose.send(request.getData()).getInt("success"));
        assertTrue(compose.store.notes().stream().anyMatch(n -> n.toString().contains("Bring lunch")));
        assertTrue(screen.isFinishing());
    }
}
