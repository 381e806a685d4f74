/*
 * Tests MyService under Robolectric. Each test builds the service with a ServiceController after
 * setting the location and network state it will meet. It then checks the points the local server
 * stored, the broadcasts the service sent, and whether destroying the service starts it again.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.service.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

public class MyServiceTest extends AppTest {

    /**
     * Walks the app's broadcast log from the end, so it returns the newest intent with that
     * action. It gives null when none was sent, which the assertNull checks rely on.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void reportsEachPointToScreenAndServer() throws Exception {
        storeUser("reporter", "reporter123");
        setLocation(12.5, 76.25);
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        waitFor(() -> server.stored("location").size() == 1);
        assertEquals("76.25", server.stored("location").get(0).get("lng"));
        // The two address lines of AppTest's AddressShadow, in the form the server stored them.
        assertEquals("[12 Quay Road, Harbour Town]", server.stored("location").get(0).get("addr"));
        Intent point = lastBroadcast(MyService.str_receiver);
        assertEquals("true", point.getStringExtra("online"));
        assertEquals("12.5", point.getStringExtra("latutide"));
        assertTrue(point.getStringExtra("currentDateTimeString").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void offlinePointIsKeptAndSentAfterNextSuccess() throws Exception {
        storeUser("reporter", "reporter123");
        setLocation(12.5, 76.25);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The point must then be broadcast
        // with online "false" and kept in DBAccess as a failed location.
        shadowOf(cm).setActiveNetworkInfo(null);
        DBAccess db = new DBAccess(app);
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", lastBroadcast(MyService.str_receiver).getStringExtra("online"));
        assertEquals(1, db.getFailedLocation().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back; advancing the clock by one MyService.INTERVAL lets the next timed
        // report run. After it succeeds, the kept point is sent as well, so the server ends with
        // two points and the failed list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyService.INTERVAL));
        waitFor(() -> server.stored("location").size() == 2 && db.getFailedLocation().isEmpty());
    }

    @Test
    public void endsOnlyWhenTheUserStops() {
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // UserSTop is set after create and before destroy, since it is read on destroy. True gives
        // a stop broadcast with UserSTop true and no restart.
        MyService.UserSTop = true;
        service.destroy();
        assertTrue(lastBroadcast(MyService.str_receiverstop).getBooleanExtra("UserSTop", false));
        assertNull(shadowOf(app).getNextStartedService());

        // Clearing the log keeps the first round's stop broadcast from satisfying the second
        // round's assertNull.
        shadowOf(app).clearBroadcastIntents();
        service = Robolectric.buildService(MyService.class).create();
        MyService.UserSTop = false;
        service.destroy();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(lastBroadcast(MyService.str_receiverstop));
    }
}
