/*
 * Setting row whose SwitchButton and the inherited checked field are kept in step, with each
 * change reported to the OnSettingChangeListener along with a null selection array. Row taps and
 * toggle flip the state themselves, while taps on the switch arrive through onCheckedChanged.
 */
package com.evdetra.browser.home.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.evdetra.browser.R;

public class KCheckBox extends SettingItemView implements View.OnClickListener, Checkable, CompoundButton.OnCheckedChangeListener {

    public KCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutRes() {
        layoutRes = R.layout.widget_setting_check_box;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (switchButton != null) {
            // Shows the checked value from the layout attributes before the listener is attached,
            // so this first set notifies no one.
            switchButton.setChecked(checked);
            switchButton.setOnCheckedChangeListener(this);
        }
        setOnClickListener(this);
    }

    @Override
    protected void setCheck(boolean bool) {
        super.setCheck(bool);
        // Keeps the switch showing the same value as the field set by the base class.
        switchButton.setChecked(bool);
    }

    @Override
    public void onClick(View v) {
        // Flips the state, notifies the listener, then pushes the new value to the switch so both
        // agree.
        if (checked) {
            checked = false;
        } else {
            checked = true;
        }
        if (changeListener != null) {
            changeListener.onSettingChanged(this, checked, null);
        }
        switchButton.setChecked(checked);
    }

    @Override
    public void setChecked(boolean bool) {
        setCheck(bool);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        onClick(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
        if (changeListener != null) {
            changeListener.onSettingChanged(this, checked, null);
        }
    }
}
