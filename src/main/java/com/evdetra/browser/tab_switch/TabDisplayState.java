/*
 * Display states of a tab, running from Init through Selected.
 */
package com.evdetra.browser.tab_switch;

public enum TabDisplayState {
    Init,
    Normal,
    Folded,
    Selected
}
