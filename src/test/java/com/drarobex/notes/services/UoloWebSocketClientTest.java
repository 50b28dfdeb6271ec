/*
 * Drives the client singleton directly instead of through the sync service. After StandInServer
 * starts and the REST log-in stores a session, the test calls onWebSocketRequestEvent with request
 * code 6 and polls the channel and user repositories. The second test reuses one client, changes a
 * user's first name in the server's Store, and sends the same request again to see the stored user
 * updated. The singleton is destroyed at the start and at the end of each test, so no instance
 * carries over between tests.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client the profile screens call directly syncs self, groups and users from the stand-in (request 6). */
@RunWith(RobolectricTestRunner.class)
public class UoloWebSocketClientTest {

    @After
    public void close() {
        UoloWebSocketClient.destroyInstance();
    }

    @Test
    public void syncRequestStoresGroupsAndUsers() throws Exception {
        // Destroyed here as well, in case an earlier test in the same run left an instance behind.
        UoloWebSocketClient.destroyInstance();
        StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        UoloWebSocketClient.getInstance(App.getInstance()).onWebSocketRequestEvent(new WebSocketRequestEvent(6, ""));
        ChannelRepository channels = new ChannelRepository(App.getInstance());
        UserRepository users = new UserRepository(App.getInstance());
        // Two channels and user 201 are awaited together, because groups and users can be stored
        // at different moments.
        WebSocketConnectionServiceTest.waitFor(() -> channels.getAllChannels().size() == 2 && users.getUserById("201") != null);
        assertNotNull(channels.getChannelById("502"));
        assertEquals("Vikram", users.getUserById("201").fname);
    }

    @Test
    public void syncUpdatesAKnownUser() throws Exception {
        UoloWebSocketClient.destroyInstance();
        Store store = StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        UoloWebSocketClient client = UoloWebSocketClient.getInstance(App.getInstance());
        UserRepository users = new UserRepository(App.getInstance());
        client.onWebSocketRequestEvent(new WebSocketRequestEvent(6, ""));
        WebSocketConnectionServiceTest.waitFor(() -> users.getUserById("201") != null);
        // The record changes in Store only after the first sync, so only the second sync can bring
        // Vikas into the database.
        store.user("201").addProperty("fname", "Vikas");
        client.onWebSocketRequestEvent(new WebSocketRequestEvent(6, ""));
        // The null check guards the fname read inside the polled condition.
        WebSocketConnectionServiceTest.waitFor(() -> users.getUserById("201") != null && "Vikas".equals(users.getUserById("201").fname));
        assertEquals("Vikas", users.getUserById("201").fname);
    }
}
