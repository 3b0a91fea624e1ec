/*
 * Checks the home page feeds of the main activity under Robolectric, each test launched through
 * Launch.afterSplash against a fresh backend server. Tests seed the History table or the shadow
 * package manager before launch, then wait with Idle.until for the feed lists to fill. They read
 * the shown rows and tap them, checking the loaded URL, the History rows left or the recorded
 * store intent. tearDown calls BrowserMenu.closeAll before stopping the server.
 */
package com.evdetra.browser.home;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.sugar_model.History;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    /** Visits "Page 1" to "Page n", oldest first. */
    private static void visit(int n) throws Exception {
        // The 2 ms pause keeps successive saves apart in time, so the newest-first order the tests
        // assert is not ambiguous: with n = 7, Page 7 is newest and Page 1 oldest.
        for (int i = 1; i <= n; i++) {
            new History("Page " + i, "http://example.com/" + i).save();
            Thread.sleep(2);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** H1: the home page shows the 6 newest history entries; a tap opens one. */
    @Test
    public void lastVisitedGrid() throws Exception {
        visit(7);
        MainActivity activity = Launch.afterSplash(null).get();
        View feed = activity.findViewById(R.id.homeHistory);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        // Seven rows are saved but six are shown, Page 7 first down to Page 2, so Page 1 is the
        // one left out.
        Idle.until(() -> list.getChildCount() == 6);
        assertEquals("Last visited", text(feed, R.id.textTitle));
        assertEquals("Page 7", text(list.getChildAt(0), R.id.textName));
        assertEquals("Page 2", text(list.getChildAt(5), R.id.textName));

        list.getChildAt(0).performClick();
        // The page loads after the tap returns, so the loaded URL is polled.
        Idle.until(() -> "http://example.com/7".equals(loaded(activity)));
    }

    /** H2: the broom asks first; Clear deletes only the entries shown and disables the button. */
    @Test
    public void clearShownHistory() throws Exception {
        visit(7);
        MainActivity activity = Launch.afterSplash(null).get();
        View feed = activity.findViewById(R.id.homeHistory);
        View broom = feed.findViewById(R.id.button);
        assertTrue(broom.isEnabled());
        broom.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear all history?", dialog.getContentView().getText().toString());

        // Clear removes the six shown rows only, so the count drops from seven to one and the
        // oldest row, Page 1, remains.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Idle.until(() -> !broom.isEnabled());
        assertEquals(0, ((RecyclerView) feed.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, History.count(History.class));
        assertEquals("Page 1", History.listAll(History.class).get(0).getName());
    }

    /** H3: the "Recommend Search" words come from the sync; a tap searches the word. */
    @Test
    public void buzzWordsSearch() throws Exception {
        MainActivity activity = Launch.afterSplash(null).get();
        View feed = activity.findViewById(R.id.homeSearchBuzz);
        RecyclerView words = feed.findViewById(R.id.recyclerView);
        // The words arrive after launch, so the list is polled until all five are bound; the one
        // at index 3 is read and then tapped.
        Idle.until(() -> words.getChildCount() == 5);
        assertEquals("Recommend Search", text(feed, R.id.textTitle));
        assertEquals("movie showtimes", text(words.getChildAt(3), R.id.textName));

        words.getChildAt(3).performClick();
        // The space in the tapped word is encoded as + in the search query.
        Idle.until(() -> "https://www.google.com/search?q=movie+showtimes".equals(loaded(activity)));
    }

    /** H4: the sponsor apps not installed yet are shown; "Install" opens the app's store page. */
    @Test
    public void sponsorCarousel() throws Exception {
        // VLC is registered with the shadow package manager before launch; the test then expects
        // two carousel pages, Firefox and Wikipedia, with none for VLC.
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        vlc.applicationInfo = new ApplicationInfo();
        vlc.applicationInfo.packageName = vlc.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        MainActivity activity = Launch.afterSplash(null).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sponsorLayout).getVisibility());
        assertEquals("Recommended apps", ((TextView) activity.findViewById(R.id.textSponsorTitle)).getText().toString());
        // The carousel's first child is a ViewPager; its adapter count is checked at once, but its
        // page views may be added later, so they are polled.
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselSponsorView)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        Idle.until(() -> pages.getChildCount() == 2);
        View firefox = pages.getChildAt(0);
        assertEquals("Firefox", text(firefox, R.id.textName));
        assertEquals("Wikipedia", text(pages.getChildAt(1), R.id.textName));

        firefox.findViewById(R.id.buttonInstall).performClick();
        // Robolectric records the started activity's intent instead of opening the store, so the
        // test reads the market URI from it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=org.mozilla.firefox", store.getDataString());
    }
}
