/*
 * Base activity that keeps the status bar in step with a night state, builds buttons into a
 * title-bar container and holds the SearchEngine that the K layouts read through getActivity().
 * The bar is dark when either nightMode or nightOverride is true, and light only when both are
 * false. setContentView applies the current ThemeConfig theme once the layout is set.
 * setActionBarTitle, addIconButton and addIconTextButton look views up by id, so they must run
 * after setContentView with a layout that contains R.id.titleBar and R.id.layoutButtonContainer.
 */
package com.evdetra.browser.core.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.KActionBar;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.activity.StatusBarActivity;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.model.SearchEngine;

public class BaseActivity extends StatusBarActivity {

    private KActionBar actionBar;
    private SearchEngine engine;
    /**
     * Forces the dark bar whatever nightMode holds: nightMode false with nightOverride true still
     * gives the dark style.
     */
    boolean nightOverride = false;
    boolean nightMode = false;

    /**
     * Stores the theme state but passes the OR of both flags, so clearing nightMode leaves the bar
     * dark while the override is on.
     */
    public void setNightMode(boolean night){
        nightMode = night;
        applyStatusBarStyle(nightMode || nightOverride);
    }

    public void setNightOverride(boolean nightOverride){
        this.nightOverride = nightOverride;
        applyStatusBarStyle(nightMode || nightOverride);
    }

    /**
     * Styles the bar by API level: 23 and up set the bar color and the light-icon flag, 21 and 22
     * set the color only, and anything older is left as it is.
     */
    private void applyStatusBarStyle(boolean night){
        if(night){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // clear the light status bar flag so the icons stay readable on the dark bar
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // XOR only when the bit is set, which clears it; for example flags 0x2010 become
                // 0x0010 and flags 0x0010 stay as they are.
                flags =
                        ((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) ?
                                (flags ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : flags;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.rgb(20,20,20));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(20,20,20));
            }
        }else{

            // Setting the light flag draws dark icons on the light bar; Context.getColor(int)
            // needs API 23, which is why the 21–22 branch uses a fixed gray instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(160, 160, 160));
            }
        }
    }

    /**
     * Does nothing beyond the superclass; the status bar is styled in setContentView, where the
     * layout is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Each call looks the bar up again and replaces its listener; a tap on the title closes the
     * activity.
     */
    public void setActionBarTitle(String title){
        actionBar = (KActionBar) findViewById(R.id.titleBar);
        actionBar.setTitle(title);
        actionBar.setOnActionBarListener(new KActionBar.ActionBarListener(){
            @Override
            public void onTitleClick() {
                finish();
            }
        });
    }
    /**
     * Each call appends a new transparent button, so buttons appear in call order; its width comes
     * from BrowserQuery.toPixels(53.0F) and it fills the container's height. The caller sets the
     * image and the click handling.
     */
    public ImageButton addIconButton(){
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutButtonContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                BrowserQuery.toPixels(53.0F),
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageButton iconButton = new ImageButton(this);
        iconButton.setLayoutParams(params);
        iconButton.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(iconButton);

        return iconButton;
    }
    /**
     * Builds a transparent horizontal wrapper holding an icon and a label and returns the wrapper,
     * so click handling goes on the whole group.
     */
    public LinearLayout addIconTextButton(int resource, String text){
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutButtonContainer);
        LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(aParams);
        buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(buttonLayout);


        // The icon is toPixels(20.0F) wide, and toPixels(4.0F) of padding on each side shrinks the
        // image inside that width.
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(
                BrowserQuery.toPixels(20.0F),
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resource);
        imageView.setPadding(BrowserQuery.toPixels(4.0F), BrowserQuery.toPixels(4.0F), BrowserQuery.toPixels(4.0F), BrowserQuery.toPixels(4.0F));
        imageView.setLayoutParams(bParams);
        buttonLayout.addView(imageView);

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(this);

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(cParams);
        textView.setText(text);
        // Only the right side is padded, which keeps space after the label.
        textView.setPadding(
                BrowserQuery.toPixels(0.0F),
                BrowserQuery.toPixels(0.0F),
                BrowserQuery.toPixels(8.0F),
                BrowserQuery.toPixels(0.0F));
        buttonLayout.addView(textView);

        return buttonLayout;
    }

    /**
     * Stays null until setEngine is called.
     */
    public SearchEngine getEngine() {
        return engine;
    }

    public void setEngine(SearchEngine engine) {
        this.engine = engine;
    }

    /**
     * Applies the theme after the layout is set; DimmableActivity builds on this and adds its
     * overlay after this call returns.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        applyStatusBarStyle(ThemeConfig.CurrentTheme.isNightMode());
    }
}
