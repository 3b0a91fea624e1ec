/*
 * Relative layout that paints a black background in night mode and white otherwise. It reads the
 * current theme when built and listens on an injected Otto Bus while attached. It reacts to theme
 * changes and forwards the two values of ThemeConfig.StatusChangedEvent to an applyStatus hook
 * that subclasses can override.
 */
package com.evdetra.browser.core.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core.theme.ThemeConfig;

public class TRelatedLayout extends RelativeLayout {

    /**
     * Set only by TRelatedLayoutMembersInjector; while it is null, the view never registers and
     * gets no events.
     */
    Bus bus;

    public TRelatedLayout(Context context) {
        super(context);
        setupTheme();
    }

    public TRelatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTheme();
    }

    public TRelatedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTheme();
    }

    /**
     * Every constructor ends here; an exception from injection is only printed, leaving no
     * background set.
     */
    private void setupTheme(){
        try{
            BrowserApp.getComponent().inject(this);
            applyTheme(ThemeConfig.CurrentTheme.isNightMode());
        }catch(Exception ex){ex.printStackTrace();}
    }

    public void applyTheme(boolean night){
        if(night){
            this.setBackgroundColor(Color.BLACK);
        }else{
            this.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Does nothing here; a subclass that overrides it gets the two values of each
     * StatusChangedEvent while it is attached.
     */
    public void applyStatus(int left, int right){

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

    /**
     * A single subscriber object carries both handlers, so one register call covers both event
     * types and one unregister call removes both.
     */
    private Object themeSubscriber = new Object(){
        @Subscribe
        public void changeTheme(ThemeConfig.ThemeChangedEvent event){
            applyTheme(event.isNightMode());
        }

        @Subscribe
        public void findStatus(ThemeConfig.StatusChangedEvent event){
            // getFirst() goes to left and getSecond() to right.
            applyStatus(event.getFirst(), event.getSecond());
        }
    };
}
