package com.evdetra.browser.tab_switch;

/**
 * Maps each TabGestureState ordinal to the case number TabGallery's switches use:
 * 1 None, 2 Entering, 3 Exiting, 4 Rotating, 5 FlingX, 6 FlingY, 7 ShiftAfterFlingY,
 * 8 ScrollingX, 9 ScrollingY, 10 ShiftingToCenterY, 11 Folding, 12 Unfolding,
 * 13 SwitchingOut, 14 SwitchingIn, 15 ClickDeleting.
 */
final class GestureStateSwitchMap {
    static final int[] gestureStateOrdinals = new int[TabGestureState.values().length];

    static {
        gestureStateOrdinals[TabGestureState.None.ordinal()] = 1;
        gestureStateOrdinals[TabGestureState.Entering.ordinal()] = 2;
        gestureStateOrdinals[TabGestureState.Exiting.ordinal()] = 3;
        gestureStateOrdinals[TabGestureState.Rotating.ordinal()] = 4;
        gestureStateOrdinals[TabGestureState.FlingX.ordinal()] = 5;
        gestureStateOrdinals[TabGestureState.FlingY.ordinal()] = 6;
        gestureStateOrdinals[TabGestureState.ShiftAfterFlingY.ordinal()] = 7;
        gestureStateOrdinals[TabGestureState.ScrollingX.ordinal()] = 8;
        gestureStateOrdinals[TabGestureState.ScrollingY.ordinal()] = 9;
        gestureStateOrdinals[TabGestureState.ShiftingToCenterY.ordinal()] = 10;
        gestureStateOrdinals[TabGestureState.Folding.ordinal()] = 11;
        gestureStateOrdinals[TabGestureState.Unfolding.ordinal()] = 12;
        gestureStateOrdinals[TabGestureState.SwitchingOut.ordinal()] = 13;
        gestureStateOrdinals[TabGestureState.SwitchingIn.ordinal()] = 14;
        gestureStateOrdinals[TabGestureState.ClickDeleting.ordinal()] = 15;
    }

    private GestureStateSwitchMap() {
    }
}
