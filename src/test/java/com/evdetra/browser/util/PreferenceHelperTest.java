/*
 * Checks under Robolectric that PreferenceHelper stores an object under a key and rebuilds it with
 * its list field, that a missing string reads as empty, and that getObject throws
 * NullPointerException both for a key never set and for stored text that does not parse.
 */
package com.evdetra.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    /**
     * One plain field and one list, so the read-back covers a single value and a collection.
     */
    static class Saved {
        String name;
        ArrayList<String> words = new ArrayList<>();
    }

    @Test
    public void objectIsKeptAsJsonAndReadBack() {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        Saved saved = new Saved();
        saved.name = "state";
        saved.words.add("news");
        prefs.putObject("key", saved);

        Saved read = (Saved) prefs.getObject("key", Saved.class);
        assertEquals("state", read.name);
        assertEquals("news", read.words.get(0));
        // An unset key gives the empty string, not null.
        assertEquals("", prefs.getString("missing"));
    }

    @Test
    public void missingOrBrokenObjectThrowsSoCallersFallBack() {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Stored as a raw string, so getObject later meets text that is not valid JSON.
        prefs.putString("broken", "{not json");
        // Both cases must end in the same NullPointerException; fail(key) names the key that
        // returned without one.
        for (String key : new String[]{"missing", "broken"}) {
            try {
                prefs.getObject(key, Saved.class);
                fail(key);
            } catch (NullPointerException expected) {
            }
        }
    }
}
