/*
 * Robolectric checks of the browser menu's remaining buttons, each run against a fresh local
 * backend started in setUp and stopped in tearDown. Most tests start the main screen through
 * BrowserMenu, tap a button, and then inspect either the Intent the tap produced or the latest
 * MaterialDialog. Translation is checked twice. One test follows the full path from the language
 * list back into the browser's WebView. The other checks the TranslateUtil address rules directly.
 */
package com.evdetra.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.cleaner.ExitAnimationActivity;
import com.evdetra.browser.home.setting.SettingTranslateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The sliding menu's other actions: invite, feedback, about, translate, quit (M1-M5). */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    /**
     * Backend for the screens under test; each test gets its own instance from setUp.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Open screens are closed before the backend stops, so no activity outlives the test into
        // the next one.
        BrowserMenu.closeAll();
        server.stop();
    }

    /**
     * Fetched anew on every call because each tap may show a new dialog. The cast fails if the
     * latest dialog is not a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** M1: Invite opens the SMS composer with the store link. */
    @Test
    public void inviteOpensSmsComposer() throws Exception {
        MainActivity browser = BrowserMenu.start(null);
        // tap hands back the Intent the button started, so the SMS request can be inspected
        // without a messaging app.
        Intent sms = BrowserMenu.tap(browser, R.id.buttonInvite);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // contains rather than equals, so the body may have other text before the store sentence.
        assertTrue(sms.getStringExtra("sms_body").contains(
                "Download it from https://play.google.com/store/apps/details?id=" + AppConstants.PACKAGE_NAME + ". Cheers."));
    }

    /** M2: Feedback mails the typed text, headed by the version, through a chooser. */
    @Test
    public void feedbackMailsTypedText() throws Exception {
        MainActivity browser = BrowserMenu.start(null);
        BrowserMenu.tap(browser, R.id.buttonFeedback);
        dialog().getInputEditText().setText("Pages load fast");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        // The send intent is wrapped in a chooser, so the actual mail is unpacked from the
        // chooser's EXTRA_INTENT.
        Intent mail = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppConstants.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is the version line, a newline, then the typed text. For example, with version
        // name 2.0 it would read "Version: 2.0" then "Pages load fast".
        assertEquals("Version: " + AppConstants.VERSION_NAME + "\nPages load fast", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** M3: About shows the browser's blurb. */
    @Test
    public void aboutShowsBlurb() throws Exception {
        MainActivity browser = BrowserMenu.start(null);
        BrowserMenu.tap(browser, R.id.buttonAboutUs);
        assertEquals("Leopard Browser", dialog().getTitleView().getText().toString());
        assertTrue(dialog().getContentView().getText().toString().startsWith("Leopard Browser gives you"));
    }

    /** M4: Translate lists the languages; a pick opens the page translated in the browser. */
    @Test
    public void translateOpensPageTranslated() throws Exception {
        String page = server.getUrl() + "article?id=7";
        MainActivity browser = BrowserMenu.start(page);
        // The tapped button's Intent is turned into a running SettingTranslateActivity, so its
        // list can be clicked.
        SettingTranslateActivity languages = BrowserMenu.open(SettingTranslateActivity.class, BrowserMenu.tap(browser, R.id.buttonTranslate));
        assertEquals("Translate", ((TextView) languages.findViewById(R.id.textTitle)).getText().toString());

        ((RecyclerView) languages.findViewById(R.id.recyclerView)).getChildAt(3).performClick();
        // Robolectric records the Intent the pick starts but does not deliver it. It is handed to
        // the browser by hand through onNewIntent.
        Intent translated = shadowOf(languages).getNextStartedActivity();
        browser.onNewIntent(translated);
        // Gives the browser time to act on the new intent before the WebView's last load is read.
        Idle.forMillis(200);

        String loaded = shadowOf(browser.getTabManager().getCurrentTab().getWebView()).getLastLoadedUrl();
        // Source and target hints are both "auto", and only the target language comes from the
        // pick.
        assertEquals(TranslateUtil.buildTranslateUrl(page, "auto", "auto", "de"), loaded);
    }

    /** M4 rules: translating a translated page keeps the original address and swaps the language. */
    @Test
    public void translateUrlRoundTrip() throws Exception {
        // The space and the two query parameters check that the address survives being packed into
        // the u parameter.
        String page = "https://example.com/a b?x=1&y=2";
        String german = TranslateUtil.translate(page, TranslateUtil.getLanguageCode("Deutsch"));
        assertTrue(german.startsWith("http://translate.googleusercontent.com/translate_c?"));
        assertTrue(german.contains("&tl=de&u="));
        assertEquals(page, Uri.parse(german).getQueryParameter("u"));

        // Translating an already translated address reads its u parameter back, so both calls
        // build from the same page address.
        assertEquals(TranslateUtil.translate(page, "fr"), TranslateUtil.translate(german, "fr"));
        // A null page yields an empty string, not an exception.
        assertEquals("", TranslateUtil.translate(null, "fr"));
    }

    /** M5: Quit asks for a rating, then runs the exit animation. */
    @Test
    public void quitRunsExitAnimation() throws Exception {
        MainActivity browser = BrowserMenu.start(null);
        BrowserMenu.tap(browser, R.id.buttonQuit);
        // The negative button skips the rating and goes straight on to the exit animation.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent exit = shadowOf(browser).getNextStartedActivity();
        assertEquals(ExitAnimationActivity.class.getName(), exit.getComponent().getClassName());
    }
}
