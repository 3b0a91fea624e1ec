/*
 * Keeps an edit-mode flag that isEditMode exposes, and redraws every visible cell with
 * invalidateViews whenever the flag is switched, so each cell can render for the new mode.
 * startEditMode also gives haptic feedback on the pressed cell when it is on screen. Redraws on
 * theme changes come from ExpandableGridView.
 */
package com.evdetra.browser.custom.view.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Grid with an edit mode, entered by a long press on a cell and left by stopEditMode.
 */
public class EditableGridView extends ExpandableGridView {

    private boolean editMode = false;

    public EditableGridView(Context context) {
        super(context);
    }

    public EditableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * position is the cell that was pressed; it gets the haptic feedback.
     */
    public void startEditMode(int position) {
        editMode = true;
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; for example, position 12 with first visible position 9 gives child 3. A
        // cell that is off screen gives null and gets no feedback, but edit mode is still switched
        // on.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) {
            cell.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        invalidateViews();
    }

    public void stopEditMode() {
        editMode = false;
        invalidateViews();
    }
}
