/*
 * Setting row with a title and a value area whose text, background and text color can be changed
 * at run time; taps are forwarded to the shared OnSettingClickListener.
 */
package com.evdetra.browser.home.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetra.browser.R;

public class KButtonItem extends SettingItemView implements View.OnClickListener {

    public KButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutRes() {
        layoutRes = R.layout.widget_setting_button_item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    public void setTitle(String value) {
        nameView.setText(value);
    }

    public void setContent(int resId) {
        valueView.setText(resId);
    }

    public void setContent(String title) {
        valueView.setText(title);
    }

    public void setContentBg(int resId) {
        valueView.setBackgroundResource(resId);
    }

    public void setContentTextColor(int resId) {
        // Expects a color resource id, resolved through getResources, not a raw color.
        valueView.setTextColor(getResources().getColor(resId));
    }

    @Override
    public void onClick(View v) {
        if (v == this && clickListener != null) {
            clickListener.onSettingClick(this);
        } else if (v == valueView && clickListener != null) {
            clickListener.onSettingClick(this);
        }
    }
}
