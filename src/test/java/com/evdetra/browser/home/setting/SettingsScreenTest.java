/*
 * Exercises the Settings screen and the screens its rows start, under Robolectric with a local
 * backend. tapRow taps a row, idles 200 ms and returns the intent the screen started. A test
 * either checks that intent or hands it to BrowserMenu.open to drive the next screen.
 * answerWebLinks registers a browser for the WEB intent in the package manager, and which package
 * answers decides whether the default-browser row sees this app, the system chooser or another
 * browser as the default. After checkActivities(true), starts with no matching activity fail,
 * which the tests use to reach fallback paths.
 */
package com.evdetra.browser.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity;
import com.evdetra.browser.home.setting.ui.KCheckBox;
import com.evdetra.browser.sugar_model.History;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The Settings screen (N1-N8, N18) and its Feedback and About rows (M2, M3). N9 is in core2/HostFilterTest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * A bare http link; the package manager's answers for it decide which browser handles web
     * links.
     */
    private static final Intent WEB = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));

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

    private static SettingActivity settings() {
        // Opened through BrowserMenu, so tearDown's closeAll also closes it.
        return BrowserMenu.open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /** Taps the row and returns the screen it starts. */
    private static Intent tapRow(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Gives delayed work 200 ms so a start scheduled after the click is recorded; returns null
        // when the tap started nothing.
        Idle.forMillis(200);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textTitle)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Each call reads the newest dialog, so after a dialog changes its content the same helper
        // reports the new text.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Registers a browser that answers web links (packageName "android" is the system chooser). */
    private static void answerWebLinks(String packageName, String label) {
        // Only the package, class name and label are filled in; that is enough for the shadow to
        // answer the WEB intent with it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Browser";
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(WEB, info);
    }

    /** N1: the menu's Settings button opens the Settings list; the switches show the stored state. */
    @Test
    public void settingsOpenFromMenu() throws Exception {
        // Started with no address; the menu's Settings button returns the intent it started.
        MainActivity browser = BrowserMenu.start(null);
        Intent intent = BrowserMenu.tap(browser, R.id.buttonSetting);
        SettingActivity screen = BrowserMenu.open(SettingActivity.class, intent);

        assertEquals("Settings", title(screen));
        // Ad blocking is on by default.
        assertTrue(((KCheckBox) screen.findViewById(R.id.ad_block)).isChecked());
        // the only browser under test is this app, so it is the default
        assertTrue(((KCheckBox) screen.findViewById(R.id.setting_default_browser)).isChecked());
    }

    /** N2: Personal data clears the browsing history after a confirmation. */
    @Test
    public void personalDataClearsHistory() throws Exception {
        // One visited page, so clearing has something to remove.
        History.visitHistoryItem("http://example.com/", "Example");
        SettingUserDataActivity screen = BrowserMenu.open(SettingUserDataActivity.class, tapRow(settings(), R.id.personal_data));

        screen.findViewById(R.id.clear_history).performClick();
        // The first dialog asks; Confirm then replaces its text with the result.
        assertEquals("Clear browsing history?", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        // Every History row is gone, not just the one added above.
        assertEquals(0, History.count(History.class));
        assertEquals("Cleared browsing history", dialog().getContentView().getText().toString());
    }

    /** N4: Download storage lists the volumes; a folder picked on one becomes the download folder. */
    @Test
    public void downloadStoragePicksFolder() throws Exception {
        Intent intent = tapRow(settings(), R.id.setting_sdcard_select);
        // Built with a controller so the screen can be paused and resumed later to reread the
        // stored folder.
        ActivityController<SettingStorageActivity> storage = Robolectric.buildActivity(SettingStorageActivity.class, intent).setup();
        ListView volumes = (ListView) storage.get().findViewById(R.id.storage_list);
        String root = Environment.getExternalStorageDirectory().getPath();
        File movies = new File(root, "Movies");
        // A Movies folder is created on the external volume before the volume is opened, so the
        // chooser lists it.
        movies.mkdirs();

        // Tapping row 0 of the volume list starts the folder chooser.
        volumes.performItemClick(null, 0, 0);
        ChooseSaveDownloadActivity chooser = BrowserMenu.open(ChooseSaveDownloadActivity.class, shadowOf(storage.get()).getNextStartedActivity());
        ListView folders = (ListView) chooser.findViewById(R.id.download_folder_list);
        // The folder is found by name, since other folders may come before Movies.
        for (int i = 0; i < folders.getCount(); i++) {
            if (((ChooseSaveDownloadActivity.FolderItem) folders.getItemAtPosition(i)).getName().equals("Movies")) {
                folders.performItemClick(null, i, i);
            }
        }
        chooser.findViewById(R.id.btn_check_this_folder).performClick();
        // Confirming the folder closes the chooser.
        assertTrue(chooser.isFinishing());

        // Pause and resume play the return from the chooser; the stored path and the shown path
        // are checked afterwards.
        storage.pause().resume();
        assertEquals(movies.getPath(), storage.get().settings.getDownloadDirectory());
        assertEquals(movies.getPath(), ((TextView) storage.get().findViewById(R.id.storage_current_path)).getText().toString());
    }

    /** N5: Default translate language keeps the picked language and closes. */
    @Test
    public void defaultTranslateLanguageIsKept() throws Exception {
        SettingTranslateActivity screen = BrowserMenu.open(SettingTranslateActivity.class, tapRow(settings(), R.id.setting_default_translate_language));
        assertEquals("Default translate language", title(screen));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);

        // The third language row is the one stored as Français.
        list.getChildAt(2).performClick();

        assertEquals("Français", screen.settings.getTranslateLanguage());
        assertTrue(screen.isFinishing());
        // The pick closes the screen and starts nothing else.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** N7: with no default browser, turning the switch on opens the system chooser on a test page. */
    @Test
    public void defaultBrowserSwitchOpensSystemChooser() throws Exception {
        // Only the system chooser answers web links, so no browser is the default and the switch
        // starts off.
        answerWebLinks("android", "Chooser");
        SettingActivity screen = settings();
        assertFalse(((KCheckBox) screen.findViewById(R.id.setting_default_browser)).isChecked());

        // Turning the switch on starts the chooser with the test page's address and the extra
        // checked below.
        Intent chooser = tapRow(screen, R.id.setting_default_browser);

        assertEquals("com.android.internal.app.ResolverActivity", chooser.getComponent().getClassName());
        assertEquals(AppConstants.DEFAULT_BROWSER_URL, chooser.getDataString());
        assertEquals("set_browser_congratulation", chooser.getStringExtra("set_browser_congratulation"));
        // the switch reports twice (row and switch); the flow opens once
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * N7 rules: when another browser is the default, the helper screen names it and opens its app
     * details; when the system chooser cannot be started, the screen says so.
     */
    @Test
    public void defaultBrowserBranches() throws Exception {
        // Another browser answers web links, so tapping the switch opens the helper screen instead
        // of the chooser.
        answerWebLinks("org.other.browser", "Other Browser");
        SettingActivity screen = settings();
        Intent helper = tapRow(screen, R.id.setting_default_browser);
        SettingDefaultBrowserActivity helperScreen = BrowserMenu.open(SettingDefaultBrowserActivity.class, helper);
        assertTrue(((TextView) helperScreen.findViewById(R.id.default_browser_hint)).getText().toString().startsWith("Other Browser is set as the default browser."));
        // The helper's open button leads to the other browser's app details.
        Intent details = tapRow(helperScreen, R.id.default_browser_open);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.other.browser", details.getDataString());

        // The other browser is replaced by the chooser, and unmatched starts are made to fail, so
        // starting the chooser fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(WEB, "org.other.browser");
        answerWebLinks("android", "Chooser");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Idle.forMillis(200);
        // No start is recorded; the failure message appears in a dialog.
        assertNull(tapRow(screen, R.id.setting_default_browser));
        assertEquals("Changes were unsuccessful, please go back and try again.", dialog().getContentView().getText().toString());
    }

    /** N7: back on the screen after the app became the default elsewhere, the switch follows and no flow opens. */
    @Test
    public void defaultSetElsewhereOpensNothingOnReturn() throws Exception {
        answerWebLinks("android", "Chooser");
        ActivityController<SettingActivity> screen = BrowserMenu.controller(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // While paused, the chooser is removed and only this app answers web links, as if it had
        // been made default elsewhere.
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(WEB, "android");
        screen.resume();
        Idle.forMillis(200);

        assertTrue(((KCheckBox) screen.get().findViewById(R.id.setting_default_browser)).isChecked());
        // The switch follows on resume without starting the chooser.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    /** N8: Rate us opens the store listing, or the Play web page when no store app is present. */
    @Test
    public void rateUsOpensStoreOrWebPage() throws Exception {
        SettingActivity screen = settings();
        // Without checkActivities, any start is recorded, so the store intent is returned as first
        // built.
        assertEquals("market://details?id=com.evdetra.browser", tapRow(screen, R.id.setting_rate_us).getDataString());

        // With unmatched starts failing and no store app registered, the row falls back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=com.evdetra.browser", tapRow(screen, R.id.setting_rate_us).getDataString());
    }

    /** M2, M3 from Settings: Feedback mails the typed text with the version; About shows the blurb. */
    @Test
    public void feedbackAndAboutRows() throws Exception {
        SettingActivity screen = settings();
        // The feedback row opens an input dialog; its start intent is not needed.
        tapRow(screen, R.id.setting_feedback);
        dialog().getInputEditText().setText("Nice browser");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The send intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppConstants.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on Leopard Browser", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Body: the version line, a newline, then the typed text.
        assertEquals("Version: " + AppConstants.VERSION_NAME + "\nNice browser", mail.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(screen, R.id.setting_about);
        // About opens a dialog titled with the app's name.
        assertEquals("Leopard Browser", dialog().getTitleView().getText().toString());
    }

    /** N18: tapping a screen's title closes it; in the folder chooser it first goes up a level. */
    @Test
    public void titleTapClosesScreen() throws Exception {
        SettingActivity screen = settings();
        screen.findViewById(R.id.titleLayout).performClick();
        assertTrue(screen.isFinishing());

        // A folder with one subfolder, Music, so the chooser's first row is that folder.
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volume");
        new File(root, "Music").mkdirs();
        ChooseSaveDownloadActivity chooser = BrowserMenu.open(ChooseSaveDownloadActivity.class,
                ChooseSaveDownloadActivity.newIntent(screen, "Internal storage", root.getPath()));
        ((ListView) chooser.findViewById(R.id.download_folder_list)).performItemClick(null, 0, 0);
        // Opening Music sets the title to the folder name.
        assertEquals("Music", title(chooser));
        chooser.findViewById(R.id.titleLayout).performClick();
        // The first title tap goes up to the root, titled with the name given to newIntent, and
        // the chooser stays open.
        assertEquals("Internal storage", title(chooser));
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.titleLayout).performClick();
        // At the root, a title tap closes the chooser.
        assertTrue(chooser.isFinishing());
    }
}
