/*
 * Drives downloads end to end. Either the page's download listener or BrowserQuery.startDownload
 * starts one. The Downloads helper serves the bytes on a local port and hands queued service
 * commands to DownloadService, and the DownloadData records are polled for their status. setUp
 * points AppSettings at a "chosen" folder in the app's files directory, so every file lands there
 * and can be read back. tearDown closes menus before closing Downloads and stopping the backend.
 */
package com.evdetra.browser.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.sugar_model.DownloadData;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private BackendServer server;
    private Downloads downloads;
    private File folder;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        downloads = new Downloads();
        Application app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "chosen");
        // Every download in these tests resolves its target folder from this setting, which the
        // sheet also shows.
        new AppSettings(app).setDownloadPath(folder.getPath());
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        downloads.close();
        server.stop();
    }

    /**
     * K9, K10 (and B18): a file the page offers is confirmed on the sheet under the name the
     * server gives, the ripple plays over the browser, and the service fetches it into the chosen
     * folder under that name as a completed record.
     */
    @Test
    public void fileOfferedByPageLandsInChosenFolder() throws Exception {
        byte[] body = new byte[300_000];
        // Seed 1 gives the same 300,000 bytes on each run; 300000 / 1024 = 292.97 KB, which the
        // record shows as 293.0KB below.
        new Random(1).nextBytes(body);
        // The helper looks up only the raw path, so the ?id=7 query still reaches /dl.
        String url = downloads.serve("dl", body) + "?id=7";
        MainActivity home = BrowserMenu.start(server.getUrl() + "page.html");

        WebView webView = home.getValidTab().getWebView();
        // The sheet names the file from the Content-Disposition filename, not from the URL's last
        // segment dl.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"report.pdf\"", "application/pdf", body.length);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("report.pdf", ((TextView) sheet.findViewById(R.id.textName)).getText().toString());
        assertEquals(folder.getPath(), ((TextView) sheet.findViewById(R.id.textFolder)).getText().toString());
        sheet.findViewById(R.id.buttonDownload).performClick();
        View ripple = home.findViewById(R.id.layoutDownloadRipple);
        assertEquals(View.VISIBLE, ripple.getVisibility());

        // The record exists as soon as the button is clicked, before any command has reached the
        // service.
        assertEquals(1, DownloadData.count(DownloadData.class));
        // Status 6 is the completed state; waitFor is also what delivers the started-service
        // commands, so the transfer only runs from here.
        DownloadData done = downloads.waitFor(Downloads.last(), 6);
        File file = new File(folder, "report.pdf");
        assertEquals(file.getPath(), done.getPath());
        assertEquals("report.pdf", done.getName());
        assertEquals(100, done.getProgress());
        assertEquals("293.0KB/293.0KB", done.getDownloadPerSize());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The ripple hides on its own after a delay; 7000 ms of idle looper time covers it.
        Idle.forMillis(7000);
        assertEquals(View.GONE, ripple.getVisibility());

        // a name with a bare "%" is offered as it is
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"50% off.pdf\"", "application/pdf", body.length);
        assertEquals("50% off.pdf", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textName)).getText().toString());
    }

    /**
     * A second download of a name already in the folder is kept beside it as "name (1).ext"; a
     * name with a "%" in it downloads under that name.
     */
    @Test
    public void fileNamesAreNumberedAndKeptAsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = downloads.serve("notes.txt", "first".getBytes("UTF-8"));
        BrowserQuery.startDownload(app, new AppSettings(app), url, "", "notes.txt");
        // The first copy must complete before the second starts, so that the second sees notes.txt
        // already in the folder.
        downloads.waitFor(Downloads.last(), 6);
        // Serving the same path again replaces the body, so the same URL now returns "second".
        downloads.serve("notes.txt", "second".getBytes("UTF-8"));
        BrowserQuery.startDownload(app, new AppSettings(app), url, "", "notes.txt");

        DownloadData second = downloads.waitFor(Downloads.last(), 6);
        assertEquals("notes (1).txt", second.getName());
        assertEquals("second", new String(Files.readAllBytes(new File(folder, "notes (1).txt").toPath()), "UTF-8"));
        assertEquals("first", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath()), "UTF-8"));

        // The URL keeps the encoded path that the helper stores as its key, while startDownload
        // gets the decoded name "50% off.txt", which the record and the file keep.
        BrowserQuery.startDownload(app, new AppSettings(app), downloads.serve("50%25%20off.txt", new byte[4]), "", "50% off.txt");
        DownloadData sale = downloads.waitFor(Downloads.last(), 6);
        assertEquals("50% off.txt", sale.getName());
        assertEquals(4, new File(folder, "50% off.txt").length());
    }

    /** A file the server does not have ends in Download Error; Wi-Fi only off Wi-Fi waits paused. */
    @Test
    public void missingFileFailsAndWifiOnlyWaitsPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(app);
        // A null body removes the path, so the helper answers 404; status 5 is the error state.
        BrowserQuery.startDownload(app, settings, downloads.serve("gone.zip", null), "", "gone.zip");
        downloads.waitFor(Downloads.last(), 5);

        settings.setWifiOnlyDownload(true);
        BrowserQuery.startDownload(app, settings, downloads.serve("movie.mp4", new byte[10]), "", "movie.mp4");
        // Status 4 is paused: with Wi-Fi only on, the record waits, a toast explains why and no
        // file is written.
        downloads.waitFor(Downloads.last(), 4);
        assertEquals("Downloads are set to Wi-Fi only", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "movie.mp4").exists());
    }

    /** At start-up the rows a killed process left Downloading show as paused, others stay. */
    @Test
    public void rowsLeftDownloadingArePausedAtStartUp() {
        DownloadData[] rows = new DownloadData[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = new DownloadData("f" + i, "/sdcard/f" + i, "http://127.0.0.1/f");
            // Statuses 3 to 6 in order; init turns only 3, Downloading, into 4, paused, and leaves
            // the rest as stored.
            rows[i].setStatus(3 + i);
            rows[i].save();
        }
        DownloadData.init();

        int[] after = new int[4];
        for (int i = 0; i < 4; i++) {
            after[i] = DownloadData.findById(DownloadData.class, rows[i].getId()).getStatus();
        }
        assertArrayEquals(new int[]{4, 4, 5, 6}, after);
    }
}
