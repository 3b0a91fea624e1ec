/*
 * Download screen checks against records the way the download service leaves them and files in a
 * chosen folder that setUp sets as the download path. The Downloads helper serves file bodies by
 * name, can hold and deliver a transfer, and waits until a record reaches a given status; it is
 * closed in tearDown together with the screens and backend. The tests cover both lists with their
 * counts and one-second refresh, the row buttons and menus, content URIs handed to other apps,
 * edit mode selection and deletion, the details screen, and choosing the download folder from
 * settings.
 */
package com.evdetra.browser.home.download;

import static com.evdetra.browser.BrowserMenu.confirm;
import static com.evdetra.browser.BrowserMenu.pick;
import static com.evdetra.browser.BrowserMenu.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.setting.SettingActivity;
import com.evdetra.browser.home.setting.SettingStorageActivity;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.service.Downloads;
import com.evdetra.browser.sugar_model.DownloadData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    private BackendServer server;
    private Downloads downloads;
    private File folder;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        downloads = new Downloads();
        app = RuntimeEnvironment.getApplication();
        // A folder inside app storage stands in as the user's choice, so every record's file lands
        // where the screens look.
        folder = new File(app.getFilesDir(), "chosen");
        folder.mkdirs();
        new AppSettings(app).setDownloadPath(folder.getPath());
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        downloads.close();
        server.stop();
    }

    /** A record as the service leaves it, with its file (of content, when given) in the folder. */
    private DownloadData record(String name, int status, int progress, String sizes, byte[] content) throws Exception {
        File file = new File(folder, name);
        if (content != null) {
            Files.write(file.toPath(), content);
        }
        // The record's address is whatever downloads.serve hands out for this name and body.
        DownloadData data = new DownloadData(name, file.getPath(), downloads.serve(name, content));
        data.setStatus(status);
        data.setProgress(progress);
        data.setDownloadPerSize(sizes);
        // The fixed speed shows in running rows as "12.5KB/s" after the size text.
        data.setSpeed(12.5);
        data.save();
        // The pause keeps creation moments distinct. The lists show newest first, which the row
        // indexes in these tests depend on.
        Thread.sleep(2);
        return data;
    }

    private DownloadActivity openDownloads() throws Exception {
        MainActivity home = BrowserMenu.start(null);
        return BrowserMenu.open(DownloadActivity.class, BrowserMenu.tap(home, R.id.buttonDownloads));
    }

    private static RecyclerView list(DownloadActivity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Name and size of the file another app finds at a content: address the app hands out. */
    private String read(Uri uri) {
        // try-with-resources closes the cursor. The query answers the two OpenableColumns another
        // app would read.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** K1: running and failed downloads above, completed below, with counts, refreshed every second. */
    @Test
    public void listsDownloadingAndCompletedAndFollowsTheRecords() throws Exception {
        DownloadData running = record("movie.mp4", 3, 40, "4.0KB/10.0KB", null);
        record("song.mp3", 5, 0, "", null);
        record("book.pdf", 6, 100, "10.0KB/10.0KB", new byte[10]);
        DownloadActivity screen = openDownloads();

        // Statuses 3 and 5 both count in the upper list, giving 2, and status 6 in the lower list,
        // giving 1.
        assertEquals("2", text(screen, R.id.textDownloadingCount));
        assertEquals("1", text(screen, R.id.textCompletedCount));
        // song.mp3 is newer than movie.mp4, so it takes row 0.
        View failed = row(list(screen, R.id.recyclerViewDownloading), 0);
        assertEquals("song.mp3", text(failed, R.id.textName));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.textFailed).getVisibility());
        View movie = row(list(screen, R.id.recyclerViewDownloading), 1);
        // The size text and speed are joined by three spaces.
        assertEquals("4.0KB/10.0KB   12.5KB/s", text(movie, R.id.textUrl));
        assertEquals("10.0KB/10.0KB", text(row(list(screen, R.id.recyclerViewCompleted), 0), R.id.textInfo));

        running.setStatus(6);
        running.save();
        // Within one refresh period the screen rereads the records, so the counts become 1 and 2.
        Idle.forMillis(1000);
        assertEquals("1", text(screen, R.id.textDownloadingCount));
        assertEquals("2", text(screen, R.id.textCompletedCount));

        // once the screen is closed it reads the records no more
        BrowserMenu.closeAll();
        running.setStatus(3);
        running.save();
        Idle.forMillis(1000);
        // After closing, the status change back is ignored and the completed count stays at 2.
        assertEquals("2", text(screen, R.id.textCompletedCount));
    }

    /** K2: the row button pauses a running download, resumes it to the end, and retries a failed one. */
    @Test
    public void rowButtonPausesResumesAndRetries() throws Exception {
        byte[] body = new byte[200_000];
        // A fixed seed makes the body the same on every run.
        new Random(2).nextBytes(body);
        String url = downloads.serve("video.mp4", body);
        // The transfer is held so it is certain to be mid-download when the control button is
        // pressed.
        downloads.hold();
        BrowserQuery.startDownload(app, new AppSettings(app), url, "", "video.mp4");
        long id = Downloads.last();
        // Status 3 is the one a held transfer reaches, and the row is read in that state.
        downloads.waitFor(id, 3);
        DownloadActivity screen = openDownloads();
        RecyclerView running = list(screen, R.id.recyclerViewDownloading);

        row(running, 0).findViewById(R.id.buttonControl).performClick();
        // Delivering part of the body and releasing the hold lets the pause take effect with data
        // already written.
        downloads.deliver();
        downloads.release();
        assertEquals(4, downloads.waitFor(id, 4).getStatus());
        File file = new File(folder, "video.mp4");
        // The file is shorter than the body, so the pause stopped it partway.
        assertTrue(file.length() < body.length);

        // Waits one refresh so the row's button matches the paused state before the second press.
        Idle.forMillis(1000);
        row(running, 0).findViewById(R.id.buttonControl).performClick();
        downloads.waitFor(id, 6);
        // The resumed file matches the full body byte for byte, so the transfer continued to the
        // end.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // Serving null for later.zip makes this download fail, bringing it to status 5.
        BrowserQuery.startDownload(app, new AppSettings(app), downloads.serve("later.zip", null), "", "later.zip");
        long failed = Downloads.last();
        downloads.waitFor(failed, 5);
        Idle.forMillis(1000);
        // The body is served only now, so the retry triggered below can succeed.
        downloads.serve("later.zip", new byte[100]);
        // The video has moved to the completed list, so row 0 of the upper list is the failed
        // download.
        row(running, 0).findViewById(R.id.buttonControl).performClick();
        assertEquals(100, downloads.waitFor(failed, 6).getProgress());
    }

    /** K3: a running download's menu downloads it again from the start, or deletes it with its file. */
    @Test
    public void downloadingMenuRedownloadsAndDeletes() throws Exception {
        DownloadData paused = record("part.zip", 4, 50, "5B/10B", new byte[10]);
        // The record's address serves the full ten bytes while only the first five are on disk, so
        // a fresh start can be told apart from a resume.
        paused.setUrl(downloads.serve("part.zip", "0123456789".getBytes("UTF-8")));
        Files.write(new File(paused.getPath()).toPath(), "01234".getBytes("UTF-8"));
        paused.save();
        DownloadData stale = record("stale.zip", 4, 50, "5B/10B", new byte[5]);
        DownloadActivity screen = openDownloads();
        RecyclerView running = list(screen, R.id.recyclerViewDownloading);

        // Row 1 is part.zip, the older record, and entry 0 of its menu downloads it again.
        row(running, 1).performLongClick();
        pick(0);
        // Downloading again replaces the record instead of reusing it.
        assertNull(DownloadData.findById(DownloadData.class, paused.getId()));
        DownloadData again = downloads.waitFor(Downloads.last(), 6);
        // The new file holds all ten bytes from the start, not the five kept on disk.
        assertEquals("0123456789", new String(Files.readAllBytes(new File(again.getPath()).toPath()), "UTF-8"));

        Idle.forMillis(1000);
        // After the refresh the new download has moved to the completed list, leaving stale.zip at
        // row 0. Entry 2 deletes it.
        row(running, 0).performLongClick();
        pick(2);
        assertNull(DownloadData.findById(DownloadData.class, stale.getId()));
        assertFalse(new File(stale.getPath()).exists());
    }

    /** K4: a tap on a completed download opens its file in an app for its type. */
    @Test
    public void tapOnCompletedDownloadOpensTheFile() throws Exception {
        record("book.pdf", 6, 100, "4B/4B", "book".getBytes("UTF-8"));
        DownloadActivity screen = openDownloads();

        row(list(screen, R.id.recyclerViewCompleted), 0).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI reports the file's real name and its 4-byte size.
        assertEquals("book.pdf 4", read(view.getData()));
    }

    /** K5: the completed download's menu renames the file, shares it and deletes it. */
    @Test
    public void completedMenuRenamesSharesAndDeletes() throws Exception {
        record("book.pdf", 6, 100, "4B/4B", "book".getBytes("UTF-8"));
        DownloadActivity screen = openDownloads();
        RecyclerView completed = list(screen, R.id.recyclerViewCompleted);

        row(completed, 0).performLongClick();
        pick(0);
        // Entry 0 opens a rename dialog prefilled with the current file name.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("book.pdf", rename.getInputEditText().getText().toString());
        rename.getInputEditText().setText("novel.pdf");
        confirm();
        File renamed = new File(folder, "novel.pdf");
        assertTrue(renamed.exists());
        assertFalse(new File(folder, "book.pdf").exists());
        // The record's path follows the rename on disk.
        assertEquals(renamed.getPath(), DownloadData.first(DownloadData.class).getPath());

        row(completed, 0).findViewById(R.id.buttonControl).performClick();
        pick(3);
        // The share Intent is wrapped in a chooser, and the file travels as a content URI in
        // EXTRA_STREAM.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // After the rename, the shared file shows the new name.
        assertEquals("novel.pdf 4", read((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));

        row(completed, 0).performLongClick();
        pick(4);
        assertFalse(renamed.exists());
        assertEquals(0, DownloadData.count(DownloadData.class));
        assertEquals("0", text(screen, R.id.textCompletedCount));
    }

    /** K5: a rename that fails (the file is gone) leaves the record as it was. */
    @Test
    public void failedRenameKeepsTheRecord() throws Exception {
        // With no content given, no file is written, so the rename below has nothing to move.
        DownloadData gone = record("gone.pdf", 6, 100, "4B/4B", null);
        DownloadActivity screen = openDownloads();

        row(list(screen, R.id.recyclerViewCompleted), 0).performLongClick();
        pick(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("kept.pdf");
        confirm();
        DownloadData after = DownloadData.findById(DownloadData.class, gone.getId());
        assertEquals(gone.getPath(), after.getPath());
        // Both the path and the name are unchanged after the failed rename.
        assertEquals("gone.pdf", after.getName());
    }

    /** K6: while rows are selected a new download does not shift the selection: the chosen record is deleted. */
    @Test
    public void selectionSurvivesANewDownload() throws Exception {
        DownloadData older = record("a.zip", 4, 50, "5B/10B", new byte[5]);
        record("b.zip", 4, 50, "5B/10B", new byte[5]);
        DownloadActivity screen = openDownloads();
        ((ViewGroup) screen.findViewById(R.id.layoutButtonContainer)).getChildAt(0).performClick();
        // In edit mode row 1 is a.zip, the older record, and its box is ticked.
        row(list(screen, R.id.recyclerViewDownloading), 1).findViewById(R.id.checkbox).performClick();

        // After the refresh the new c.zip takes row 0 and pushes a.zip down to row 2.
        record("c.zip", 4, 50, "5B/10B", new byte[5]);
        Idle.forMillis(1000);
        screen.findViewById(R.id.buttonDelete).performClick();
        confirm();
        // The deletion still hits a.zip, so the selection follows the record and not its position.
        assertNull(DownloadData.findById(DownloadData.class, older.getId()));
        assertEquals(2, DownloadData.count(DownloadData.class));
    }

    /** K6: edit mode selects every download and deletes them together after a confirmation. */
    @Test
    public void editModeSelectsAllAndDeletesThem() throws Exception {
        DownloadData paused = record("part.zip", 4, 50, "5B/10B", new byte[5]);
        DownloadData done = record("book.pdf", 6, 100, "10B/10B", new byte[10]);
        DownloadActivity screen = openDownloads();

        ((ViewGroup) screen.findViewById(R.id.layoutButtonContainer)).getChildAt(0).performClick();
        View rowView = row(list(screen, R.id.recyclerViewCompleted), 0);
        assertEquals(View.VISIBLE, rowView.findViewById(R.id.checkbox).getVisibility());
        // The select-all control is found inside layoutDownloadController, because buttonControl
        // is also used in the rows.
        TextView selectAll = (TextView) screen.findViewById(R.id.layoutDownloadController).findViewById(R.id.buttonControl);
        selectAll.performClick();
        assertEquals("Deselect", selectAll.getText().toString());
        screen.findViewById(R.id.buttonDelete).performClick();
        MaterialDialog dialog = confirm();
        assertEquals("Delete selected 2 records?", dialog.getContentView().getText().toString());

        // Both records are removed and their files with them, across both lists.
        assertEquals(0, DownloadData.count(DownloadData.class));
        assertFalse(new File(paused.getPath()).exists());
        assertFalse(new File(done.getPath()).exists());
        // A click here ends edit mode. Rows added afterwards show no checkbox.
        screen.findViewById(R.id.titleDownControlLayout).performClick();
        record("next.pdf", 6, 100, "10B/10B", new byte[10]);
        Idle.forMillis(1000);
        assertEquals(View.GONE, row(list(screen, R.id.recyclerViewCompleted), 0).findViewById(R.id.checkbox).getVisibility());
    }

    /** K7: details show the file's name, address, size, status and folder, and copy the address. */
    @Test
    public void detailsShowTheDownloadAndCopyItsAddress() throws Exception {
        DownloadData book = record("book.pdf", 6, 100, "10.0KB/10.0KB", new byte[10]);
        DownloadActivity screen = openDownloads();

        row(list(screen, R.id.recyclerViewCompleted), 0).performLongClick();
        pick(2);
        DownloadDetailActivity details = BrowserMenu.open(DownloadDetailActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("book.pdf", text(details, R.id.textFileName));
        // The info text holds the size after the slash in the record's size text, a readable
        // status and the folder of the file.
        assertEquals("File Size: 10.0KB\nStatus: COMPLETE\nSaved in: " + folder.getPath(), text(details, R.id.textFileInfo));
        details.findViewById(R.id.buttonCopyFileURL).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(book.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // recreated by the system after the process ended (statics empty), it shows the same download
        Field current = DownloadDetailActivity.class.getDeclaredField("currentDownload");
        current.setAccessible(true);
        current.set(null, null);
        // The new screen has to rebuild its view from the Intent alone, since the static has been
        // cleared.
        DownloadDetailActivity restored = BrowserMenu.open(DownloadDetailActivity.class, details.getIntent());
        assertEquals("book.pdf", text(restored, R.id.textFileName));
    }

    /** K8: Settings, storage, a volume: its folders (no lost+found), one level down, then "use this folder". */
    @Test
    public void storageSettingChoosesTheDownloadFolder() throws Exception {
        MainActivity home = BrowserMenu.start(null);
        SettingActivity settings = BrowserMenu.open(SettingActivity.class, BrowserMenu.tap(home, R.id.buttonSetting));
        settings.findViewById(R.id.setting_sdcard_select).performClick();
        SettingStorageActivity storage = BrowserMenu.open(SettingStorageActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView volumes = (ListView) storage.findViewById(R.id.storage_list);
        String root = android.os.Environment.getExternalStorageDirectory().getPath();
        // The folders are created after the storage screen opens but before a volume is picked, so
        // the chooser lists them when it reads the volume.
        new File(root, "Movies/Trailers").mkdirs();
        new File(root, "lost+found").mkdirs();
        // The row view comes from the adapter itself, because performItemClick needs the view of
        // position 0.
        volumes.performItemClick(volumes.getAdapter().getView(0, null, volumes), 0, 0);

        ChooseSaveDownloadActivity chooser = BrowserMenu.open(ChooseSaveDownloadActivity.class, shadowOf(storage).getNextStartedActivity());
        ListView folders = (ListView) chooser.findViewById(R.id.download_folder_list);
        // Stays -1 if Movies is missing, so the click below would then fail.
        int movies = -1;
        for (int i = 0; i < folders.getCount(); i++) {
            String name = ((ChooseSaveDownloadActivity.FolderItem) folders.getItemAtPosition(i)).getName();
            assertFalse(name.equals("lost+found"));
            movies = name.equals("Movies") ? i : movies;
        }
        // A click on Movies enters it, replacing the list with its subfolders.
        folders.performItemClick(null, movies, movies);
        // Trailers is Movies' only subfolder, so it is now at index 0.
        assertEquals("Trailers", ((ChooseSaveDownloadActivity.FolderItem) folders.getItemAtPosition(0)).getName());
        chooser.findViewById(R.id.btn_check_this_folder).performClick();

        assertTrue(chooser.isFinishing());
        // Accepting saves the folder currently shown, Movies, as the download directory.
        assertEquals(new File(root, "Movies").getPath(), new AppSettings(app).getDownloadDirectory());
    }
}
