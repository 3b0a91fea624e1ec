/*
 * Base for setting rows. The constructor reads the icon, texts, text sizes, checked state, flags,
 * tag and a maximum value from styled attributes, asks the subclass for its layout through
 * initLayoutRes, and inflates that layout into itself. onFinishInflate binds the optional icon,
 * name, value, summary and switch children and shows each only when its attribute is set.
 * Subclasses use the bound views and the checked field directly and report user actions through
 * the two listener interfaces.
 */
package com.evdetra.browser.home.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.evdetra.browser.R;
import com.evdetra.browser.ResourceIds;

public class SettingItemView extends LinearLayout {
    //显示资源
    protected int iconResId;
    /**
     * Set by a subclass in initLayoutRes before the constructor inflates it; the base
     * implementation leaves it 0.
     */
    protected int layoutRes;
    protected String title;
    protected String summary;
    protected boolean checked;
    protected int maxValue;
    protected String value;
    protected int flags;
    protected String tag;
    protected boolean enabled;

    protected TextView nameView;
    protected TextView summaryView;
    protected TextView valueView;
    protected ImageView icon;
    protected SwitchButton switchButton;
    protected OnSettingChangeListener changeListener = null;
    protected OnSettingClickListener clickListener = null;
    private int nameTextSize;
    private int summaryTextSize;
    private int valueTextSize;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        changeListener = null;
        clickListener = null;
        title = null;
        summary = null;
        value = null;
        flags = 0;
        // Attributes are read by index within the styleable array, so these indices must match its
        // order; index 3 is not read here.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.AspectRatioStyleable.SettingItem);
        iconResId = a.getResourceId(0, 0);
        title = a.getString(1);
        nameTextSize = a.getInt(2, 0);
        summary = a.getString(4);
        summaryTextSize = a.getInt(5, 0);
        value = a.getString(6);
        valueTextSize = a.getInt(7, 0);
        checked = a.getBoolean(8, false);
        flags = a.getInt(10, 0);
        tag = a.getString(9);
        maxValue = a.getInt(11, 50);
        // Every attribute must be read before the TypedArray is recycled.
        a.recycle();
        // Runs inside the constructor before subclass fields are initialized, so overrides should
        // only assign layoutRes.
        initLayoutRes();
        inflate(getContext(), layoutRes, this);
    }

    public void setOnKViewChangeListener(OnSettingChangeListener listener) {
        changeListener = listener;
    }

    public void setOnKViewClickListener(OnSettingClickListener listener) {
        clickListener = listener;
    }

    protected void initLayoutRes() {

    }

    @Override
    protected void onFinishInflate() {
        // Each child is optional: missing views stay null, and an empty or zero attribute leaves
        // the view with its layout defaults.
        icon = (ImageView) findViewById(R.id.icon);
        if ((icon != null) && (iconResId != 0)) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
            icon.setScaleType(ImageView.ScaleType.CENTER);
        }
        nameView = (TextView) findViewById(R.id.name);
        if ((nameView != null) && (!TextUtils.isEmpty(title))) {
            nameView.setText(title);
            if (nameTextSize != 0) {
                // The attribute is a plain integer applied in sp units.
                nameView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, nameTextSize);
            }
        }

        valueView = (TextView) findViewById(R.id.value);
        if ((valueView != null) && (!TextUtils.isEmpty(value))) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(value);
            if (valueTextSize != 0) {
                valueView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, valueTextSize);
            }
        }
        summaryView = (TextView) findViewById(R.id.summary);
        if ((summaryView != null) && (!TextUtils.isEmpty(summary))) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
            if (summaryTextSize != 0) {
                summaryView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, summaryTextSize);
            }
        }
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);
        // Children never take focus, so the whole row acts as one focusable, clickable item.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setValue(int resid) {
        setValue(getContext().getString(resid));
    }

    public void setValue(String value) {
        this.value = value;
        valueView.setText(value);
    }

    /**
     * Only updates the field; subclasses override it to update their widgets as well.
     */
    protected void setCheck(boolean bool) {
        checked = bool;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled rows use white text and disabled rows gray; the name, summary and value views
        // must all be bound before this is called.
        if (enabled) {
            nameView.setTextColor(Color.WHITE);
            summaryView.setTextColor(Color.WHITE);
            valueView.setTextColor(Color.WHITE);
        } else {
            nameView.setTextColor(Color.parseColor("#888888"));
            summaryView.setTextColor(Color.parseColor("#888888"));
            valueView.setTextColor(Color.parseColor("#888888"));
        }
        nameView.setEnabled(enabled);
        summaryView.setEnabled(enabled);
        valueView.setEnabled(enabled);
        this.enabled = enabled;
        super.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public interface OnSettingChangeListener {
        /**
         * KCheckBox passes its new checked state as changeValue and null for selected.
         */
        public abstract void onSettingChanged(SettingItemView kView, Boolean changeValue, boolean[] selected);
    }

    public interface OnSettingClickListener {
        public abstract void onSettingClick(SettingItemView kView);
    }
}
