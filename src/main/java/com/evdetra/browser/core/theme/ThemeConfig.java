/*
 * Keeps the day/night flag in one shared Theme and defines the Otto events that carry theme and
 * status changes. Theme updates itself through its subscriber method, so readers only query
 * CurrentTheme.
 */
package com.evdetra.browser.core.theme;

import com.squareup.otto.Subscribe;

/**
 * The app's one day/night theme state and the bus events about it. BrowserApp registers
 * CurrentTheme on the app bus, so posting a ThemeChangedEvent also switches the state.
 */
public class ThemeConfig {

    /**
     * The single shared instance; ThemeManager.current refers to this same object.
     */
    public static final Theme CurrentTheme = new Theme();

    public static class Theme {
        /**
         * volatile so a change made on the posting thread is seen by readers on other threads. It
         * starts false, so the app is in day mode until an event arrives.
         */
        private volatile boolean night = false;

        /**
         * The four getters all return the same flag.
         */
        public boolean isNightMode() {
            return night;
        }

        public boolean isDarkTheme() {
            return night;
        }

        public boolean isDark() {
            return night;
        }

        public boolean isNight() {
            return night;
        }

        @Subscribe
        public void onThemeChanged(ThemeChangedEvent event) {
            // Replaces the flag outright; posting the same mode twice changes nothing further.
            night = event.isNightMode();
        }
    }

    /**
     * Posted when the user switches between the day and the night theme.
     */
    public static class ThemeChangedEvent {
        private final boolean nightMode;

        public ThemeChangedEvent(boolean nightMode) {
            this.nightMode = nightMode;
        }

        public boolean isNightMode() {
            return nightMode;
        }
    }

    /**
     * A pair of status values for the views that show them.
     */
    public static class StatusChangedEvent {
        private final int first;
        private final int second;

        public StatusChangedEvent(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }
    }
}
