/*
 * Exercises the ORMLite DatabaseHelper and the repositories on Robolectric's SQLite. The first
 * getHelper call creates the schema, and the tests round-trip users, channels, notes and queued
 * server requests through their repositories. The upgrade test lowers the stored version to 22,
 * closes the helper and clears OpenHelperManager. The next repository then opens a new helper that
 * runs the upgrade against data seeded beforehand. The remaining tests cover an empty admin id,
 * lookup past an unstored user, and parsing a note without a note type.
 */
package com.drarobex.notes.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.DatabaseHelper;
import com.drarobex.notes.commons.database.Data.DatabaseManager;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserList;
import com.drarobex.notes.commons.database.utils.RequestObject;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DatabaseHelper makes (and upgrades) the tables on first use; the repositories keep users, groups, notes (a re-synced note takes the server's update time) and queued requests. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseCreatesEveryTable() {
        // Lists table names from sqlite_master. containsAll allows extra tables, and the failure
        // message shows the names found.
        Cursor c = new DatabaseManager().getHelper(context).getReadableDatabase()
                .rawQuery("select name from sqlite_master where type='table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("users", "channels", "notes", "students",
                "serverrequest", "logindetails", "attendance", "route", "attachment", "filetransfer")));
    }

    @Test
    public void repositoriesStoreAndReadBack() {
        User user = new User();
        user.id = "101";
        user.fname = "Tara";
        user.lname = "Rao";
        UserRepository users = new UserRepository(context);
        users.insertOrUpdateUsers(Arrays.asList(user));
        assertEquals("Tara", users.getUserById("101").fname);
        // A count of 1 relies on each test starting with an empty database.
        assertEquals(1, users.getAllUsers().size());

        Channel channel = new Channel();
        channel.id = "501";
        channel.name = "Class 3 A";
        channel.subscribers = "101";
        channel.unique_code = "C3A501";
        channel.created_by = "101";
        ChannelRepository channels = new ChannelRepository(context);
        channels.createChannel(channel);
        assertTrue(channels.channelExists("501"));

        Note note = new Note();
        note.id = "9001";
        note.local_id = "l1";
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "Bring paint";
        note.systemCreatedAt = new Date(1000L);
        note.state = Note.STATE_UPDATE_PENDING;
        NoteRepository notes = new NoteRepository(context);
        notes.saveNote(note);
        note.message = "Bring crayons";
        // Saving a note with the same id a second time replaces its message. One note stays
        // pending update for channel 501, and the last note date is its creation time, 1000 ms.
        notes.saveNote(note);
        assertEquals("Bring crayons", notes.getNote("9001").message);
        assertEquals(1, notes.getNotesPendingUpdate("501").size());
        assertEquals(1000L, notes.getLastNoteDate().getTime());
        // The re-synced copy carries only ids and times. After insertOrUpdateNotes the stored
        // update time must be the server's 2000 ms.
        Note resynced = new Note();
        resynced.id = "9001";
        resynced.channel_id = "501";
        resynced.systemCreatedAt = new Date(1000L);
        resynced.systemUpdatedAt = new Date(2000L);
        notes.insertOrUpdateNotes(Arrays.asList(resynced));
        assertEquals(2000L, notes.getNote("9001").systemUpdatedAt.getTime());

        ServerRequestRepository requests = new ServerRequestRepository(context);
        // The request is built from JSON carrying a request id and a request name, and is then
        // found both by that name and by that id.
        requests.insertRequest(new ServerRequest(new RequestObject("{\"requestid\":\"r1\",\"request\":\"event/v3.0\"}")));
        assertTrue(requests.requestNameExists("event/v3.0"));
        assertEquals("r1", new RequestObject(requests.getRequestById("r1")).getRequestId());
    }

    @Test
    public void upgradeFromV22AsksForTheUsersOfUnknownOneToOneChats() {
        User me = new User();
        me.id = "201";
        me.fname = "Vikram";
        // Of the two one-to-one ids, only channel 101 is stored below. After the upgrade exactly
        // one "usersdetail/v3.0" request must be queued, asking for user 999 alone, and the sync
        // flag must be set.
        me.individual_channels = "101,999";
        new UserRepository(context).insertOrUpdateUsers(Arrays.asList(me));
        Channel known = new Channel();
        known.id = "101";
        known.name = "Tara";
        known.subscribers = "101,201";
        known.unique_code = "";
        known.created_by = "101";
        new ChannelRepository(context).createChannel(known);
        NoteUtils.updateLoggedInUserId(context, "201");

        DatabaseHelper helper = new DatabaseManager().getHelper(context);
        // Setting the version back to 22, then closing the helper and clearing OpenHelperManager,
        // makes the next repository open a new helper that upgrades from 22.
        helper.getWritableDatabase().setVersion(22);
        helper.close();
        OpenHelperManager.setHelper(null);

        List<ServerRequest> queued = new ServerRequestRepository(context).getRequestsByName("usersdetail/v3.0");
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).message, queued.get(0).message.contains("\"userids\":[\"999\"]"));
        assertTrue(NoteUtils.getSyncFlag(context));
    }

    @Test
    public void adminGroupsSkipAnEmptyLastId() {
        ChannelRepository channels = new ChannelRepository(context);
        for (String[] g : new String[][]{{"501", "101"}, {"502", "301"}}) {
            Channel channel = new Channel();
            channel.id = g[0];
            channel.name = "Class " + g[0];
            channel.subscribers = g[1];
            channel.admins = g[1];
            channel.unique_code = "C" + g[0];
            channel.created_by = g[1];
            channels.createChannel(channel);
        }
        // Both channels are stored with their creator as admin. Asking for ids "101" and "" must
        // return only "501", because the empty id matches no channel.
        assertEquals(Arrays.asList("501"), channels.getAdminChannelIds(Arrays.asList("101", "")));
    }

    @Test
    public void groupUsersAreFoundByIdWhenAnEarlierOneIsNotStored() {
        User tara = new User();
        tara.id = "101";
        tara.fname = "Tara";
        User vikram = new User();
        vikram.id = "201";
        vikram.fname = "Vikram";
        new UserRepository(context).insertOrUpdateUsers(Arrays.asList(tara, vikram));
        // Id "999" comes first and has no stored user. Looking up "101" must still find that
        // user's first name.
        UserList members = new UserList(context, new ArrayList<>(Arrays.asList("999", "101", "201")));
        assertEquals("Tara", members.findUser("101").getFirstName());
    }

    @Test
    public void serverNoteWithoutNoteTypeIsKept() throws Exception {
        // Uses org.json's lenient syntax with single quotes and unquoted keys. The object has no
        // note type field, and parseNote must still return a note.
        JSONObject json = new JSONObject("{id:'9003',group:'501',msgtype:1,src:0,state:2,tags:'',title:'',msg:'Bring paint',"
                + "mmtype:0,mmpath:'',mmsize:0,divid:1,systemIsDeleted:false,systemCreatedBy:'101',systemUpdatedBy:'101',"
                + "systemCreatedAt:'2024-06-01 09:00:00',systemUpdatedAt:'2024-06-01 09:00:00',capturetime:'2024-06-01 09:00:00'}");
        assertNotNull(NoteUtils.parseNote(context, json, false));
    }
}
