/*
 * Writes a minimal home page file on a background thread, then hands its address to a listener on
 * the main thread. load() starts the task on the app's shared executor; doInBackground writes the
 * file and stores the address; onPostExecute passes it to the listener if it still exists. The
 * page title is read from resources in the constructor.
 */
package com.evdetra.browser.error;

import android.app.Application;
import android.os.AsyncTask;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.app.controller.FindActionListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 *  异步加载默认页面
 */
public class HomepageLoader extends AsyncTask<Void, Void, Void> {

    /** 主页文件地址 */
    private String homepageUrl;

    /** title */
    private final String title;

    /** context */
    private final Application context;

    /** 	查阅监听器 */
    private final WeakReference<FindActionListener> listener;

    public HomepageLoader(FindActionListener listener, Application context) {
        // Injection runs first; the title and context are set afterwards.
        BrowserApp.getAppComponent().inject(this);

        title = context.getString(R.string.home);

        this.context = context;

        // Kept weakly so a pending task does not keep the listener in memory.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Stored in a field so onPostExecute, which runs after this method, can read it.
        homepageUrl = writeHomepageFile();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        FindActionListener listener = this.listener.get();

        // If the listener has been collected, the result is dropped and no page loads.
        if (listener != null) listener.loadHomepage(homepageUrl);
    }

    private String writeHomepageFile() {
        // The page holds only the title; the body is empty.
        String pageHTML = "<!DOCTYPE html>" + "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" + "<title>" + title + "</title>" + "</head>" + "<body>" + "</body>" + "</html>";

        File homepage = new File(context.getFilesDir(), "homepage.html");

        FileWriter fileWrite = null;

        try {
            // false opens the file to overwrite it, so each run replaces the previous page.
            fileWrite = new FileWriter(homepage, false);

            fileWrite.write(pageHTML);

        } catch (IOException exception) {
            // On a write error the exception is printed and the address is still returned.
            exception.printStackTrace();

        } finally {
            BrowserQuery.close(fileWrite);
        }

        return "file://" + homepage;
    }

    /**
     * 加载
     */
    public void load() {
        // Uses the app's executor instead of AsyncTask's default one.
        executeOnExecutor(BrowserApp.getTaskExecutor());
    }
}
