/*
 * Tests EntryActivity, whose form follows the stored user's cid. The reporter gets the news form,
 * the marketer the enquiry form and the collector the collection form. open logs a seed user in
 * and sets a GPS location at 12.5, 76.25. The records the server stores show what was sent, while
 * toasts and field contents show how the activity reacted. The tests also cover photo capture, a
 * missing field, an unknown address and a rejected token.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dalnonia.team.activity.EntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class EntryActivityTest extends AppTest {

    private EntryActivity open(String username) throws Exception {
        // Each seed user's password is its username followed by "123".
        storeUser(username, username + "123");
        setLocation(12.5, 76.25);
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    @Test
    public void newsEntryWithPhotoIsSentAndFormCleared() throws Exception {
        EntryActivity activity = open("reporter");
        click(activity, R.id.viewa);
        // Pressing the photo view starts an image capture for a result. The test reads that intent
        // instead of running a camera.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalnonia.team.myfileprovider", output.getAuthority());
        // With no camera, the test writes a real 64×64 JPEG here itself before reporting the
        // capture as done.
        File photo = new File(Environment.getExternalStorageDirectory(), "com.dalnonia.team/Entry/photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with null data, so the photo can only come from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        type(activity, R.id.nameofnews, "Harbour fire");
        type(activity, R.id.assignedby, "Desk");
        type(activity, R.id.cameraman, "Dev");
        click(activity, R.id.update);
        // The reply arrives asynchronously, so the test waits until the server holds exactly one
        // news record.
        waitFor(() -> server.stored("news").size() == 1);
        Map<String, String> news = server.stored("news").get(0);
        assertEquals("Harbour fire", news.get("title"));
        assertEquals("Dev", news.get("cameraman"));
        // "12.5" is the latitude set in open. The address is the two lines AddressShadow returns
        // for any point.
        assertEquals("12.5", news.get("lat"));
        assertEquals("[12 Quay Road, Harbour Town]", news.get("addr"));
        assertFalse(news.get("photo").isEmpty());
        // The form is cleared after the success reply, which also comes asynchronously.
        waitFor(() -> text(activity, R.id.nameofnews).isEmpty());
        assertEquals("Success\nNews saved", toast());
    }

    @Test
    public void marketingAndCollectionGoToTheirEndpoints() throws Exception {
        EntryActivity marketing = open("marketer");
        type(marketing, R.id.titleent, "Shop visit");
        type(marketing, R.id.purpose, "Ads");
        click(marketing, R.id.update);
        waitFor(() -> server.stored("enquiry").size() == 1);
        assertEquals("Ads", server.stored("enquiry").get(0).get("purpose"));

        EntryActivity collection = open("collector");
        // All seven collection fields get "7". The server stores one of them as
        // collection_not_made.
        int[] fields = {R.id.wsplace, R.id.wstime, R.id.nameofstreet, R.id.nocmade, R.id.nocnotmade, R.id.westreet, R.id.wetime};
        for (int id : fields) type(collection, id, "7");
        click(collection, R.id.update);
        waitFor(() -> server.stored("collection").size() == 1);
        assertEquals("7", server.stored("collection").get(0).get("collection_not_made"));
    }

    @Test
    public void formFollowsCid() throws Exception {
        EntryActivity news = open("reporter");
        // For the reporter the news layout, including the cameraman field, is shown and the
        // marketing layout is hidden.
        assertEquals(View.VISIBLE, news.findViewById(R.id.reportorcamlayout).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.marketinglayout).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.cameraman).getVisibility());

        EntryActivity marketing = open("marketer");
        assertEquals(View.VISIBLE, marketing.findViewById(R.id.marketinglayout).getVisibility());
        assertEquals(View.GONE, marketing.findViewById(R.id.clientname).getVisibility());
        assertEquals(View.GONE, marketing.findViewById(R.id.reportorcamlayout).getVisibility());

        EntryActivity collection = open("collector");
        assertEquals(View.VISIBLE, collection.findViewById(R.id.collectionlayout).getVisibility());
        assertEquals(View.GONE, collection.findViewById(R.id.marketinglayout).getVisibility());
    }

    @Test
    public void missingRequiredFieldWarnsAndSendsNothing() throws Exception {
        EntryActivity activity = open("reporter");
        type(activity, R.id.nameofnews, "Harbour fire");
        click(activity, R.id.update);
        // Idling lets the click finish. The 200 ms sleep leaves time for a request that should not
        // be sent, before the check that none arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Warning\n" + activity.getString(R.string.pleasefill), toast());
        Thread.sleep(200);
        assertTrue(server.stored("news").isEmpty());
    }

    @Test
    public void unknownAddressEndsTheWaitWithAnError() throws Exception {
        EntryActivity activity = open("reporter");
        // This is set after open, so a location exists but the geocoder finds no address. The
        // activity must end its wait dialog with an error and send nothing.
        AddressShadow.unknown = true;
        type(activity, R.id.nameofnews, "Harbour fire");
        type(activity, R.id.assignedby, "Desk");
        click(activity, R.id.update);
        waitFor(() -> toast().startsWith("Error"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.stored("news").isEmpty());
    }

    @Test
    public void serverErrorIsShown() throws Exception {
        EntryActivity activity = open("reporter");
        server.stop();
        // The restarted server is a fresh instance that does not know the token issued earlier, so
        // it rejects the entry, and the typed title stays in its field.
        startServer();
        type(activity, R.id.nameofnews, "Harbour fire");
        type(activity, R.id.assignedby, "Desk");
        click(activity, R.id.update);
        waitFor(() -> toast().startsWith("Error"));
        assertEquals("Error\nInvalid token, please login again", toast());
        assertEquals("Harbour fire", text(activity, R.id.nameofnews));
    }
}
