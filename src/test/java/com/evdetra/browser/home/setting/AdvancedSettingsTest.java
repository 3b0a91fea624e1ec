/*
 * Exercises the Advanced settings screen under Robolectric and the browser code that reads its
 * values. advanced() reaches the screen as a user does, through the Settings screen's setting_pro
 * row and the intent that tap starts. value and checked read a row, and pick opens a row's list
 * dialog, taps an entry and checks that the dialog closed. Tests assert what the screen shows and
 * what screen.settings stores. Some then check the effect on open and new tabs' WebView settings,
 * on a download started from a page, or on the restore-defaults flow.
 */
package com.evdetra.browser.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.setting.ui.KCheckBox;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.service.DownloadService;
import com.evdetra.browser.sugar_model.DownloadData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The Advanced settings screen (N6, N11-N16) and the parts that read its settings. N10 is in home/SearchEngineTest (D7). */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /**
     * Started in setUp and stopped in tearDown; the tab and download tests load pages and files
     * from it.
     */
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

    /** Settings, then its Advanced row, as the user goes there. */
    private static SettingAdvancedActivity advanced() {
        // The Advanced screen is never built directly; its intent is the one Settings starts when
        // setting_pro is tapped.
        SettingActivity settings = BrowserMenu.open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.setting_pro).performClick();
        return BrowserMenu.open(SettingAdvancedActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static String value(SettingAdvancedActivity screen, int row) {
        // Every list row keeps its current value in a child TextView with id value.
        return ((TextView) screen.findViewById(row).findViewById(R.id.value)).getText().toString();
    }

    private static boolean checked(SettingAdvancedActivity screen, int row) {
        // Switch rows are KCheckBox views, read by the row's own id.
        return ((KCheckBox) screen.findViewById(row)).isChecked();
    }

    /** Opens the row's list dialog and taps the entry at position. */
    private static void pick(SettingAdvancedActivity screen, int row, int position) throws Exception {
        screen.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // Waits until the dialog has laid out position + 1 rows; for example, position 1 needs 2
        // children.
        Idle.until(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // A picked entry must close the dialog, so every pick also checks that.
        assertFalse(dialog.isShowing());
    }

    /** N6: the Advanced row opens the screen, each row showing its stored value. */
    @Test
    public void advancedScreenShowsStoredValues() throws Exception {
        SettingAdvancedActivity screen = advanced();

        assertEquals("Advanced settings", ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
        // The engine row is compared with the stored engine name rather than a fixed label.
        assertEquals(screen.settings.getSearchEngine(), value(screen, R.id.se_select));
        // Defaults: 100% text, Flash off, pictures shown, preload off, Wi-Fi-only downloads off.
        assertEquals("100%", value(screen, R.id.text_size_select));
        assertEquals("Off", value(screen, R.id.flash_select));
        assertTrue(checked(screen, R.id.pic_shown_switch));
        assertFalse(checked(screen, R.id.preload_websites_switch));
        assertFalse(checked(screen, R.id.wifi_download_switch));
    }

    /** N12: a picked Flash mode is kept and shown. */
    @Test
    public void flashModePickIsKept() throws Exception {
        SettingAdvancedActivity screen = advanced();
        pick(screen, R.id.flash_select, 1);
        // Entry 1 is stored as flash mode 1 and labelled On demand.
        assertEquals(1, screen.settings.getFlashMode());
        assertEquals("On demand", value(screen, R.id.flash_select));
    }

    /** N11, N13: a picked text size and Show pictures off are kept, shown, and taken by the open tab when the browser comes back, and by the next tab. */
    @Test
    public void textSizeAndPicturesReachOpenAndNewTabs() throws Exception {
        // A controller is used so the test can pause and resume the browser around the settings
        // change.
        ActivityController<MainActivity> controller = BrowserMenu.controller(MainActivity.class, Launch.browserIntent(null));
        MainActivity browser = controller.get();
        Idle.until(() -> browser.getTabManager().getCurrentTab() != null);
        // Settings of the tab that is already open; after resume they must be updated in place.
        WebSettings open = browser.getTabManager().getCurrentTab().getWebView().getSettings();
        // Paused so the resume below plays the browser coming back from Settings.
        controller.pause();
        SettingAdvancedActivity screen = advanced();
        // Entry 0 of the text size list is 50%, shown after the pick.
        pick(screen, R.id.text_size_select, 0);
        // Switching Show pictures off is stored as image blocking on, the opposite sense.
        screen.findViewById(R.id.pic_shown_switch).performClick();
        assertEquals("50%", value(screen, R.id.text_size_select));
        assertFalse(checked(screen, R.id.pic_shown_switch));
        assertTrue(screen.settings.isImageBlocked());
        screen.finish();
        // Only on resume does the open tab take the new zoom and image blocking.
        controller.resume();
        assertEquals(50, open.getTextZoom());
        assertTrue(open.getBlockNetworkImage());

        // A tab opened after the change starts with the same values.
        browser.openNewTab(server.getUrl() + "page", true);
        WebSettings web = browser.getTabManager().getCurrentTab().getWebView().getSettings();
        assertEquals(50, web.getTextZoom());
        assertTrue(web.getBlockNetworkImage());
    }

    /** N14: the Preload websites switch is kept. */
    @Test
    public void preloadSwitchIsKept() throws Exception {
        SettingAdvancedActivity screen = advanced();
        screen.findViewById(R.id.preload_websites_switch).performClick();
        assertTrue(screen.settings.isPreloadEnabled());
        assertTrue(checked(screen, R.id.preload_websites_switch));
    }

    /** N15: with Wi-Fi-only on and a mobile network, a download from a page waits instead of starting. */
    @Test
    public void wifiOnlyHoldsDownloadOnMobile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected mobile network, so the Wi-Fi-only rule applies when the download
        // service runs.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The page tab is started before the setting changes; the download comes from that tab.
        MainActivity browser = BrowserMenu.start(server.getUrl() + "files");
        SettingAdvancedActivity screen = advanced();
        screen.findViewById(R.id.wifi_download_switch).performClick();
        assertTrue(screen.settings.isWifiOnlyDownload());
        screen.finish();

        String file = server.getUrl() + "assets/icons/default.png";
        // Calls the WebView's download listener directly, as a link would, for a PNG from the
        // backend with length 0.
        shadowOf(browser.getTabManager().getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(file, "agent", null, "image/png", 0);
        // Confirming in the download dialog records a service start instead of running it, so the
        // intent is fetched and the service is built and started by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDownload).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand runs with flags 0 and start id 1, which is when the service checks the
        // network.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        assertEquals("Downloads are set to Wi-Fi only", ShadowToast.getTextOfLatestToast());
        // The first stored download record must have status 4, the status it is held in.
        assertEquals(4, DownloadData.listAll(DownloadData.class).get(0).getStatus());
    }

    /** N16: Restore defaults asks first; Cancel keeps the settings, Confirm resets them and the rows. */
    @Test
    public void restoreDefaultsResetsRows() throws Exception {
        // Values are stored before the screen opens, so its rows are filled from them.
        AppSettings stored = new AppSettings(RuntimeEnvironment.getApplication());
        // Text size index 4 shows as 200%; the default index 2 shows as 100%.
        stored.setTextSizeIndex(4);
        stored.setFlashMode(2);
        stored.setImageBlocked(true);
        stored.setWifiOnlyDownload(true);
        SettingAdvancedActivity screen = advanced();

        screen.findViewById(R.id.restore_setting).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restore all settings back to default?", dialog.getContentView().getText().toString());
        // Cancel leaves every setting as stored, so the row still shows 200%.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("200%", value(screen, R.id.text_size_select));

        screen.findViewById(R.id.restore_setting).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();

        // After Confirm, both the stored index and the shown rows are back at their defaults.
        assertEquals(2, screen.settings.getTextSizeIndex());
        assertEquals("100%", value(screen, R.id.text_size_select));
        assertEquals("Off", value(screen, R.id.flash_select));
        assertTrue(checked(screen, R.id.pic_shown_switch));
        assertFalse(checked(screen, R.id.wifi_download_switch));
    }
}
