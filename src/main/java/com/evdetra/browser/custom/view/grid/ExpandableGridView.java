/*
 * Each constructor asks the app component to inject the event bus and then registers an anonymous
 * subscriber on it. When a ThemeChangedEvent arrives, every visible cell is redrawn so it reads
 * the colours again. Any exception from injection or registration is printed and swallowed, so the
 * grid is still created but does not follow theme changes.
 */
package com.evdetra.browser.custom.view.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * GridView that redraws its cells when the theme changes, so each cell re-reads the colours.
 */
public class ExpandableGridView extends GridView {

    /**
     * Package-private so ExpandableGridViewMembersInjector in this package can assign it.
     */
    Bus bus;

    public ExpandableGridView(Context context) {
        super(context);
        setupTheme();
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTheme();
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTheme();
    }

    private void setupTheme() {
        try {
            BrowserApp.getComponent().inject(this);
            // Registration has to come after inject, because bus stays null until the injector
            // sets it.
            bus.register(themeSubscriber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Field initialisers run as soon as the GridView constructor returns and before setupTheme, so
     * this subscriber already exists when it is registered.
     */
    private Object themeSubscriber = new Object() {
        @Subscribe
        public void changeTheme(ThemeConfig.ThemeChangedEvent event) {
            invalidateViews();
        }
    };
}
