/*
 * Event objects posted on the bus to ask for tab actions. NewTabRequest carries an address and an
 * open mode, NEW_TAB unless one is given; TabUrl carries only an address; TabFlags carries no
 * data.
 */
package com.evdetra.browser.tabs;

/**
 * Tab 请求
 */
public final class TabRequest {

    /**
     * url请求
     */
    public static final class TabUrl {
        final String url;

        public TabUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 新请求
     */
    public static final class NewTabRequest {
        public final String url;

        public final OpenMode openMode;

        /**
         * Used for plain "open in new tab"; the mode is fixed to NEW_TAB.
         */
        public NewTabRequest(String url) {
            this.url = url;
            this.openMode = OpenMode.NEW_TAB;
        }

        /**
         * Used with INCOGNITO by the link menus; the mode is stored as given, null included.
         */
        public NewTabRequest(String url, OpenMode openMode) {
            this.url = url;
            this.openMode = openMode;
        }

        /**
         * 打开模式
         */
        public enum OpenMode {
            /** 新标签 */
            NEW_TAB,

            /** 后台到标签*/
            BACKGROUND,

            /** 隐身标签 */
            INCOGNITO;
        }
    }

    /**
     * Has no fields, so only its type tells receivers anything.
     */
    public static final class TabFlags {

        public TabFlags() {
        }
    }
}
