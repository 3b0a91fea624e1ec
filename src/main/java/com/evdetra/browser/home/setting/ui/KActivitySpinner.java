/*
 * Setting row built from the spinner layout that reports taps on itself to the shared
 * OnSettingClickListener and lets callers recolor its title or replace its summary.
 */
package com.evdetra.browser.home.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetra.browser.R;

public class KActivitySpinner extends SettingItemView implements View.OnClickListener {


    public KActivitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutRes() {
        layoutRes = R.layout.widget_setting_spinner;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row itself is the click target; onClick ignores any other view.
        setOnClickListener(this);
    }

    public void setTitleColor(int value) {
        // Takes a color resource id, not a color value, and resolves it through getResources.
        nameView.setTextColor(getResources().getColor(value));
    }

    public void setSummary(String value) {
        summaryView.setText(value);
    }

    @Override
    public void setEnabled(boolean bool) {
        super.setEnabled(bool);
    }

    @Override
    public void onClick(View v) {
        if (v == this && clickListener != null) {
            clickListener.onSettingClick(this);
        }
    }
}
