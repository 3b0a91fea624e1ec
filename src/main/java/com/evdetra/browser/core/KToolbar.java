/*
 * Lays out the bottom navigation bar with back, forward, home, menu and tab count buttons, and
 * sends each click to one ToolbarListener. The owner drives the button state through
 * setBackwardEnabled, setForwardEnabled, setHomeEnabled and setTabCount. setupTheme picks the
 * background and the button look from incognito OR dark, so applyTheme and setIncognitoMode both
 * end up on that single path. The tab count button is also told about incognito on its own, in
 * addition to the combined flag.
 */
package com.evdetra.browser.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.custom.view.ToolbarButton;
import com.evdetra.browser.custom.view.ToolbarTextButton;

public class KToolbar extends KRelateLayout implements View.OnClickListener {

    protected ToolbarButton backButton;
    protected ToolbarButton forwardButton;
    protected ToolbarButton menuButton;
    protected ToolbarTextButton tabCountButton;
    protected ToolbarButton homeButton;
    private ToolbarListener listener;
    /**
     * dark is written by applyTheme and incognito by setIncognitoMode; setupTheme only reads their
     * OR.
     */
    private boolean incognito = false; boolean dark;

    public KToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    public void applyTheme(boolean darkMode) {
        try {
            this.dark = darkMode;
            setupTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnToolbarItemListener(ToolbarListener l) {
        this.listener = l;
    }

    private void inflateView(Context context) {
        View view = inflate(context, R.layout.widget_tool_bar, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        try {
            backButton = (ToolbarButton) view.findViewById(R.id.buttonBackward);
            backButton.setOnClickListener(this);
            forwardButton = (ToolbarButton) view.findViewById(R.id.buttonForward);
            forwardButton.setOnClickListener(this);
            homeButton = (ToolbarButton) view.findViewById(R.id.buttonHome);
            homeButton.setOnClickListener(this);
            menuButton = (ToolbarButton) view.findViewById(R.id.buttonMenu);
            menuButton.setOnClickListener(this);
            tabCountButton = (ToolbarTextButton) view.findViewById(R.id.buttonMultiWindow);
            tabCountButton.setOnClickListener(this);
            // Back and forward start disabled until the owner enables them through
            // setBackwardEnabled and setForwardEnabled.
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // While no listener is set, every button click is dropped.
        if (listener != null) {
            if (v.getId() == R.id.buttonBackward) {
                listener.onBackClick();
            } else if (v.getId() == R.id.buttonForward) {
                listener.onForwardClick();
            } else if (v.getId() == R.id.buttonHome) {
                listener.onHomeClick();
            } else if (v.getId() == R.id.buttonMenu) {
                listener.onMenuClick();
            } else if (v.getId() == R.id.buttonMultiWindow) {
                listener.onMultiWindowClick();
            }
        }
    }

    /**
     * Shows the count as plain decimal text, for example 3 becomes "3"; this method applies no
     * upper limit.
     */
    public void setTabCount(int count) {
        tabCountButton.setText(String.valueOf(count));
    }

    public void setBackwardEnabled(boolean b) {
        backButton.setEnabled(b);
    }

    public void setForwardEnabled(boolean b) {
        forwardButton.setEnabled(b);
    }

    /**
     * Unlike back and forward, home is not disabled at bind time, so it stays enabled until this
     * is called with false.
     */
    public void setHomeEnabled(boolean b) {
        homeButton.setEnabled(b);
    }

    public void setIncognitoMode(boolean incognito) {
        this.incognito = incognito;
        setupTheme();
        // tabCountButton gets the incognito flag alone here, separately from the combined dark
        // flag that setupTheme passes to setDarkMode.
        tabCountButton.setIncognito(incognito);
    }

    public void setupTheme() {
        // Skips theming when the buttons were not bound, since the colours are applied to them
        // below.
        if (backButton != null) {
            boolean darkMode = incognito || dark;
            if (darkMode) {
                setBackgroundColor(getContext().getResources().getColor(R.color.tool_bar_bg_primary_dark));
            } else {
                setBackgroundColor(getContext().getResources().getColor(R.color.tool_bar_bg_primary));
            }
            // The buttons get the combined flag through setIncognito, so dark mode alone gives
            // them the same look as incognito.
            backButton.setIncognito(darkMode);
            forwardButton.setIncognito(darkMode);
            homeButton.setIncognito(darkMode);
            menuButton.setIncognito(darkMode);
            tabCountButton.setDarkMode(darkMode);
        }
    }

    public interface ToolbarListener {
        public void onBackClick();

        public void onForwardClick();

        public void onMenuClick();

        public void onHomeClick();

        public void onMultiWindowClick();
    }
}
