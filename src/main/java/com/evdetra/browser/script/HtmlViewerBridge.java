/*
 * Exposes showHTML to page JavaScript through @JavascriptInterface and logs the HTML it receives
 * under the "--HTML--" tag.
 */
package com.evdetra.browser.script;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evdetra.browser.util.Logger;

public class HtmlViewerBridge {
    private Context context;

    public HtmlViewerBridge(Context context) {
        this.context = context;
    }

   @JavascriptInterface
    public void showHTML(String html) {
       Logger.logLong("--HTML--", html);
    }
}
