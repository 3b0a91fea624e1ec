/*
 * Two thumbnail styles for tabs: Bitmap and Rectangle.
 */
package com.evdetra.browser.tab_switch;

enum ThumbnailStyle {
    Bitmap,
    Rectangle
}
