/*
 * Drives the browser's find bar end to end. The test opens a page, shows the bar from the menu,
 * types a term, steps through the matches and closes the bar, checking the "active/total" counter
 * after each step. ShadowFindWebView stands in for the WebView: it counts matches in its static
 * pageText and posts each result back on the main looper. Every action is therefore followed by
 * Idle.forMillis, so that those posts run before the counter is read.
 */
package com.evdetra.browser.home.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFindWebView.class)
public class FindLayoutTest {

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

    @Test
    public void findBarCountsMatchesStepsThroughThemAndCloses() {
        // "fox" occurs three times here (the search is case-sensitive) and "cat" never, which
        // gives the totals of 3 and 0 checked below.
        ShadowFindWebView.pageText = "The quick fox jumps over the lazy dog; the fox runs, a fox hides.";
        Intent intent = Launch.browserIntent("https://page.example/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Idle.forMillis(100);

        activity.findViewById(R.id.buttonMenu).performClick();
        // The waits give the menu and then the find bar time to show before the next tap and the
        // isShowing check.
        Idle.forMillis(400);
        activity.findViewById(R.id.buttonFind).performClick();
        Idle.forMillis(800);
        FindLayout findBar = (FindLayout) activity.findViewById(R.id.findBrowser);
        assertTrue(findBar.isShowing());

        ((EditText) findBar.findViewById(R.id.webpage_search_input)).setText("fox");
        Idle.forMillis(100);
        TextView count = (TextView) findBar.findViewById(R.id.webpage_search_item);
        // The shadow reports ordinal 0 of 3 for a new search, and the bar shows it as 1/3, so the
        // display is the ordinal plus one.
        assertEquals("1/3", count.getText().toString());
        findBar.findViewById(R.id.webpage_find_next_layout).performClick();
        Idle.forMillis(100);
        assertEquals("2/3", count.getText().toString());
        // Two backward steps from ordinal 1 wrap through the shadow's findNext(false): (1+2)%3 =
        // 0, then (0+2)%3 = 2, which shows as 3/3.
        findBar.findViewById(R.id.webpage_find_last_layout).performClick();
        findBar.findViewById(R.id.webpage_find_last_layout).performClick();
        Idle.forMillis(100);
        assertEquals("3/3", count.getText().toString());
        ((EditText) findBar.findViewById(R.id.webpage_search_input)).setText("cat");
        Idle.forMillis(100);
        // With no match the shadow reports ordinal 0 and count 0, and the bar shows 0/0 rather
        // than 1/0.
        assertEquals("0/0", count.getText().toString());

        findBar.findViewById(R.id.webpage_find_close).performClick();
        // Closing gets a longer wait than the other steps before isShowing is checked.
        Idle.forMillis(1000);
        assertFalse(findBar.isShowing());
    }
}
