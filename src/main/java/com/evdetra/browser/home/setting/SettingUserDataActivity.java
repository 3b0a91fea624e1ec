/*
 * Four rows share one click handler. It maps the row id to a label, asks for confirmation in a
 * dialog coloured for night mode, and on Clear passes the same id to clearData. clearData picks
 * the matching store: every History record, the WebView cookies, the WebView cache, or the saved
 * form data. A click from any other view is ignored before a dialog is built.
 */
package com.evdetra.browser.home.setting;

import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.home.setting.ui.KButtonItem;
import com.evdetra.browser.home.setting.ui.SettingItemView;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.sugar_model.History;

/**
 * Personal data screen. Each row clears, after a confirmation, one kind of data the browser keeps
 * for the user: the browsing history, the cookies, the web cache and the saved form data.
 */
public class SettingUserDataActivity extends BaseActivity2 implements SettingItemView.OnSettingClickListener {

    AppSettings settings;

    protected KButtonItem clearHistory;
    protected KButtonItem clearCookies;
    protected KButtonItem clearCache;
    protected KButtonItem clearFormData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.setting_user_data_activity);
        setToolbarTitle("Personal data");
        clearHistory = (KButtonItem) findViewById(R.id.clear_history);
        clearCookies = (KButtonItem) findViewById(R.id.clear_cookies);
        clearCache = (KButtonItem) findViewById(R.id.clear_cache);
        clearFormData = (KButtonItem) findViewById(R.id.clear_form_data);
        // Registering this activity on all four rows sends every click to onSettingClick, which
        // tells the rows apart by id.
        clearHistory.setOnKViewClickListener(this);
        clearCookies.setOnKViewClickListener(this);
        clearCache.setOnKViewClickListener(this);
        clearFormData.setOnKViewClickListener(this);
    }

    @Override
    public void onSettingClick(final SettingItemView view) {
        String what;
        if (view.getId() == R.id.clear_history) {
            what = "browsing history";
        } else if (view.getId() == R.id.clear_cookies) {
            what = "cookies";
        } else if (view.getId() == R.id.clear_cache) {
            what = "cache";
        } else if (view.getId() == R.id.clear_form_data) {
            what = "form data";
        } else {
            // An unknown id returns before any dialog is shown, so this handler only ever passes
            // the four row ids to clearData.
            return;
        }
        // The anonymous callback reads the label through this final copy when it builds its
        // message.
        final String cleared = what;
        // The dialog background is grey_600 in night mode and white otherwise. Only Clear runs
        // clearData; Cancel just closes the dialog.
        new MaterialDialog.Builder(context)
                .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                .content("Clear " + what + "?")
                .positiveText("Clear")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The id is read from the captured row only when Clear is pressed, and the
                        // message is shown right after clearData returns.
                        clearData(view.getId());
                        showMessage("Cleared " + cleared);
                    }
                })
                .show();
    }

    void clearData(int rowId) {
        if (rowId == R.id.clear_history) {
            // Deletes every History record at once, not just recent ones.
            History.deleteAll(History.class);
        } else if (rowId == R.id.clear_cookies) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, removeAllCookies runs asynchronously with no callback needed, and
            // flush writes the change to storage. Older versions need a CookieSyncManager created
            // before the cookie store is used, and use the synchronous removeAllCookie.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(this);
                cookieManager.removeAllCookie();
            }
        } else if (rowId == R.id.clear_cache) {
            // The web cache is shared by every WebView of the app, so any one of them clears it.
            WebView webView = new WebView(this);
            // Passing true also deletes the cache files on disk, not only the copies in memory.
            webView.clearCache(true);
            // The temporary WebView is never shown, so it is destroyed as soon as the cache is
            // cleared.
            webView.destroy();
        } else if (rowId == R.id.clear_form_data) {
            // Saved form entries are cleared for all sites at once.
            WebViewDatabase.getInstance(this).clearFormData();
        }
    }
}
