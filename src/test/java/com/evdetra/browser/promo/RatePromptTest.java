/*
 * Tests the dialogs the browser shows at start-up and on leaving: the rating prompt, the server's
 * message and the update prompt. setUp runs the splash once and keeps the browser intent it
 * yields; each openBrowser resets the dialog record, closes any earlier activity and starts a new
 * one, so every launch makes a new start-up check. synced writes the rating interval, an optional
 * message and the version info into the shared AppState, dialog() returns the latest dialog only
 * while it shows, and started() reads the next started activity as its data URI or else its class
 * name.
 */
package com.evdetra.browser.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.cleaner.ExitAnimationActivity;
import com.evdetra.browser.home.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The prompts at start-up and on exit. The splash's sync stores the server's data; a test that needs
 * other data sets the state as a sync of that data would.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * Store link prefix; tests append the package or channel whose store page they expect.
     */
    private static final String STORE = "market://details?id=";

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Intent browser;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        browser = Launch.splash();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
        server.stop();
    }

    private void openBrowser() throws Exception {
        // Resetting first keeps a dialog from an earlier launch from being read as this launch's.
        ShadowDialog.reset();
        if (controller != null) {
            controller.close();
        }
        controller = Launch.browser(browser);
        activity = controller.get();
    }

    /** The state after a sync whose data has these values. */
    private static void synced(int ratingInterval, String message, String packageName, int version) throws Exception {
        AppState state = BrowserApp.getAppState();
        state.setRatingInterval(ratingInterval);
        if (message != null) {
            // With a null message the promo config already stored is left as it was.
            state.setPromoConfig(PromoConfig.fromJson(new JSONObject(message)));
        }
        // packageName is compared with the app's channel and version with its version code to
        // decide on an update.
        state.setVersionInfo(VersionInfo.fromJson(new JSONObject().put("package_name", packageName).put("version", version)));
        state.save();
    }

    private static String message(boolean visible, int interval, String packageName) {
        // visibility, interval and package vary per test; the title carries HTML bold tags and the
        // icon is empty, which the tests expect as plain text and a hidden icon.
        return "{\"visibility\":" + visible + ",\"title\":\"<b>Read more</b>\",\"body\":\"Browse the free encyclopedia.\","
                + "\"icon\":\"\",\"url\":\"https://www.wikipedia.org/\",\"interval\":" + interval
                + ",\"cancelable\":true,\"package\":\"" + packageName + "\",\"version\":0}";
    }

    private static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none; every dialog read here is taken to be a
        // MaterialDialog.
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    private void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        // Idling the main looper runs what the button posted, such as the start of an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started activity off the queue, so a second call returns null
        // unless something else started.
        return intent == null ? null : intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Back twice on the start page: the first press warns, the second leaves; then the warning wears off. */
    private void pressBackTwice() {
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** O5: on the rating's turn (each launch with rating_interval 1) the prompt shows; Rate opens the store and it never asks again. */
    @Test
    public void ratePromptAtStartUpOpensTheStoreOnce() throws Exception {
        // The same channel and version code as the app, so no update prompt comes before the
        // rating.
        synced(1, null, AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();

        MaterialDialog rating = dialog();
        assertEquals("Rating", title(rating));
        click(rating, DialogAction.POSITIVE);
        assertEquals(STORE + AppConstants.PACKAGE_NAME, started());

        // After Rate a new launch shows nothing, though the interval is still 1.
        openBrowser();
        assertNull(dialog());
    }

    /** O6: on the message's turn the server's message shows, its title and body from HTML; OK opens its link. */
    @Test
    public void promoMessageOnItsTurnOpensItsLink() throws Exception {
        // Message interval 1 makes this first check its turn, while rating interval 5 does not
        // come up.
        synced(5, message(true, 1, ""), AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();

        MaterialDialog promo = dialog();
        View custom = promo.getCustomView();
        assertEquals("Read more", ((TextView) custom.findViewById(R.id.title)).getText().toString());
        assertEquals("Browse the free encyclopedia.", ((TextView) custom.findViewById(R.id.body)).getText().toString());
        // The empty icon string leaves the icon view gone.
        assertEquals(View.GONE, custom.findViewById(R.id.icon).getVisibility());
        assertTrue(shadowOf(promo).isCancelable());
        click(promo, DialogAction.POSITIVE);
        assertEquals("https://www.wikipedia.org/", started());
    }

    /** O7: a newer version on the server asks to update, without a way out; OK opens the store. */
    @Test
    public void newerVersionOnTheServerForcesAnUpdate() throws Exception {
        // A version code one above the app's wins over the message and the rating, which would
        // both be due.
        synced(1, message(true, 1, ""), AppConstants.CHANNEL, AppConstants.VERSION_CODE + 1);
        openBrowser();

        MaterialDialog update = dialog();
        assertEquals("Update app", title(update));
        assertFalse(shadowOf(update).isCancelable());
        click(update, DialogAction.POSITIVE);
        // The store link names the channel, not the app's package name.
        assertEquals(STORE + AppConstants.CHANNEL, started());
    }

    /** Only another channel or a newer version asks to update (the store page is the channel's); the same version does not. */
    @Test
    public void updateOnlyForAnotherChannelOrANewerVersion() throws Exception {
        // A rating interval of 1000 keeps the rating away; only the channel differs from the
        // app's.
        synced(1000, null, "com.example.moved", AppConstants.VERSION_CODE);
        openBrowser();
        MaterialDialog update = dialog();
        assertEquals("Update app", title(update));
        click(update, DialogAction.POSITIVE);
        assertEquals(STORE + "com.example.moved", started());

        synced(1000, null, AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        assertNull(dialog());
    }

    /** The message on its own turn, else the rating on its own: with both every 2nd check, they alternate with a quiet check. */
    @Test
    public void messageOnItsTurnElseRatingOnItsOwn() throws Exception {
        synced(2, message(true, 2, ""), AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        // The launch's own check gives the first character; six more checks by hand follow, each
        // adding - for none, M for the message (the only dialog with a custom view) or the title's
        // first letter, R for Rating.
        StringBuilder shown = new StringBuilder(dialog() == null ? "-" : "?");
        for (int i = 0; i < 6; i++) {
            ShadowDialog.reset();
            new RatePrompt(activity).showStartupDialog();
            MaterialDialog dialog = dialog();
            shown.append(dialog == null ? "-" : dialog.getCustomView() != null ? "M" : title(dialog).substring(0, 1));
        }
        // The message shows on checks 2, 4 and 6; the rating counts only the checks the message
        // left free (1, 3, 5, 7) and shows on every second of those, checks 3 and 7.
        assertEquals("-MRM-MR", shown.toString());
    }

    /** A message naming an app shows only while that app is missing, and OK gets the app from the store. */
    @Test
    public void messageNamingAnAppShowsOnlyWhileItIsMissing() throws Exception {
        // The message names this app's own package, which is installed, so the rating shows
        // instead.
        synced(1, message(true, 1, AppConstants.PACKAGE_NAME), AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        assertEquals("Rating", title(dialog()));

        // Another package is missing, so its message shows and OK leads to that package's store
        // page.
        synced(1000, message(true, 1, "org.example.app"), AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        click(dialog(), DialogAction.POSITIVE);
        assertEquals(STORE + "org.example.app", started());
    }

    /** Intervals of 0 show neither the message nor the rating; a message that stops before its title shows with empty texts. */
    @Test
    public void zeroIntervalsAndMessageWithoutTexts() throws Exception {
        // Both intervals at 0, with the message also hidden, give a start with no dialog.
        synced(0, message(false, 0, ""), AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        assertNull(dialog());

        synced(1000, "{\"visibility\":true}", AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        View custom = dialog().getCustomView();
        assertEquals("", ((TextView) custom.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) custom.findViewById(R.id.body)).getText().toString());
    }

    /** O8: on the rating's turn, leaving asks first; Later goes on to the exit animation. */
    @Test
    public void exitAsksForRatingFirst() throws Exception {
        synced(2, null, AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        // With interval 2 the start-up check is not the rating's turn, but the exit check is.
        assertNull(dialog());

        pressBackTwice();
        MaterialDialog rating = dialog();
        assertEquals("Rating", title(rating));
        // Nothing starts while the exit's rating prompt waits for an answer.
        assertNull(started());
        click(rating, DialogAction.NEGATIVE);
        assertEquals(ExitAnimationActivity.class.getName(), started());
    }

    /** Rate on the exit prompt opens the store and stays; once rated, leaving goes straight to the exit animation. */
    @Test
    public void rateOnExitStaysAndIsNotAskedAgain() throws Exception {
        synced(1, null, AppConstants.CHANNEL, AppConstants.VERSION_CODE);
        openBrowser();
        // Interval 1 shows the rating at launch too; Later dismisses it before the exit test.
        click(dialog(), DialogAction.NEGATIVE);

        pressBackTwice();
        click(dialog(), DialogAction.POSITIVE);
        assertEquals(STORE + AppConstants.PACKAGE_NAME, started());
        // Only the store was started; the exit animation was not.
        assertNull(started());
        assertFalse(activity.isFinishing());

        // Clearing the record keeps the earlier exit prompt from being read as a new one.
        ShadowDialog.reset();
        pressBackTwice();
        assertNull(dialog());
        assertEquals(ExitAnimationActivity.class.getName(), started());
    }
}
