package com.drarobex.notes.ui.individualchannel;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.standin.Store;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndividualChannelActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** The teacher opens her chat with Vikram Shah from the Chats tab, once it shows its note. */
    private static ActivityController<IndividualChannelActivity> openChat() {
        Activity home = open();
        waitFor(() -> shows(home, "Vikram Shah"));
        click(home.getWindow().getDecorView(), "Vikram Shah");
        ActivityController<IndividualChannelActivity> chat =
                Robolectric.buildActivity(IndividualChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> shows(chat.get(), "Anya did very well in the quiz today."));
        return chat;
    }

    /** The teacher opens her chat with a parent from the Chats tab, sees its note, sends him a message and opens the text note composer from the compose options. */
    @Test
    public void chatsWithAParent() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Vikram Shah"));
        click(home.getWindow().getDecorView(), "Vikram Shah");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(IndividualChannelActivity.class.getName(), intent.getComponent().getClassName());
        IndividualChannelActivity chat = Robolectric.buildActivity(IndividualChannelActivity.class, intent).setup().get();
        waitFor(() -> shows(chat, "Anya did very well in the quiz today."));
        Home.type((EditText) chat.findViewById(R.id.input_field), "Please sign the diary");
        Home.tap(chat.findViewById(R.id.send_button));
        waitFor(() -> store.notes().toString().contains("Please sign the diary"));
        Home.tap(chat.findViewById(R.id.fab_expand_menu_button));
        Home.tap(chat.findViewById(R.id.note_attachment));
        assertEquals(CreateNoteActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The teacher selects her note in the chat by a long press on its card and deletes it: the server drops it. */
    @Test
    public void deletesANoteSelectedByLongPress() {
        Store store = logIn("9876500001", "teacher1");
        IndividualChannelActivity chat = openChat().get();
        View card = ((ViewGroup) chat.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.note_object_card);
        Home.reach(card).performLongClick();
        Home.tap(chat.findViewById(R.id.dismiss_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.notes().stream().anyMatch(n -> n.toString().contains("Anya did very well") && n.has("systemIsDeleted")));
    }

    /** Leaving the chat lets go of its notes list: the event bus no longer holds it. */
    @Test
    public void leavingTheChatReleasesItsList() {
        logIn("9876500001", "teacher1");
        ActivityController<IndividualChannelActivity> chat = openChat();
        Object list = ((RecyclerView) chat.get().findViewById(R.id.recycler_view)).getAdapter();
        chat.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    /** The teacher leaves the chat with a message half typed: it is back in the box when she opens the chat again. */
    @Test
    public void keepsTheDraftAfterLeaving() {
        logIn("9876500001", "teacher1");
        ActivityController<IndividualChannelActivity> chat = openChat();
        Intent intent = chat.get().getIntent();
        Home.type((EditText) chat.get().findViewById(R.id.input_field), "Please sign the");
        chat.pause().stop().destroy();
        IndividualChannelActivity again = Robolectric.buildActivity(IndividualChannelActivity.class, intent).setup().get();
        waitFor(() -> ((EditText) again.findViewById(R.id.input_field)).getText().toString().equals("Please sign the"));
    }
}
