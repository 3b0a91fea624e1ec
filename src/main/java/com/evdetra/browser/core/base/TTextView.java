package com.evdetra.browser.core.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core.theme.ThemeConfig;

public class TTextView extends TextView {

    /**
     * Package-private so TTextViewMembersInjector in this package can assign it.
     */
    Bus bus;

    public TTextView(Context context) {
        super(context);
        setupTheme();
    }

    public TTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTheme();
    }

    public TTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTheme();
    }

    /**
     * If injection throws, the exception is only printed and no text color is set.
     */
    private void setupTheme() {
        try {
            BrowserApp.getComponent().inject(this);
            applyTheme(ThemeConfig.CurrentTheme.isNightMode());
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Night text is 220 gray, lighter than TButton's 200; day text matches TButton at 50.
     */
    public void applyTheme(boolean night){
        if(night){
            setTextColor(Color.rgb(220, 220, 220));
        }else{
            setTextColor(Color.rgb(50, 50, 50));
        }
    }

    /**
     * The theme subscriber is on the bus only while the view is attached, so the views of a closed
     * screen are neither kept nor restyled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bus != null) {
            bus.register(themeSubscriber);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null) {
            bus.unregister(themeSubscriber);
        }
    }

    private Object themeSubscriber = new Object(){
        @com.squareup.otto.Subscribe
        public void changeTheme(ThemeConfig.ThemeChangedEvent event){
            applyTheme(event.isNightMode());
        }
    };
}
