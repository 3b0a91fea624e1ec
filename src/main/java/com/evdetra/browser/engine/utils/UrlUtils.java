/*
 * Classifies addresses and turns address-bar text into a loadable URL, with no shared state.
 * isBlank builds on isHomepage, isInternalUrl builds on isBlank, and isLocalFile excludes the home
 * page file, so all three agree on which file address is the home page. buildSearchUrl tries, in
 * order, a bare host name, an address with a scheme, and finally the search pattern.
 */
package com.evdetra.browser.engine.utils;

import android.text.TextUtils;

import com.evdetra.browser.model.SearchEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Address helpers of the tab engine: what counts as the blank home page, what is the app's own
 * (internal) address, and how typed text becomes the address to load.
 */
public class UrlUtils {

    /** Name of the blank home page file that error/HomepageLoader writes into the files dir. */
    public static final String HOMEPAGE_FILE = "homepage.html";

    private static final String ABOUT_BLANK = "about:blank";

    /** An address with a scheme: "http://...", "file:///...", "about:...", "data:...". */
    private static final Pattern SCHEME = Pattern.compile(
            "^(([a-zA-Z][a-zA-Z0-9+.-]*://)|((about|data|javascript|mailto|tel|intent|market):)).*",
            Pattern.DOTALL);

    /** A host name with a dot ("example.com", "m.example.co.uk/path"), localhost or an IPv4 address, with an optional port and path. */
    private static final Pattern HOST = Pattern.compile(
            "^(([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}|localhost|\\d{1,3}(\\.\\d{1,3}){3})(:\\d{1,5})?([/?#].*)?$",
            Pattern.DOTALL);

    /**
     * True for no address at all, about:blank and the blank home page file: the screen shows its
     * home layout for these, and they are never recorded in the history.
     */
    public static boolean isBlank(String url) {
        if (url == null) {
            return true;
        }
        // Surrounding spaces are ignored, so " about:blank " counts as blank, and the about:blank
        // match ignores case.
        String trimmed = url.trim();
        return trimmed.isEmpty()
                || ABOUT_BLANK.equalsIgnoreCase(trimmed)
                || isHomepage(trimmed);
    }

    /**
     * True for the home page file written by HomepageLoader ("file://.../homepage.html").
     */
    public static boolean isHomepage(String url) {
        return url != null && url.startsWith("file://") && url.endsWith("/" + HOMEPAGE_FILE);
    }

    /**
     * True for addresses that are not a web page of the user's: none at all, the blank pages,
     * "about:" and inline "data:" pages. Reload, stop, find and share act only on the others.
     */
    public static boolean isInternalUrl(String url) {
        if (url == null) {
            return true;
        }
        // Lowercasing with Locale.US keeps the prefix tests independent of the device language and
        // makes "About:" and "DATA:" count too.
        String lower = url.trim().toLowerCase(Locale.US);
        return isBlank(lower) || lower.startsWith("about:") || lower.startsWith("data:");
    }

    /**
     * True for a local file address other than the home page file.
     */
    public static boolean isLocalFile(String url) {
        // Both tests run on the trimmed address, and the scheme test ignores case.
        return url != null && url.trim().toLowerCase(Locale.US).startsWith("file:") && !isHomepage(url.trim());
    }

    /**
     * Turns the typed text into the address to load. A host name ("example.com/a") gets
     * "http://"; text with a scheme ("https://...", "about:...") is loaded as it is. Anything
     * else is a search when canBeSearch is set: the text replaces "%s" in searchUrlPattern,
     * URL-encoded, except for the filtered (type 0) engine, whose text is already its query part
     * ("query=cat&genre=0&..."). Without canBeSearch it is taken as a host name.
     */
    public static String buildSearchUrl(String text, boolean canBeSearch, String searchUrlPattern) {
        String query = text == null ? "" : text.trim();
        // A space rules out the host case, so "example.com foo" moves on to the scheme and search
        // checks.
        boolean hasSpace = query.contains(" ");

        if (!hasSpace && HOST.matcher(query).matches()) {
            return "http://" + query;
        }
        if (SCHEME.matcher(query).matches()) {
            return query;
        }
        if (!canBeSearch || searchUrlPattern == null) {
            return "http://" + query;
        }

        String filteredEngine = SearchEngine.getDefault();
        String term = query;
        // Text stays unencoded only when SearchEngine.getDefault() is non-empty and the pattern
        // starts with it. For any other pattern, "red cat" becomes "red+cat", because URLEncoder
        // encodes a space as +.
        if (TextUtils.isEmpty(filteredEngine) || !searchUrlPattern.startsWith(filteredEngine)) {
            try {
                term = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                term = query;
            }
        }
        // String.replace replaces every "%s". A pattern without one is returned unchanged and the
        // text is dropped.
        return searchUrlPattern.replace("%s", term);
    }
}
