/*
 * Tests ListActivity. Records posted to the stub server as another client appear in the news or
 * enquiry list according to the stored user, and the other list is hidden. The tests also check
 * that the wait dialog closes, that a card's overflow opens a popup menu, and that each adapter's
 * filter narrows the list and then restores it. Without a stored user the activity opens the login
 * screen.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnonia.team.activity.ListActivity;
import com.dalnonia.team.activity.LoginActivity;
import com.dalnonia.team.list.EnquiryListAdapter;
import com.dalnonia.team.list.NewsListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ListActivityTest extends AppTest {

    @Test
    public void newsListShowsTheUsersNewsWithMenu() throws Exception {
        String token = storeUser("reporter", "reporter123");
        // Posting directly gives the list exactly one record to load.
        post("updatenews", "token=" + token + "&title=Harbour+fire&assigned=Desk&from=9&to=10&cameraman=Dev&note=&lat=1&lng=2");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView news = activity.findViewById(R.id.newsrecycler_view);
        // Waits for both the adapter's count and a laid-out child, so that the card view exists
        // before it is read.
        waitFor(() -> news.getAdapter().getItemCount() == 1 && news.getChildCount() == 1);
        View card = news.getChildAt(0);
        assertEquals("Harbour fire", text(card, R.id.nameofnews));
        // The card shows the cameraman's name after a "Cameraman : " label.
        assertEquals("Cameraman : Dev", text(card, R.id.cameraman));
        assertEquals(View.GONE, activity.findViewById(R.id.enquiryrecycler_view).getVisibility());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        card.findViewById(R.id.overflow).performClick();
        // A popup menu is added to the window manager instead of the activity's own view tree. The
        // test therefore takes the most recently added root view and searches it for the menu's
        // ListView.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        ListView menu = findList(windows.getViews().get(windows.getViews().size() - 1));
        assertEquals("Edit", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());

        NewsListAdapter adapter = (NewsListAdapter) news.getAdapter();
        // Filter results arrive asynchronously, hence the waits. "flood" matches nothing, and an
        // empty query restores the one record.
        adapter.filter("flood");
        waitFor(() -> adapter.getItemCount() == 0);
        adapter.filter("");
        waitFor(() -> adapter.getItemCount() == 1);
    }

    /**
     * A depth-first search that returns the first ListView it finds, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void enquiryListForMarketing() throws Exception {
        String token = storeUser("marketer", "marketer123");
        post("updateenquiry", "token=" + token + "&title=Shop+visit&purpose=Ads&clientname=Kay&from=9&to=10&note=&lat=1&lng=2");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView enquiries = activity.findViewById(R.id.enquiryrecycler_view);
        waitFor(() -> enquiries.getChildCount() == 1);
        assertEquals("Client Name : Kay", text(enquiries.getChildAt(0), R.id.enquiryclientname));
        assertEquals(View.GONE, activity.findViewById(R.id.newsrecycler_view).getVisibility());

        EnquiryListAdapter adapter = (EnquiryListAdapter) enquiries.getAdapter();
        adapter.filter("audit");
        waitFor(() -> adapter.getItemCount() == 0);
        adapter.filter("");
        waitFor(() -> adapter.getItemCount() == 1);
    }

    @Test
    public void withoutStoredUserOpensLogin() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // With no stored user, setup alone makes the activity start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
