/*
 * WebView shadow that answers requestFocusNodeHref, so long-press link handling can be driven from
 * tests through the hit-test result.
 */
package com.evdetra.browser.home;

import android.os.Message;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView never answers requestFocusNodeHref; a real one sends the message back with
 * the link under the finger as "url". Here that link is the one set with setHitTestResult.
 */
@Implements(WebView.class)
public class ShadowLinkWebView extends ShadowWebView {

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        WebView.HitTestResult hit = getHitTestResult();
        // Without a hit-test result the "url" entry is null, as a tap on no link would give.
        hrefMsg.getData().putString("url", hit != null ? hit.getExtra() : null);
        // Delivers the filled message to the handler that obtained it, completing the round trip
        // the browser waits for.
        hrefMsg.sendToTarget();
    }
}
