/*
 * Checks DBAccess's local tables. Storing a user or the pressed flag keeps only the latest write,
 * a login object without cid leaves no user, and failed locations come back ordered by time and
 * can be deleted one at a time.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;

import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.FailedLocation;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DBAccessTest extends AppTest {

    @Test
    public void keepsOneLoginAndOnePressedFlag() throws Exception {
        DBAccess db = new DBAccess(app);
        db.insertuser(new JSONObject("{\"token\":\"a\",\"cid\":\"1\"}"), "x");
        db.insertuser(new JSONObject("{\"token\":\"b\",\"cid\":\"3\"}"), "y");
        assertEquals("b", db.getUserDetails().get("token"));
        assertEquals("3", db.getUserDetails().get("cid"));
        db.insertuser(new JSONObject("{\"token\":\"c\"}"), "z");
        // A login object without cid leaves getUserDetails empty. That is the case MyService's
        // size check handles by sending an empty token.
        assertEquals(0, db.getUserDetails().size());

        db.setpressedornot("true", "2026-01-01 08:00:00");
        db.setpressedornot("false", "2026-01-02 09:00:00");
        assertEquals("false", db.getpressedornot().get("pressed"));
        assertEquals("2026-01-02 09:00:00", db.getpressedornot().get("datetime"));
    }

    @Test
    public void failedLocationsAreKeptInOrderAndRemovedByDatetime() {
        DBAccess db = new DBAccess(app);
        // Rows are inserted later time first. getFailedLocation still returns the 09:00 row at
        // index 0 and the 10:00 row, with its address, at index 1.
        db.insertfailedlocation("1", "2", "2026-01-01 10:00:00", "50", "", Arrays.asList("A", "B"));
        db.insertfailedlocation("3", "4", "2026-01-01 09:00:00", "60", "", new ArrayList<>());
        ArrayList<FailedLocation> kept = db.getFailedLocation();
        assertEquals("2026-01-01 09:00:00", kept.get(0).datetime);
        // The address list is stored in String.valueOf form, as "[A, B]".
        assertEquals("[A, B]", kept.get(1).addr);
        // Removing index 0, the 09:00 row, leaves only the row whose lat is "1".
        db.deletefailed(new ArrayList<>(kept.subList(0, 1)));
        assertEquals(1, db.getFailedLocation().size());
        assertEquals("1", db.getFailedLocation().get(0).lat);
    }
}
