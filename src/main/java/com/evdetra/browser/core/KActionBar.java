/*
 * Inflates a title layout into this view, shows a settable title and passes taps on the title area
 * to one registered ActionBarListener. The views are bound once during construction, so setTitle
 * depends on that binding having succeeded.
 */
package com.evdetra.browser.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KLinearLayout;

public class KActionBar extends KLinearLayout implements View.OnClickListener {
    protected TextView titleText;
    protected LinearLayout titleLayout;
    /**
     * Holds at most one listener, and setting a new one replaces the old; while it is null, title
     * taps do nothing.
     */
    ActionBarListener listener;


    public void setOnActionBarListener(ActionBarListener l) {
        this.listener = l;
    }


    public KActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public void setTitle(String s) {
        titleText.setText(s);
    }

    private void inflateView(Context context) {
        View view = inflate(context, R.layout.widget_action_bar, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        try {
            titleText = (TextView) view.findViewById(R.id.textTitle);
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            // The click is wired on the whole title layout rather than the text, so a tap anywhere
            // in that layout reaches onClick.
            titleLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleLayout) {
            if (listener != null)
                listener.onTitleClick();
        }
    }

    public interface ActionBarListener {
        public void onTitleClick();
    }
}
