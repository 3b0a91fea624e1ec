/*
 * Gesture and transition states of tabs, listed from None through SwitchingIn.
 */
package com.evdetra.browser.tab_switch;

public enum TabGestureState {
    None,
    Entering,
    Exiting,
    Rotating,
    FlingX,
    FlingY,
    ClickDeleting,
    ShiftAfterFlingY,
    ScrollingX,
    ScrollingY,
    ShiftingToCenterY,
    Folding,
    Unfolding,
    SwitchingOut,
    SwitchingIn;
}
