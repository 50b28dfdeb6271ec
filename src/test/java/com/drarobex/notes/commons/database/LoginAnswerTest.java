/*
 * Logs in through NoteApiHelper's Retrofit API against StandInServer, then runs the answer through
 * NoteUtils.decodeLoginData. The test checks that the token and login details are stored, that the
 * first user's feature switches read as expected, and that getBaseRequest fills the session fields
 * from what was stored. login turns the asynchronous Retrofit callback into a return value by
 * idling the main looper until one of the callback's two methods fills the result.
 */
package com.drarobex.notes.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.testing.StandInServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The log-in answer is decoded and stored; requests carry the session; modules switch features. */
@RunWith(RobolectricTestRunner.class)
public class LoginAnswerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logInAnswerIsStoredAndUsedByRequests() throws Exception {
        StandInServer.start();
        // If the log-in failed, login's cast of a RetrofitError to Response throws and fails the
        // test before any parsing.
        JSONObject answer = new JSONObject(NetworkUtils.readResponseBody(login("9876500002:parent1")));
        JSONObject details = answer.getJSONObject("data").getJSONObject("logindetails");

        // Besides returning the users, decoding stores the token and login details, which the next
        // lines read back.
        List<User> users = NoteUtils.decodeLoginData(answer, context);

        User parent = users.get(0);
        assertEquals("201", parent.id);
        assertEquals(details.getString("token"), NoteUtils.getToken(context));
        assertEquals(details.getString("loginid"), new LoginDetailsRepository(context).getDetails().loginid);
        // This parent must have individual chat and payments enabled and Facebook disabled.
        assertTrue(NoteUtils.isIndividualChatEnabled(parent));
        assertTrue(NoteUtils.isPaymentsEnabled(parent));
        assertFalse(NoteUtils.isFacebookEnabled(parent));

        JSONObject request = NoteUtils.getBaseRequest(parent, context);
        assertEquals("201", request.getString("user_id"));
        assertEquals(details.getString("token"), request.getString("token"));
        assertEquals(details.getString("loginid"), request.getString("login_id"));
        assertEquals(details.getString("deviceuniqid"), request.getString("deviceuniqid"));
        // The base request carries the user id, the session fields from the log-in reply, version
        // "3.0" and a request id.
        assertEquals("3.0", request.getString("version"));
        assertNotNull(request.getString("requestid"));
    }

    /** NotesAPI.login on the app's REST host; the main looper runs until Retrofit answers. */
    private Response login(String nameAndPassword) throws Exception {
        // A one-element array, so the anonymous callback can hand back either the Response or the
        // RetrofitError.
        Object[] result = new Object[1];
        NoteApiHelper.getNotesApi().login("Basic " + Base64.encodeToString(nameAndPassword.getBytes("UTF-8"), Base64.NO_WRAP), "{}",
                new Callback<Response>() {
                    public void success(Response response, Response raw) { result[0] = response; }
                    public void failure(RetrofitError error) { result[0] = error; }
                });
        // Polls up to 200 times, about 10 s, sleeping 50 ms and then idling the main looper so a
        // callback posted there can run.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null on timeout, and throws ClassCastException if the callback reported a
        // failure.
        return (Response) result[0];
    }
}
