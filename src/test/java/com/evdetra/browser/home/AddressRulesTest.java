/*
 * Pins down the UrlUtils rules that the browser screen relies on. They cover turning typed text
 * into an address or a search, and sorting addresses into blank, internal and local-file ones.
 * Every case is a pure call with fixed input and no screen.
 */
package com.evdetra.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdetra.browser.engine.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address rules of the tab engine (engine.utils.UrlUtils) that the browser screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AddressRulesTest {

    /**
     * Search template; the encoded query replaces %s.
     */
    private static final String ENGINE = "https://search.example/?q=%s";

    /** Typed text: a host name or an address with a scheme loads, anything else is searched. */
    @Test
    public void typedTextBecomesAnAddressOrASearch() {
        assertEquals("http://example.com/a?b=1", UrlUtils.buildSearchUrl(" example.com/a?b=1 ", true, ENGINE));
        assertEquals("http://localhost:8080", UrlUtils.buildSearchUrl("localhost:8080", true, ENGINE));
        assertEquals("http://10.0.0.2/x", UrlUtils.buildSearchUrl("10.0.0.2/x", true, ENGINE));
        // Text that already has a scheme, about: included, comes back unchanged.
        assertEquals("https://example.org/p", UrlUtils.buildSearchUrl("https://example.org/p", true, ENGINE));
        assertEquals("about:blank", UrlUtils.buildSearchUrl("about:blank", true, ENGINE));

        // With searching on, a single word goes to the engine. Text containing a space is searched
        // even if it begins like a host, with the space encoded as + and & as %26.
        assertEquals("https://search.example/?q=cats", UrlUtils.buildSearchUrl("cats", true, ENGINE));
        assertEquals("https://search.example/?q=example.com+cats%26dogs",
                UrlUtils.buildSearchUrl("example.com cats&dogs", true, ENGINE));
        // not a search: taken as a host
        assertEquals("http://cats", UrlUtils.buildSearchUrl("cats", false, ENGINE));
    }

    /** Blank pages show the home layout; internal ones are not reloaded; local files ask first. */
    @Test
    public void blankInternalAndLocalAddresses() {
        // The app's own home page file counts as blank and internal. It is not taken as a local
        // file even though it is a file: address.
        String homepage = "file:///data/user/0/com.evdetra.browser/files/" + UrlUtils.HOMEPAGE_FILE;
        for (String blank : new String[]{null, " ", "about:blank", homepage}) {
            assertTrue(blank, UrlUtils.isBlank(blank));
            assertTrue(blank, UrlUtils.isInternalUrl(blank));
            assertFalse(blank, UrlUtils.isLocalFile(blank));
        }
        // A data: page is internal, so it is not reloaded, yet it does not show the home layout.
        assertFalse(UrlUtils.isBlank("data:text/html,<p>x</p>"));
        assertTrue(UrlUtils.isInternalUrl("data:text/html,<p>x</p>"));
        assertTrue(UrlUtils.isInternalUrl("about:config"));
        assertFalse(UrlUtils.isInternalUrl("http://example.com/"));

        assertTrue(UrlUtils.isLocalFile("file:///sdcard/page.html"));
        // The scheme test ignores case. A file whose name only begins like the home page file
        // still counts as local.
        assertTrue(UrlUtils.isLocalFile("FILE:///sdcard/homepage.html.bak"));
        assertFalse(UrlUtils.isLocalFile("http://example.com/file.html"));
    }
}
