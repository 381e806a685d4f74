/*
 * Tests ChangepasswordActivity against the stub server. A valid change takes effect at the server,
 * local checks stop bad input before any request, and a server rejection is shown while the form
 * keeps its input. Each test first stores a seed user so the activity has a token to send.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.dalnonia.team.activity.ChangepasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class ChangepasswordActivityTest extends AppTest {

    /**
     * Builds a fresh activity for each call, fills the three fields and presses update. It returns
     * without waiting, so each caller decides whether to wait for the server's reply.
     */
    private ChangepasswordActivity fill(String current, String fresh, String retyped) throws Exception {
        ChangepasswordActivity activity = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        type(activity, R.id.currentpass, current);
        type(activity, R.id.newpass, fresh);
        type(activity, R.id.renewpass, retyped);
        click(activity, R.id.updatepass);
        return activity;
    }

    @Test
    public void changesPasswordAtServer() throws Exception {
        storeUser("reporter", "reporter123");
        ChangepasswordActivity activity = fill("reporter123", "harbour9", "harbour9");
        waitFor(() -> toast().startsWith("Success"));
        assertEquals("Success\nPassword changed", toast());
        // The current-password field is cleared only after a success.
        assertEquals("", text(activity, R.id.currentpass));
        // Logging in with the new password at the server proves the change was saved there, not
        // only shown.
        assertEquals("S", post("login", "username=reporter&password=harbour9").getString("type"));
    }

    @Test
    public void checksComeBeforeTheServer() throws Exception {
        storeUser("reporter", "reporter123");
        ChangepasswordActivity activity = fill("reporter123", "", "");
        // Warnings appear synchronously, so these checks need no wait.
        assertEquals("Warning\n" + activity.getString(R.string.pleasefillcrt), toast());
        fill("reporter123", "harbour9", "harbour8");
        assertEquals("Warning\n" + activity.getString(R.string.passwordnotmatch), toast());
        fill("reporter123", "reporter123", "reporter123");
        assertEquals("Warning\n" + activity.getString(R.string.passwordssame), toast());
        // Idling the main looper lets any stray request finish before the last check, which
        // confirms the old password still logs in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S", post("login", "username=reporter&password=reporter123").getString("type"));
    }

    @Test
    public void wrongCurrentPasswordShowsServerMessage() throws Exception {
        storeUser("reporter", "reporter123");
        ChangepasswordActivity activity = fill("guess", "harbour9", "harbour9");
        waitFor(() -> toast().startsWith("Error"));
        assertEquals("Error\nCurrent password is wrong", toast());
        // After a rejection the typed current password stays in its field.
        assertEquals("guess", text(activity, R.id.currentpass));
    }
}
