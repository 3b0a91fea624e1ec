/*
 * Themed linear layout tied to a BaseActivity, so that subclasses can read that activity's search
 * engine and post work through a shared Handler. getEngine works only after setActivity has been
 * called.
 */
package com.evdetra.browser.core.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.evdetra.browser.model.SearchEngine;

public class KLinearLayout extends TLinearLayout{
    private BaseActivity activity;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view.
     */
    public Handler handler = new Handler();

    public KLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isVisible(){
        return getVisibility() == VISIBLE ? true : false;
    }

    /**
     * Reads the engine live from the activity, so a later setEngine call is seen at once.
     */
    protected SearchEngine getEngine(){
        return activity.getEngine();
    }
}
