/*
 * Loads saved bookmarks into memory, keyed by address, without blocking the caller. The
 * constructor reads the untitled label and hands a BookmarkLoader to a single-thread executor; the
 * loader reads the data file from the app's files directory, builds the map and then publishes it
 * to the bookmarks field. Until the load finishes, bookmarks is null. The loader holds the store's
 * monitor for the whole read. finalize stops the executor.
 */
package com.evdetra.browser.bookmarks;

import android.content.Context;

import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书签库
 */
public class BookmarkStore {

    private static final String TAG = BookmarkStore.class.getSimpleName();

    private String defaultFolder = "";

    /**
     * bookmarks
     */
    private Map<String, Bookmark2> bookmarks;

    /**
     * 文件目录
     */
    private File filesDir;

    /**
     * 未命名
     */
    private final String untitledTitle;

    /**
     * 线程池
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 书签库
     *
     * @param app
     */
    public BookmarkStore(Context app) {
        untitledTitle = app.getString(R.string.untitled);

        // Returns at once; the file is read later on the executor's one thread, so the store can
        // exist with bookmarks still null.
        executor.execute(new BookmarkLoader(app));
    }

    /**
     * 	析构
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // shutdownNow interrupts a load still running and drops it if it has not started yet.
        executor.shutdownNow();

        super.finalize();
    }

    /**
     * 	书签加载器
     */
    private class BookmarkLoader implements Runnable {

        /** 上下文 */
        private final Context context;

        BookmarkLoader(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The store's monitor is held from the first file access until the finished map is
            // assigned, so filesDir and bookmarks are set together under one lock.
            synchronized (BookmarkStore.this) {
                filesDir = context.getFilesDir();

                Map<String, Bookmark2> map = new HashMap<>();

                File file = new File(filesDir, "bookmarks.dat");

                FileInputStream fis = null;

                BufferedReader reader = null;

                try {
                    // A missing file, or a directory of that name, skips reading and leaves an
                    // empty map.
                    if (file.exists() && file.isFile()) {
                        fis = new FileInputStream(file);

                        reader = new BufferedReader(new InputStreamReader(fis));

                        String line = null;

                        // Each line must be one JSON object with title, url, folder and order; a
                        // line that does not parse or lacks one of these keys throws JSONException
                        // and is skipped alone.
                        while ((line = reader.readLine()) != null) {
                            try {
                                JSONObject bookmark = new JSONObject(line);

                                Bookmark2 book = new Bookmark2();

                                book.setTitle(bookmark.getString("title"));

                                String url = bookmark.getString("url");

                                book.setUrl(url);

                                book.setFolder(bookmark.getString("folder"));

                                book.setOrder(bookmark.getInt("order"));

                                // Every loaded bookmark gets the same default icon; icons are not
                                // read from the file.
                                book.setIconRes(R.drawable.bookmark_default_icon);

                                // Keyed by url, so when two lines share an address the later line
                                // replaces the earlier one.
                                map.put(url, book);

                            } catch (JSONException e) {
                            }
                        }
                    }

                } catch (IOException e) {

                } finally {
                    // Runs in finally, so the streams are closed whether reading ends at end of
                    // file or by an IOException.
                    BrowserQuery.close(reader);

                    BrowserQuery.close(fis);
                }

                // An IOException partway through still publishes the entries read up to that
                // point.
                bookmarks = map;
            }
        }
    }

}
