/*
 * Tests the home screen's speed-dial grid and the Recommend screen that its trailing "New" tile
 * opens. setUp launches past the splash and waits until the grid shows the four seeded sites plus
 * "New", all with names. Taps go through performItemClick. The Recommend screen is built from the
 * intent that the tap records, and its list and add fragments are found by type. After each action
 * the test checks the database counts and grid contents, polling with Idle.until where updates
 * arrive later. Several tests share the static RecommendActivity.pickListener.
 */
package com.evdetra.browser.home.recommend;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.sugar_model.Recommend;
import com.evdetra.browser.sugar_model.TopSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopSitesTest {

    private BackendServer server;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Launch.afterSplash(null).get();
        grid = activity.findViewById(R.id.dynamicGrid);
        // the 4 top sites the sync seeded, then the "New" tile; a tile shows its name once its icon is in
        Idle.until(() -> grid.getChildCount() == 5 && named());
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    private String tile(int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.textName)).getText().toString();
    }

    private boolean named() {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tile(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void tap(int position) {
        // The grid position is passed as the item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Taps the "New" tile and opens the Recommend screen it starts. */
    private RecommendActivity openRecommend() {
        // "New" is always the last tile, at getCount()-1.
        tap(grid.getCount() - 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tap only records the intent under Robolectric, so the screen is built and set up
        // from it here.
        return Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T fragment(RecommendActivity recommend, Class<T> type) {
        for (Fragment fragment : recommend.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // A missing fragment fails the test with its type name instead of returning null.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** G1: a tap on a top site opens it. */
    @Test
    public void tapOpensTopSite() throws Exception {
        // In the seeded order YouTube sits at position 1.
        assertEquals("YouTube", tile(1));
        tap(1);
        Idle.until(() -> "https://m.youtube.com/".equals(loaded(activity)));
    }

    /** G2: a long press enters edit mode (close badges, none on "New"); a tap deletes that site; back leaves edit mode. */
    @Test
    public void editModeDeletesSites() throws Exception {
        // The long-click listener is called directly on position 0, with id 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Idle.until(() -> grid.getChildAt(0).findViewById(R.id.imageClose).getVisibility() == View.VISIBLE);
        // Position 4 is the "New" tile, which never gets a close badge.
        assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.imageClose).getVisibility());

        // In edit mode a tap deletes instead of opening. The four seeded sites drop to three
        // without YouTube, Wikipedia moves up to position 1, and the grid holds 4 tiles: three
        // sites plus "New".
        tap(1);
        assertEquals(3, TopSite.count(TopSite.class));
        assertEquals(0, TopSite.count(TopSite.class, "name=?", new String[] {"YouTube"}));
        Idle.until(() -> grid.getCount() == 4 && "Wikipedia".equals(tile(1)));

        // Back leaves edit mode, so the same tap now opens Wikipedia and the site count stays at
        // 3.
        activity.onBackPressed();
        tap(1);
        Idle.until(() -> "https://en.m.wikipedia.org/".equals(loaded(activity)));
        assertEquals(3, TopSite.count(TopSite.class));
    }

    /** G3: "New" lists the recommended sites (added ones last, with a check mark); a pick is added before "New" and the screen closes. */
    @Test
    public void addFromRecommendList() throws Exception {
        RecommendActivity recommend = openRecommend();
        RecommendListFragment list = fragment(recommend, RecommendListFragment.class);
        RecyclerView rows = list.recyclerView;
        // Eight recommended sites are expected, and the wait lasts until the list has laid out
        // some rows.
        Idle.until(() -> rows.getAdapter().getItemCount() == 8 && rows.getChildCount() > 0);
        // A holder is null until its row is bound, so the list is scrolled to each end before the
        // row is looked up. The last row is a site already on the grid, while Twitter at row 0 is
        // not.
        rows.scrollToPosition(7);
        Idle.until(() -> rows.findViewHolderForAdapterPosition(7) != null);
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.layoutCheck).getVisibility());
        rows.scrollToPosition(0);
        Idle.until(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Twitter", ((TextView) first.findViewById(R.id.textName)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.layoutCheck).getVisibility());

        first.performClick();
        assertTrue(recommend.isFinishing());
        assertEquals(1, TopSite.count(TopSite.class, "name=?", new String[] {"Twitter"}));
        // Six tiles are five sites plus "New", and Twitter sits at position 4, just before "New".
        Idle.until(() -> grid.getCount() == 6 && "Twitter".equals(tile(4)));
    }

    /** A picked site whose icon can't be had still shows its name. */
    @Test
    public void siteWithoutIconShowsItsName() throws Exception {
        openRecommend();
        // The pick goes straight to the static listener, skipping the list. The icon address has
        // no usable image, yet the tile must still show its name.
        RecommendActivity.pickListener.onRecommendPicked(new Recommend("Example", "https://example.com/", server.getUrl() + "assets/none.png"));
        Idle.until(() -> grid.getCount() == 6 && "Example".equals(tile(4)));
    }

    /**
     * A Recommend screen restored without its caller (no listener) still saves a custom site and
     * closes on a pick; with two open, a pick closes the screen it was made on.
     */
    @Test
    public void restoredRecommendScreens() throws Exception {
        RecommendActivity older = openRecommend();
        // Built without an intent, this screen stands for one the system restored. Nulling the
        // static listener leaves it, and every other Recommend screen, without a caller.
        RecommendActivity restored = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        RecommendActivity.pickListener = null;
        RecommendAddFragment add = fragment(restored, RecommendAddFragment.class);
        add.nameEdit.setText("Example");
        add.urlEdit.setText("https://example.com/");
        add.addButton.performClick();
        assertEquals("Adding top site successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Recommend.count(Recommend.class, "name=?", new String[] {"Example"}));

        RecyclerView rows = fragment(older, RecommendListFragment.class).recyclerView;
        Idle.until(() -> rows.getChildCount() > 0);
        // Even with the listener gone, a pick on the older screen closes that screen only.
        rows.getChildAt(0).performClick();
        assertTrue(older.isFinishing());
        assertFalse(restored.isFinishing());
    }

    /** G4: the Customize tab asks for a name and an address, adds the site once, and refuses the same name again. */
    @Test
    public void addCustomSite() throws Exception {
        RecommendActivity recommend = openRecommend();
        RecommendAddFragment add = fragment(recommend, RecommendAddFragment.class);
        // With both fields empty the name is checked first, and then the URL once a name is given.
        add.addButton.performClick();
        assertEquals("Please add name", ShadowToast.getTextOfLatestToast());
        add.nameEdit.setText("Example");
        add.addButton.performClick();
        assertEquals("Please add URL", ShadowToast.getTextOfLatestToast());

        add.urlEdit.setText("https://example.com/");
        add.addButton.performClick();
        assertEquals("Adding top site successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Recommend.count(Recommend.class, "name=?", new String[] {"Example"}));
        Idle.until(() -> grid.getCount() == 6 && "Example".equals(tile(4)));

        // The same name is refused a second time. The five top sites are the four seeded ones plus
        // Example.
        add.addButton.performClick();
        assertEquals("The site was added already.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, TopSite.count(TopSite.class));
    }
}
