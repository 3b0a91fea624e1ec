/*
 * Callback with one method that receives a title string to show.
 */
package com.evdetra.browser.core.callback;

public interface TitleSetter {
    void showTitle(String title);
}
