/*
 * Checks the home screen's voice button: with no speech recognizer installed a click only shows a
 * toast, and once a recognizer is registered with the shadow package manager the same click starts
 * a recognition activity for a result, whose returned text is then loaded as a search. A backend
 * server is started before each test and stopped after it, once any open browser menus are closed.
 */
package com.evdetra.browser.home.speech;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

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

    /** E1: without a recognizer a toast tells so; with one, its first result is searched. */
    @Test
    public void spokenTextIsSearched() throws Exception {
        MainActivity activity = Launch.afterSplash(null).get();
        activity.findViewById(R.id.buttonVoice).performClick();
        // At this point nothing resolves ACTION_RECOGNIZE_SPEECH, so the click falls back to the
        // toast.
        assertEquals("Sorry, voice recognition is not available.", ShadowToast.getTextOfLatestToast());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognizer";
        // The ResolveInfo is keyed to an intent with only the recognize action, which is enough
        // for the next click to find a recognizer; its package and class names are arbitrary.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        activity.findViewById(R.id.buttonVoice).performClick();
        // The recognizer is started for a result, so it is read from the for-result queue, and
        // that entry's intent is needed later to deliver the reply.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals("Speak Now", started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals(1, started.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        // The reply has the shape a recognizer returns: a list of candidates under EXTRA_RESULTS,
        // here with exactly one, matching the EXTRA_MAX_RESULTS of 1 asked for above.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("cats and dogs")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Loading is asynchronous, so the test waits until the page holds the query, with its
        // spaces encoded as plus signs.
        Idle.until(() -> "https://www.google.com/search?q=cats+and+dogs".equals(loaded(activity)));
    }
}
