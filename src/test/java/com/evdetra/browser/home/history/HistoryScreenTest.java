/*
 * Tests the History screen and the History model behind it. Visits are recorded with
 * History.visitHistoryItem against the local backend's URL, and the screen is opened from the
 * browser's menu. Its RecyclerView rows are then read by position, clicked, or long-pressed.
 * Item-menu choices go through BrowserMenu.pick by index, and confirmation dialogs are reached
 * with confirm(). The last test calls the model directly to check how visits merge and how search
 * and suggestions match.
 */
package com.evdetra.browser.home.history;

import static com.evdetra.browser.BrowserMenu.confirm;
import static com.evdetra.browser.BrowserMenu.pick;
import static com.evdetra.browser.BrowserMenu.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.bookmarks.Bookmark2;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.sugar_model.Bookmark;
import com.evdetra.browser.sugar_model.History;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    private BackendServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    private void visit(String path, String title) throws InterruptedException {
        // The pause keeps two visits in a row from falling on the same millisecond. The
        // newest-first order and the move-to-top checks below rely on the visits differing in
        // time.
        Thread.sleep(2);
        History.visitHistoryItem(server.getUrl() + path, title);
    }

    /** The History screen, opened from the browser's menu. */
    private HistoryActivity openHistory() throws Exception {
        // The home screen is kept so that J1 can check its current tab after the History screen
        // has closed.
        home = BrowserMenu.start(null);
        return BrowserMenu.open(HistoryActivity.class, BrowserMenu.tap(home, R.id.buttonHistory));
    }

    private static RecyclerView list(HistoryActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J1: visits are listed newest first, and a tap opens one in a new tab and closes the screen. */
    @Test
    public void listsVisitsNewestFirstAndOpensOne() throws Exception {
        visit("one", "One");
        visit("two", "Two");
        HistoryActivity screen = openHistory();

        // "two" was visited last, so it is row 0 and "one" is row 1.
        assertEquals("Two", text(row(list(screen), 0), R.id.textName));
        assertEquals(server.getUrl() + "two", text(row(list(screen), 0), R.id.textUrl));
        assertEquals("One", text(row(list(screen), 1), R.id.textName));
        row(list(screen), 1).performClick();

        assertTrue(screen.isFinishing());
        // The visit opens asynchronously, so this polls until the current tab reaches the address
        // instead of asserting at once.
        Idle.until(() -> (server.getUrl() + "one").equals(home.getTabManager().getCurrentTab().getUrl()));
    }

    /** J2: the item menu bookmarks a visit once, and deletes it. */
    @Test
    public void itemMenuBookmarksAndDeletes() throws Exception {
        visit("one", "One");
        visit("two", "Two");
        HistoryActivity screen = openHistory();

        row(list(screen), 0).performLongClick();
        // The third entry of the item menu bookmarks the row. On a second try the same address
        // gets the already-bookmarked toast, and the bookmark count stays at 1.
        pick(3);
        assertEquals("Adding bookmark...", ShadowToast.getTextOfLatestToast());
        assertTrue(Bookmark.isContained(server.getUrl() + "two"));
        row(list(screen), 0).performLongClick();
        pick(3);
        assertEquals("This is already bookmark url", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Bookmark.count(Bookmark.class));

        row(list(screen), 0).performLongClick();
        // The second entry deletes the row. Removing "Two" leaves only "One", both in the list and
        // in the table.
        pick(2);
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("One", History.first(History.class).getName());
        assertEquals(1, History.count(History.class));
    }

    /** J3: the clear button, once confirmed, deletes every visit and stays disabled. */
    @Test
    public void clearButtonDeletesEveryVisit() throws Exception {
        visit("one", "One");
        visit("two", "Two");
        HistoryActivity screen = openHistory();
        // The clear button is the first child of the button container.
        View clear = ((ViewGroup) screen.findViewById(R.id.layoutButtonContainer)).getChildAt(0);

        clear.performClick();
        assertEquals("Clear all history?", confirm().getContentView().getText().toString());
        // confirm() gives the dialog whose message is checked. The wait lets the confirmed clear
        // finish before the counts and the button state are read.
        Idle.forMillis(1000);

        assertEquals(0, History.count(History.class));
        assertEquals(0, list(screen).getAdapter().getItemCount());
        assertFalse(clear.isEnabled());
    }

    /**
     * A visit under a title already kept only brings that entry to the top; search finds visits
     * by address whatever the case, and the suggestions take at most five by address or title.
     */
    @Test
    public void visitsMergeByTitleAndSearchFindsThem() throws Exception {
        visit("first", "Same");
        visit("other", "Other");
        visit("second", "Same");

        List<History> all = History.getAll();
        // The visits are first/Same, other/Other, second/Same. The second "Same" merges into the
        // first, so two entries remain.
        assertEquals(2, all.size());
        assertEquals("Same", all.get(0).getName());
        // The merged entry moves to the top but keeps the address of its first visit, not that of
        // "second".
        assertEquals(server.getUrl() + "first", all.get(0).getUrl());

        // The upper-case "FIRST" finds the lower-case path, so the address search ignores case.
        List<HotSite> found = History.search("FIRST");
        assertEquals(1, found.size());
        assertEquals("Same", found.get(0).getName());

        for (int i = 0; i < 6; i++) {
            visit("page" + i, "Match " + i);
        }
        // Six titles contain "match", but the suggestions stop at five. "oth" matches only the
        // Other entry, by both its title and its path.
        List<Bookmark2> suggestions = new History().findItemsContaining("match");
        assertEquals(5, suggestions.size());
        assertEquals(1, new History().findItemsContaining("oth").size());
    }
}
