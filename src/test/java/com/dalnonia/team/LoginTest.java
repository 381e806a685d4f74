/*
 * Tests LoginActivity against the stub server. Valid credentials store the user and open
 * MainActivity. A rejection shows the server's message and stores nothing. An empty field warns
 * before any request. A user already stored skips the form entirely.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnonia.team.activity.LoginActivity;
import com.dalnonia.team.helper.DBAccess;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    /**
     * Builds the activity, fills both fields and presses login. It returns without waiting for the
     * server.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.username, username);
        type(activity, R.id.password, password);
        click(activity, R.id.login);
        return activity;
    }

    @Test
    public void loginStoresUserAndOpensMainScreen() throws Exception {
        LoginActivity activity = login("reporter", "reporter123");
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the started intent. getNextStartedActivity hands
        // each intent out only once, so it must be captured when first seen.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The stored user's cid comes from the server's login reply; for the reporter seed it is
        // "1".
        assertEquals("1", new DBAccess(app).getUserDetails().get("cid"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = login("reporter", "guess");
        waitFor(() -> toast().startsWith("Error"));
        assertEquals("Error\nError: Wrong username or password", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A rejected login leaves the user table empty.
        assertEquals(0, new DBAccess(app).getUserDetails().size());
    }

    @Test
    public void emptyFieldWarnsWithoutAsking() throws Exception {
        LoginActivity activity = login("reporter", "");
        assertEquals("Warning\n" + activity.getString(R.string.pleasefillcrt), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedUserGoesStraightToMainScreen() throws Exception {
        storeUser("marketer", "marketer123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The stored-user check runs during setup, so no click is needed before MainActivity
        // starts.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
