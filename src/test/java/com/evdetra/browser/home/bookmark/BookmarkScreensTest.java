/*
 * Bookmark screens driven end to end: the menu's add and remove, browsing folders, the create and
 * edit form, the folder picker, deletion, and BookmarkStore's file reader. Records are written
 * straight to the database through the folder and item helpers before the screens are opened. A
 * parent id of 0 marks the top level. Screens are followed through the Intents each one starts:
 * next turns such an Intent into the following activity. The title bar's first button creates a
 * folder on a list screen and saves on the form.
 */
package com.evdetra.browser.home.bookmark;

import static com.evdetra.browser.BrowserMenu.confirm;
import static com.evdetra.browser.BrowserMenu.pick;
import static com.evdetra.browser.BrowserMenu.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.animation.BookmarkAnimationView;
import com.evdetra.browser.bookmarks.Bookmark2;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.sugar_model.Bookmark;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkScreensTest {

    private BackendServer server;
    /**
     * Main screen the bookmark screens were opened from; the tab tests read its current tab.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    /**
     * A null parent stores 0, which puts the folder at the top level.
     */
    private static Bookmark folder(String name, Bookmark parent) throws InterruptedException {
        // The 2 ms pause keeps successive records apart in time, so every record has a distinct
        // creation moment.
        Thread.sleep(2);
        Bookmark folder = new Bookmark(parent == null ? 0 : parent.getId(), name);
        folder.save();
        return folder;
    }

    private static Bookmark item(String name, String url, Bookmark parent) throws InterruptedException {
        Thread.sleep(2);
        // Unlike a folder, an item gets its parent through setParent after construction, with 0
        // again for the top level.
        Bookmark item = new Bookmark(name, url);
        item.setParent(parent == null ? 0 : parent.getId());
        item.save();
        return item;
    }

    /** The Bookmarks screen, opened from the browser's menu. */
    private ActivityController<BookmarkActivity> openBookmarks() throws Exception {
        home = BrowserMenu.start(null);
        // The Bookmarks button's Intent is returned undelivered, so it is started here through a
        // controller the test can pause and resume.
        Intent intent = BrowserMenu.tap(home, R.id.buttonBookmarks);
        return BrowserMenu.controller(BookmarkActivity.class, intent);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Opens whatever activity from last started, cast to the expected type.
        return BrowserMenu.open(type, shadowOf(from).getNextStartedActivity());
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    private static String name(Activity screen, int position) {
        return ((TextView) row(list(screen), position).findViewById(R.id.textName)).getText().toString();
    }

    /** The first button of a screen's title bar (new folder, Save). */
    private static View titleButton(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.layoutButtonContainer)).getChildAt(0);
    }

    /** I1: the menu adds the current page with the fold animation, then offers and does the removal. */
    @Test
    public void menuAddsThenRemovesTheCurrentPage() throws Exception {
        String url = server.getUrl() + "news.html";
        home = BrowserMenu.start(url);

        BrowserMenu.tap(home, R.id.buttonAddBookmark);
        assertTrue(Bookmark.isContained(url));
        // The fold animation runs in a PopupWindow, read as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getContentView() instanceof BookmarkAnimationView);
        // After 2 s the animation has finished and its popup is gone.
        Idle.forMillis(2000);
        assertFalse(popup.isShowing());

        // The menu is reopened so the button label reflects the now saved bookmark.
        home.findViewById(R.id.buttonMenu).performClick();
        Idle.forMillis(400);
        TextView button = (TextView) home.findViewById(R.id.buttonAddBookmark);
        assertEquals("Remove bookmark", button.getText().toString());
        button.performClick();
        Idle.forMillis(400);
        assertFalse(Bookmark.isContained(url));
        assertEquals("Removed bookmark item", ShadowToast.getTextOfLatestToast());
    }

    /** I1: on the start page (no page to add) a tap on Add bookmark made before the menu updates adds nothing. */
    @Test
    public void addBookmarkWithoutAPageDoesNothing() throws Exception {
        home = BrowserMenu.start(null);
        home.findViewById(R.id.buttonMenu).performClick();
        // Only 50 ms pass, so the tap below happens before the menu has refreshed its state.
        Idle.forMillis(50);
        home.findViewById(R.id.buttonAddBookmark).performClick();
        Idle.forMillis(800);
        // With no page loaded, nothing is saved to the database.
        assertEquals(0, Bookmark.count(Bookmark.class));
    }

    /**
     * I2, I3: folders come first, a folder opens its own screen, and a bookmark tapped there opens
     * in a new tab and closes every bookmark screen.
     */
    @Test
    public void browsesIntoAFolderAndOpensABookmarkInANewTab() throws Exception {
        // News is saved before the Work folder, yet Work is listed first, which shows that folders
        // sort ahead of items.
        item("News", server.getUrl() + "news", null);
        Bookmark work = folder("Work", null);
        String docs = server.getUrl() + "docs";
        item("Docs", docs, work);
        BookmarkActivity root = openBookmarks().get();

        assertEquals("Work", name(root, 0));
        // Folder rows carry no address view at all.
        assertNull(row(list(root), 0).findViewById(R.id.textUrl));
        assertEquals("News", name(root, 1));
        row(list(root), 0).performClick();
        BookmarkActivity inWork = next(root, BookmarkActivity.class);
        assertEquals(1, list(inWork).getAdapter().getItemCount());
        assertEquals(docs, ((TextView) row(list(inWork), 0).findViewById(R.id.textUrl)).getText().toString());

        row(list(inWork), 0).performClick();
        // Opening a bookmark closes the whole stack of bookmark screens, the folder's screen and
        // the root alike.
        assertTrue(root.isFinishing() && inWork.isFinishing());
        // The new tab loads asynchronously, so the test waits until its address is the bookmark's.
        Idle.until(() -> docs.equals(home.getTabManager().getCurrentTab().getUrl()));
    }

    /** I4: the new-folder form refuses an empty name and saves a root folder, listed on return; inside a folder it saves there. */
    @Test
    public void newFolderFormCreatesAFolder() throws Exception {
        ActivityController<BookmarkActivity> root = openBookmarks();
        // On the list screen the first title button opens the new-folder form.
        titleButton(root.get()).performClick();
        BookmarkCreateFolderActivity form = next(root.get(), BookmarkCreateFolderActivity.class);

        // Saving with the name still empty must be refused with a toast.
        titleButton(form).performClick();
        assertEquals("Folder name can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editTitle)).setText("Recipes");
        titleButton(form).performClick();
        assertTrue(form.isFinishing());

        // Pausing and resuming the list reloads it, which shows the folder saved while the form
        // was in front.
        root.pause().resume();
        assertEquals("Recipes", name(root.get(), 0));
        Bookmark saved = Bookmark.first(Bookmark.class);
        assertTrue(saved.isFolder());
        // Created from the top level, the folder gets parent 0.
        assertEquals(0, saved.getParentId());

        row(list(root.get()), 0).performClick();
        BookmarkActivity inRecipes = next(root.get(), BookmarkActivity.class);
        titleButton(inRecipes).performClick();
        form = next(inRecipes, BookmarkCreateFolderActivity.class);
        // Opened from inside Recipes, the form shows that folder as the destination.
        assertEquals("Recipes", ((TextView) form.findViewById(R.id.textFolder)).getText().toString());
        ((EditText) form.findViewById(R.id.editTitle)).setText("Cakes");
        titleButton(form).performClick();
        // The parent id is passed as a string for the query's placeholder.
        assertEquals(1, Bookmark.count(Bookmark.class, "name=? and parent=?", new String[] {"Cakes", "" + saved.getId()}));
    }

    /** I5: editing a bookmark shows it, needs an address, and saves the changes in its folder. */
    @Test
    public void editFormChangesABookmarkInItsFolder() throws Exception {
        Bookmark work = folder("Work", null);
        Bookmark docs = item("Docs", server.getUrl() + "docs", work);
        BookmarkActivity root = openBookmarks().get();
        row(list(root), 0).performClick();
        BookmarkActivity inWork = next(root, BookmarkActivity.class);

        row(list(inWork), 0).performLongClick();
        // The entry picked here opens the edit form for the long-pressed bookmark.
        pick(2);
        BookmarkCreateFolderActivity form = next(inWork, BookmarkCreateFolderActivity.class);
        EditText title = (EditText) form.findViewById(R.id.editTitle);
        EditText url = (EditText) form.findViewById(R.id.editUrl);
        assertEquals("Docs", title.getText().toString());
        assertEquals("Work", ((TextView) form.findViewById(R.id.textFolder)).getText().toString());
        // Clearing the address must block the save.
        url.setText("");
        titleButton(form).performClick();
        assertEquals("Url can not be empty", ShadowToast.getTextOfLatestToast());
        title.setText("Manual");
        url.setText(server.getUrl() + "manual");
        titleButton(form).performClick();

        Bookmark saved = Bookmark.findById(Bookmark.class, docs.getId());
        assertEquals("Manual", saved.getName());
        assertEquals(server.getUrl() + "manual", saved.getUrl());
        // The edit keeps the bookmark in the folder it came from.
        assertEquals(work.getId().longValue(), saved.getParentId());
    }

    /**
     * I6: the folder picker leaves out the edited folder and everything inside it, at any depth;
     * a pick moves the folder, and the root entry moves it back to the top.
     */
    @Test
    public void folderPickerMovesAFolderOutsideItself() throws Exception {
        Bookmark a = folder("A", null);
        Bookmark a1 = folder("A1", a);
        // The resulting tree is A, then A1 inside it, then A2 inside A1, with B beside A at the
        // top level.
        folder("A2", a1);
        Bookmark b = folder("B", null);
        BookmarkActivity root = openBookmarks().get();

        row(list(root), 0).performLongClick();
        // The first entry of a folder's long-press menu opens the folder form for editing A.
        pick(0);
        BookmarkCreateFolderActivity form = next(root, BookmarkCreateFolderActivity.class);
        TextView folderText = (TextView) form.findViewById(R.id.textFolder);
        folderText.performClick();
        BookmarkSelectFolderActivity picker = next(form, BookmarkSelectFolderActivity.class);
        // A, A1 and A2 are all left out, so only the top level ("Bookmarks") and B remain.
        assertEquals(2, list(picker).getAdapter().getItemCount());
        assertEquals("Bookmarks", name(picker, 0));
        assertEquals("B", name(picker, 1));
        row(list(picker), 1).performClick();
        // A pick closes the picker and writes the chosen name into the form.
        assertTrue(picker.isFinishing());
        assertEquals("B", folderText.getText().toString());
        titleButton(form).performClick();
        assertEquals(b.getId().longValue(), Bookmark.findById(Bookmark.class, a.getId()).getParentId());
        // Levels are recounted for the moved subtree. A1 now sits under B, then A, so its level is
        // 3 where it used to be 2.
        assertEquals(3, Bookmark.findById(Bookmark.class, a1.getId()).getFolderLevel());

        folderText.performClick();
        picker = next(form, BookmarkSelectFolderActivity.class);
        // Row 0 is the top-level entry. Saving with it moves A back to parent 0.
        row(list(picker), 0).performClick();
        titleButton(form).performClick();
        assertEquals(0, Bookmark.findById(Bookmark.class, a.getId()).getParentId());
    }

    /** I7: deleting a bookmark, and a folder with all it holds, as the dialogs say. */
    @Test
    public void deletesABookmarkAndAFolderWithItsContents() throws Exception {
        Bookmark old = folder("Old", null);
        item("x", server.getUrl() + "x", old);
        // Old holds item x and folder Sub, and Sub holds y. Keep and Gone are at the top level,
        // which gives six records in all.
        item("y", server.getUrl() + "y", folder("Sub", old));
        Bookmark keep = item("Keep", server.getUrl() + "keep", null);
        item("Gone", server.getUrl() + "gone", null);
        BookmarkActivity root = openBookmarks().get();

        // Rows are Old, Keep, Gone, with the folder first, so index 2 is Gone. The row's More
        // button opens the same kind of menu as a long press.
        row(list(root), 2).findViewById(R.id.buttonMore).performClick();
        pick(3);
        // confirm returns the confirmation dialog, whose text is read here, and accepts it.
        assertEquals("Delete bookmark \"Gone\"?", confirm().getContentView().getText().toString());
        // Once confirmed, the deletion shows at once with Old and Keep as the remaining rows.
        assertEquals(2, list(root).getAdapter().getItemCount());

        row(list(root), 0).performLongClick();
        pick(1);
        MaterialDialog dialog = confirm();
        assertEquals("Delete the folder \"Old\" and its bookmarks?", dialog.getContentView().getText().toString());
        // Deleting Old removes Old, x, Sub and y. With Gone already gone, one of the six records
        // is left.
        assertEquals(1, Bookmark.count(Bookmark.class));
        assertEquals(keep.getId(), Bookmark.first(Bookmark.class).getId());
        assertEquals("Keep", name(root, 0));
    }

    /** I8: the bookmark file is read line by line; bad lines are skipped, a repeated address replaces. */
    @SuppressWarnings("unchecked")
    @Test
    public void storeReadsTheBookmarkFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bookmarks.dat");
        // Five lines: a valid entry, a line that is not JSON, an entry with no url, a valid entry,
        // and a second entry for the first address.
        Files.write(file.toPath(), ("{\"title\":\"One\",\"url\":\"http://one.example/\",\"folder\":\"\",\"order\":1}\n"
                + "not json\n"
                + "{\"title\":\"No url\",\"folder\":\"\",\"order\":2}\n"
                + "{\"title\":\"Two\",\"url\":\"http://two.example/\",\"folder\":\"Work\",\"order\":3}\n"
                + "{\"title\":\"One again\",\"url\":\"http://one.example/\",\"folder\":\"\",\"order\":4}\n")
                .getBytes(StandardCharsets.UTF_8));
        // The store reads the file on its own. Its private bookmarks map stays null until that is
        // done, so reflection is used to wait for it.
        BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication());
        Field field = BookmarkStore.class.getDeclaredField("bookmarks");
        field.setAccessible(true);
        Idle.until(() -> field.get(store) != null);

        Map<String, Bookmark2> read = (Map<String, Bookmark2>) field.get(store);
        // The non-JSON line and the url-less line are skipped. The fifth line replaces the first,
        // since entries are keyed by address, which leaves two.
        assertEquals(2, read.size());
        // toString gives the entry's title, so the later "One again" has overwritten "One".
        assertEquals("One again", read.get("http://one.example/").toString());
        assertEquals("Two", read.get("http://two.example/").toString());
        assertFalse(read.containsKey(null));
    }
}
