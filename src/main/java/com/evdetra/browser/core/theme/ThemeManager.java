/*
 * Adds no behaviour; both class names reach the same Theme object, so a change seen through one is
 * seen through the other.
 */
package com.evdetra.browser.core.theme;

/**
 * Another name for ThemeConfig: ThemeManager.ThemeChangedEvent is ThemeConfig.ThemeChangedEvent,
 * and current is ThemeConfig.CurrentTheme.
 */
public class ThemeManager extends ThemeConfig {

    public static final Theme current = CurrentTheme;
}
