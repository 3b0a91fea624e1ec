/*
 * Checks the ordering rules of TopSite.getAll and Recommend.getAll directly on the models, without
 * an activity or backend. names() joins the names with spaces so that each order fits in one
 * assertion.
 */
package com.evdetra.browser.home.recommend;

import static org.junit.Assert.assertEquals;

import com.evdetra.browser.sugar_model.Recommend;
import com.evdetra.browser.sugar_model.TopSite;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopSiteRulesTest {

    private static String names(List<?> sites) {
        StringBuilder names = new StringBuilder();
        for (Object site : sites) {
            // Each element is taken as a TopSite or else cast to Recommend, so a list of any other
            // type fails the cast.
            names.append(site instanceof TopSite ? ((TopSite) site).getName() : ((Recommend) site).getName()).append(' ');
        }
        return names.toString().trim();
    }

    /** Top sites come oldest first (not in stored order), with one unsaved "New" tile last; a stored "New" row is dropped. */
    @Test
    public void topSitesOldestFirstThenNew() throws Exception {
        TopSite older = new TopSite("Older", "http://a.example/");
        // "Older" is built before the pause but saved after "Newer". The expected Older-first
        // order thus follows the time the object was built, not the order in which rows were
        // inserted.
        Thread.sleep(2);
        new TopSite("Newer", "http://b.example/").save();
        older.save();
        new TopSite("New", "").save();

        assertEquals("Older Newer New", names(TopSite.getAll()));
        // The "New" row that was saved is gone from the table; the "New" tile getAll ends with is
        // not a stored row.
        assertEquals(0, TopSite.count(TopSite.class, "name=?", new String[] {"New"}));
    }

    /** The Recommend list puts the sites not yet on the speed dial first, each group in stored order. */
    @Test
    public void recommendNotAddedFirst() {
        new Recommend("A", "http://a.example/", 1, 1).save();
        new Recommend("B", "http://b.example/", 0, 2).save();
        new Recommend("C", "http://c.example/", 0, 3).save();
        // A is also saved as a top site, so it moves behind B and C, which keep their stored
        // order.
        new TopSite("A", "http://a.example/").save();

        assertEquals("B C A", names(Recommend.getAll()));
    }
}
