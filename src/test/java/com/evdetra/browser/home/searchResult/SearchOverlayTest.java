/*
 * Drives the two search overlays of the main screen under Robolectric: the home overlay (a
 * SearchLayout in searchFrame) and the address overlay (a SearchResLayout in searchResultFrame).
 * Each test starts a local backend and launches MainActivity past the splash. It then taps views
 * and types into an overlay's editAddress field, and waits with Idle.until for the lists to fill
 * or for loaded(activity) to report the expected address. answers counts a list's change
 * notifications, so a test can wait for the reply to the overlay's opening text before it types.
 * openAddressOverlay opens the address overlay with its field emptied, and tearDown closes what
 * BrowserMenu opened and stops the backend.
 */
package com.evdetra.browser.home.searchResult;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.sugar_model.History;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchOverlayTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test has its own backend.
     */
    private BackendServer server;
    /**
     * The browser screen reached after the splash, created again for every test; every view lookup
     * in the tests goes through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the launch, so the server is already listening when the new screen begins
        // its work.
        server = Backend.start();
        // get() yields the MainActivity the tests drive; null is passed as the launch argument.
        activity = Launch.afterSplash(null).get();
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops, so no open screen is left working against a
        // stopped backend.
        BrowserMenu.closeAll();
        server.stop();
    }

    /**
     * Every list row these tests read (suggestion, chip, site, keyword, engine) carries its label
     * in textName.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.textName)).getText().toString();
    }

    /** Taps the address bar; an overlay that opens with the current page's address is cleared with its delete button. */
    private SearchResLayout openAddressOverlay() {
        // Runs 250 ms of queued main-looper work first, so a load or overlay close left by the
        // previous step has finished before the address bar is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        activity.findViewById(R.id.addressBar).findViewById(R.id.searchBar).performClick();
        SearchResLayout overlay = activity.findViewById(R.id.searchResultFrame);
        // Clearing here means callers always get an empty field, whatever address the current tab
        // shows.
        overlay.findViewById(R.id.buttonDelete).performClick();
        return overlay;
    }

    /**
     * Counts the answers a suggestion list gets. An overlay opens with the current page's address
     * and asks suggestions for it; that answer must be in before typing, or it may land after the
     * typed text's answer and empty the list.
     */
    private static int[] answers(RecyclerView list) {
        // A one-element array, because the anonymous observer cannot change a local int but can
        // change an array slot the caller keeps reading.
        int[] answers = new int[1];
        // Only onChanged is counted; updates the adapter reports through the item-range callbacks
        // would leave the count unchanged.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        return answers;
    }

    /** D2: the home search field opens the overlay; typing lists the engine's suggestions; a tap searches it. */
    @Test
    public void homeOverlaySuggestsAndSearches() throws Exception {
        // The overlay and its list are found before the tap, so the counter is attached before the
        // first reply can arrive.
        SearchLayout overlay = activity.findViewById(R.id.searchFrame);
        RecyclerView list = overlay.findViewById(R.id.recyclerView);
        int[] answers = answers(list);
        activity.findViewById(R.id.homeSearchInput).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Answer 1 is the reply to the opening text; it must be in before typing, or it could
        // arrive after the reply for "wea" and empty the list.
        Idle.until(() -> answers[0] == 1);
        ((EditText) overlay.findViewById(R.id.editAddress)).setText("wea");
        // Answer 2 is the reply for "wea"; the list then holds three rows, and row 1 is checked by
        // its label.
        Idle.until(() -> answers[0] == 2 && list.getChildCount() == 3);
        assertEquals("weather tomorrow", name(list.getChildAt(1)));

        // Tapping a suggestion searches its text with the current engine; in the query the space
        // becomes +.
        list.getChildAt(1).performClick();
        Idle.until(() -> "https://www.google.com/search?q=weather+tomorrow".equals(loaded(activity)));
        // Runs 400 ms of main-looper work so the overlay has finished closing; before that it may
        // not yet report GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** D2, D3 on the home page, titled as its file says: both overlays open with an empty field. */
    @Test
    public void overlaysOpenEmptyOnHomePage() {
        // Reporting the home title through the tab's chrome client puts the current tab in the
        // state this test needs.
        WebView page = activity.getTabManager().getCurrentTab().getWebView();
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, activity.getString(R.string.home));

        activity.findViewById(R.id.homeSearchInput).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.searchFrame).findViewById(R.id.editAddress)).getText().toString());
        // Unlike openAddressOverlay, no delete click happens here, so the empty text must come
        // from the overlay itself.
        activity.findViewById(R.id.addressBar).findViewById(R.id.searchBar).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.searchResultFrame).findViewById(R.id.editAddress)).getText().toString());
    }

    /** D3: typing in the address overlay shows the Search chip and suggestions, and sites: up to 3 history matches, then hot sites. */
    @Test
    public void addressOverlayChipsAndSites() throws Exception {
        // Four saved titles match "wik", one more than the three history rows the sites list may
        // show.
        for (int i = 1; i <= 4; i++) {
            new History("Wiki " + i, "http://wiki" + i + ".example.org/").save();
        }
        SearchResLayout overlay = activity.findViewById(R.id.searchResultFrame);
        RecyclerView chips = overlay.findViewById(R.id.recyclerView);
        RecyclerView sites = overlay.findViewById(R.id.recyclerView1);
        // The counter sits on the chips list: one answer for the opening text, one for the typed
        // text.
        int[] answers = answers(chips);
        openAddressOverlay();
        Idle.until(() -> answers[0] == 1);
        EditText field = overlay.findViewById(R.id.editAddress);
        field.setText("wik");
        // With four matches saved, the four site rows are the three-row history limit followed by
        // one hot site, which the checks on rows 2 and 3 confirm.
        Idle.until(() -> answers[0] == 2 && chips.getChildCount() == 2 && sites.getChildCount() == 4);
        assertEquals("Search \"wik\"", name(chips.getChildAt(0)));
        assertEquals("wikipedia", name(chips.getChildAt(1)));
        assertTrue(name(sites.getChildAt(2)).startsWith("Wiki "));
        assertEquals("Wikipedia", name(sites.getChildAt(3)));
        // The first chip searches the typed text itself.
        chips.getChildAt(0).performClick();
        Idle.until(() -> "https://www.google.com/search?q=wik".equals(loaded(activity)));

        // The field and both lists found above are reused, since reopening shows the same overlay.
        openAddressOverlay();
        field.setText("wik");
        // No answer counting here; only the site rows are needed, and row 3 exists once there are
        // four.
        Idle.until(() -> sites.getChildCount() == 4);
        // Row 3 is a hot site, so it opens its own address instead of searching.
        sites.getChildAt(3).performClick();
        Idle.until(() -> "https://en.m.wikipedia.org/".equals(loaded(activity)));
    }

    /** D4: with an empty field the tabs show; a Recommend keyword searches, a hot site and a history row open. */
    @Test
    public void addressOverlayTabs() throws Exception {
        // A single history row, so the history tab must show exactly one entry.
        new History("Old page", "http://example.com/old").save();
        SearchResLayout overlay = openAddressOverlay();
        ViewPager pager = overlay.findViewById(R.id.pager);
        // The Recommend tab is the pager's first page and needs no page change.
        RecyclerView keywords = fragment(RecommendFragment.class).recommendList;
        Idle.until(() -> keywords.getChildCount() == 5);
        assertEquals("football scores", name(keywords.getChildAt(1)));
        keywords.getChildAt(1).performClick();
        Idle.until(() -> "https://www.google.com/search?q=football+scores".equals(loaded(activity)));

        openAddressOverlay();
        // Page 1 is the hot-site tab; fragment waits until its view exists.
        pager.setCurrentItem(1);
        RecyclerView hot = fragment(HotSiteFragment.class).hotSiteList;
        Idle.until(() -> hot.getChildCount() == 5);
        assertEquals("Reddit", name(hot.getChildAt(3)));
        hot.getChildAt(3).performClick();
        Idle.until(() -> "https://www.reddit.com/".equals(loaded(activity)));

        openAddressOverlay();
        // Page 2 is the history tab.
        pager.setCurrentItem(2);
        RecyclerView history = fragment(SearchHistoryFragment.class).historyList;
        Idle.until(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        Idle.until(() -> "http://example.com/old".equals(loaded(activity)));
    }

    /** The tab page of that type, once the pager has shown it. */
    private <T extends Fragment> T fragment(Class<T> type) throws Exception {
        // A list, because the lambda can add to it but cannot assign a local; if one poll finds
        // several matches, the first is returned.
        List<Object> found = new ArrayList<>();
        Idle.until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A fragment the pager has not shown yet has no view, and is skipped until it
                // does.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found.add(fragment);
                }
            }
            return !found.isEmpty();
        });
        return type.cast(found.get(0));
    }

    /** D5: the engine of type 0 shows the filters in both overlays; a search sends the query with the chosen filters. */
    @Test
    public void filteredSearchOfTypeZeroEngine() throws Exception {
        // The logo opens the engine picker; these tests use its sixth row (index 5).
        activity.findViewById(R.id.homeSearchLogo).performClick();
        RecyclerView engines = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        Idle.until(() -> engines.getChildCount() == 6);
        assertEquals("Movies", name(engines.getChildAt(5)));
        engines.getChildAt(5).performClick();
        // Picking that engine already shows the filter row in the address overlay, which has not
        // been opened yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchResultFrame).findViewById(R.id.filterLayout).getVisibility());

        activity.findViewById(R.id.homeSearchInput).performClick();
        SearchLayout overlay = activity.findViewById(R.id.searchFrame);
        SearchFilterLayout filters = overlay.findViewById(R.id.filterLayout);
        assertEquals(View.VISIBLE, filters.getVisibility());
        ((Spinner) filters.findViewById(R.id.spinnerGenre)).setSelection(2);
        ((Spinner) filters.findViewById(R.id.spinnerCountry)).setSelection(4);
        ((Spinner) filters.findViewById(R.id.spinnerYear)).setSelection(2);
        ((EditText) overlay.findViewById(R.id.editAddress)).setText("cat");
        // With text typed, this button sends the search; the three spinner positions picked above
        // come out as the genre, country and year values in the query.
        overlay.findViewById(R.id.buttonCancel).performClick();
        Idle.until(() -> "https://www.themoviedb.org/search?query=cat&genre=35&country=4&year=2023".equals(loaded(activity)));
    }

    /** D6: an address typed in the address overlay is opened as an address, in the current tab, when "Go" is pressed. */
    @Test
    public void goOpensTypedAddress() throws Exception {
        // Starts from an emptied address overlay on the current tab.
        SearchResLayout overlay = openAddressOverlay();
        ((EditText) overlay.findViewById(R.id.editAddress)).setText("example.com/a");
        overlay.findViewById(R.id.buttonCancel).performClick();
        Idle.until(() -> "http://example.com/a".equals(loaded(activity)));
        // A count of 1 shows the address opened in the current tab and not in a new one.
        assertEquals(1, activity.getTabManager().getTabCount(false));
    }
}
