/*
 * Linear layout that paints a black background in night mode and white otherwise. It picks up the
 * current theme when built and follows ThemeConfig.ThemeChangedEvent posts on an injected Otto Bus
 * while it is attached. Subclasses change the colors by overriding applyTheme, which runs from the
 * constructor too.
 */
package com.evdetra.browser.core.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core.theme.ThemeConfig;

public class TLinearLayout extends LinearLayout {

    /**
     * Set only by TLinearLayoutMembersInjector; if it is still null, the attach and detach hooks
     * skip the bus and the view keeps its first theme.
     */
    Bus bus;

    public TLinearLayout(Context context) {
        super(context);
        setupTheme();
    }

    public TLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTheme();
    }

    public TLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTheme();
    }

    /**
     * Every constructor ends here; if injection throws, the exception is only printed and no
     * background is set.
     */
    private void setupTheme(){
        try{
            BrowserApp.getComponent().inject(this);
            applyTheme(ThemeConfig.CurrentTheme.isNightMode());
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * An override runs during the superclass constructor, before the subclass's own fields are
     * set.
     */
    public void applyTheme(boolean night){
        if(night){
            this.setBackgroundColor(Color.BLACK);
        }else{
            this.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * The theme subscriber is on the bus only while the view is attached, so the views of a closed
     * screen are neither kept nor restyled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bus != null) {
            bus.register(themeSubscriber);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null) {
            bus.unregister(themeSubscriber);
        }
    }

    private Object themeSubscriber = new Object(){
        @Subscribe
        public void changeTheme(ThemeConfig.ThemeChangedEvent event){
            applyTheme(event.isNightMode());
        }
    };
}
