/*
 * Re-exports two styleable arrays from R under the nested AspectRatioStyleable holder. Both
 * classes have private constructors and serve only as namespaces for these static fields.
 */
package com.evdetra.browser;

/**
 * Styleable arrays the custom views read by index (declared in res/values/attrs.xml).
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class AspectRatioStyleable {
        /**
         * 0 icon, 1 title, 2 title size, 3 title colour, 4 summary, 5 summary size, 6 value,
         * 7 value size, 8 checked, 9 tag, 10 flags, 11 max value.
         */
        public static final int[] SettingItem = R.styleable.SettingItem;

        /**
         * 0 keyword list, 1 colour list.
         */
        public static final int[] ColorTextView = R.styleable.ColorTextView;

        private AspectRatioStyleable() {
        }
    }
}
