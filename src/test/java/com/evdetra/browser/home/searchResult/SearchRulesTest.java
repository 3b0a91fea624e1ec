/*
 * Checks how typed text becomes a page address, both in UrlUtils.buildSearchUrl directly and in
 * the address overlay for the engine picked in sixth place, whose search address is built from
 * filter values. The first test needs no activity. The second launches MainActivity after the
 * backend starts, searches, then reopens the overlay to check the address it shows and that
 * sending it back opens it unchanged.
 */
package com.evdetra.browser.home.searchResult;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.engine.utils.UrlUtils;
import com.evdetra.browser.home.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * Search template handed to buildSearchUrl; %s receives the encoded query.
     */
    private static final String GOOGLE = "https://www.google.com/search?q=%s";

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

    /** Typed text: a host name gets http://, an address with a scheme stays, anything else is an encoded search. */
    @Test
    public void searchUrlBuilding() {
        // Surrounding spaces are trimmed before the host check, and the path and query are kept.
        assertEquals("http://m.example.co.uk/a?b=1", UrlUtils.buildSearchUrl(" m.example.co.uk/a?b=1 ", true, GOOGLE));
        // A host with a port counts as an address.
        assertEquals("http://localhost:8080/x", UrlUtils.buildSearchUrl("localhost:8080/x", true, GOOGLE));
        assertEquals("http://10.0.0.2", UrlUtils.buildSearchUrl("10.0.0.2", true, GOOGLE));
        // Text that already has a scheme is returned unchanged, file: and about: alike.
        assertEquals("file:///sdcard/a.html", UrlUtils.buildSearchUrl("file:///sdcard/a.html", true, GOOGLE));
        assertEquals("about:blank", UrlUtils.buildSearchUrl("about:blank", true, GOOGLE));
        // A host followed by words is a search; spaces become +.
        assertEquals("https://www.google.com/search?q=example.com+is+down", UrlUtils.buildSearchUrl("example.com is down", true, GOOGLE));
        // A dotted number is searched, not treated as a host.
        assertEquals("https://www.google.com/search?q=3.14", UrlUtils.buildSearchUrl("3.14", true, GOOGLE));
        // & and = are percent-encoded, so they stay inside the q parameter.
        assertEquals("https://www.google.com/search?q=a%26b%3Dc", UrlUtils.buildSearchUrl("a&b=c", true, GOOGLE));
        assertEquals("http://news", UrlUtils.buildSearchUrl("news", false, null));
    }

    /**
     * Engine of type 0 in the address overlay: "Go" sends the encoded keyword with the default
     * filters; the shown address carries "search:" for the engine URL, and sent back it is opened
     * as that address, not searched again.
     */
    @Test
    public void typeZeroEngineQueryAndShownAddress() throws Exception {
        MainActivity activity = Launch.afterSplash(null).get();
        activity.findViewById(R.id.homeSearchLogo).performClick();
        RecyclerView engines = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        Idle.until(() -> engines.getChildCount() == 6);
        engines.getChildAt(5).performClick();

        SearchResLayout overlay = activity.findViewById(R.id.searchResultFrame);
        EditText field = overlay.findViewById(R.id.editAddress);
        activity.findViewById(R.id.addressBar).findViewById(R.id.searchBar).performClick();
        // While the overlay is open, the right-hand button reads Go.
        assertEquals("Go", ((TextView) overlay.findViewById(R.id.buttonCancel)).getText().toString());
        field.setText("cat & dog");
        overlay.findViewById(R.id.buttonCancel).performClick();
        // This engine's query encodes the space as %20, not +; genre=0, country=0 and year=All are
        // the values sent when no filter is changed.
        String url = "https://www.themoviedb.org/search?query=cat%20%26%20dog&genre=0&country=0&year=All";
        Idle.until(() -> url.equals(loaded(activity)));

        // Lets the load and the overlay close settle before the address bar is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        activity.findViewById(R.id.addressBar).findViewById(R.id.searchBar).performClick();
        // The field shows search: followed by the engine address's query part, not the full
        // address.
        assertEquals("search:query=cat%20%26%20dog&genre=0&country=0&year=All", field.getText().toString());
        // If the edited text were searched again, the loaded address would be a search for it;
        // loading the edited engine address proves it is opened as an address.
        field.setText(field.getText().toString().replace("cat", "dog"));
        overlay.findViewById(R.id.buttonCancel).performClick();
        Idle.until(() -> url.replace("cat", "dog").equals(loaded(activity)));
    }
}
