/*
 * Robolectric shadow giving FileChooserParams.parseResult a result, so file upload code can be
 * tested without a real WebView.
 */
package com.evdetra.browser.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider behind FileChooserParams.parseResult; a real one gives the
 * picked file of an OK result, or null.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // A one-element array holds the picked URI only when the result is OK and the Intent
        // carries data. For example, RESULT_CANCELED or an Intent without a URI gives null.
        return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
