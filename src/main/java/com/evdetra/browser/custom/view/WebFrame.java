/*
 * A FrameLayout container with no behaviour of its own; each of its three constructors only passes
 * the context, XML attributes and default style attribute on to FrameLayout.
 */
package com.evdetra.browser.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the current tab's WebView is placed in.
 */
public class WebFrame extends FrameLayout {

    public WebFrame(Context context) {
        super(context);
    }

    public WebFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
