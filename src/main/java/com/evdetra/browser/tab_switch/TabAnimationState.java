/*
 * Animation phases for tabs, with None as the first constant.
 */
package com.evdetra.browser.tab_switch;

enum TabAnimationState {
    None,
    Entering,
    Createing,
    Folding,
    Unfolding,
    Selecting,
    Sliding,
    SwitchModeIn,
    ModeSwitching,
    SwitchModeOut;
}
