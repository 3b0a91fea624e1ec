/*
 * Search-bar variant of TLinearLayout that takes its light and dark backgrounds from color
 * resources and keeps the parent's injection and bus handling.
 */
package com.evdetra.browser.core.base;

import android.content.Context;
import android.util.AttributeSet;

import com.evdetra.browser.R;

public class TSearchLinearLayout extends TLinearLayout{
    public TSearchLinearLayout(Context context) {
        super(context);
    }

    public TSearchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSearchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs first from the TLinearLayout constructor, before this class's constructor body, so it
     * relies only on the context's resources and not on fields of its own.
     */
    @Override
    public void applyTheme(boolean night) {
        if(!night){
            this.setBackgroundColor(getContext().getResources().getColor(R.color.search_bar_bg_light));
        }else{
            this.setBackgroundColor(getContext().getResources().getColor(R.color.search_bar_bg_dark));
        }
    }
}
