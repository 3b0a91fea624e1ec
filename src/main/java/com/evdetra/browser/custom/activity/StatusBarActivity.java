/*
 * Base activity holding window-level state for every screen. The incognitoBar and nightBar flags
 * are set separately and both feed applyBarStyle, which recomputes the status bar colour and icon
 * contrast from scratch each time. Full-screen is tracked twice: as the window flag, read by
 * isFullScreen, and as the user's preference, flipped by toggleFullScreen. A caller can therefore
 * change the window temporarily and later restore the preferred state.
 */
package com.evdetra.browser.custom.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evdetra.browser.R;
import com.evdetra.browser.util.DensityUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Root of every screen: a support FragmentActivity that owns the status bar colour (night and
 * incognito), the full-screen window flag and a few small helpers.
 */
public class StatusBarActivity extends AppCompatActivity {

    /**
     * Same object as this, kept for code that wants a Context field.
     */
    protected Context context = this;

    private boolean nightBar = false;
    private boolean incognitoBar = false;
    private boolean fullScreenPreferred = false;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the window's content into a bitmap, or returns null before the first layout.
     */
    public Bitmap captureScreen() {
        View view = getWindow().getDecorView();
        // Before the first layout the decor view measures 0 by 0, and createBitmap throws on a
        // zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes a pixel, so a 1080 by 1920 window needs 1080 × 1920 × 4 =
        // 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void applyIncognito(boolean incognito) {
        incognitoBar = incognito;
        applyBarStyle();
    }

    public void applyNightTheme(boolean night) {
        nightBar = night;
        // The window background changes at once; the status bar is then restyled with the night
        // flag already stored.
        getWindow().getDecorView().setBackgroundColor(night ? Color.BLACK : Color.WHITE);
        applyBarStyle();
    }

    /**
     * Incognito wins over night; a dark bar clears the light-status-bar flag so icons stay
     * readable.
     */
    private void applyBarStyle() {
        // setStatusBarColor exists only from Lollipop, so older devices keep their default bar
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        boolean dark = incognitoBar || nightBar;
        int color;
        if (incognitoBar) {
            color = ContextCompat.getColor(this, R.color.tool_bar_bg_primary_dark);
        } else if (nightBar) {
            // A fixed near-black colour rather than a resource.
            color = Color.rgb(20, 20, 20);
        } else {
            color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        }
        getWindow().setStatusBarColor(color);
        // The light-status-bar flag exists only from Marshmallow; Lollipop devices get the colour
        // but keep their default icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // Starts from the current flags so bits set elsewhere survive; only the
            // light-status-bar bit is flipped.
            int flags = decor.getSystemUiVisibility();
            flags = dark ? (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decor.setSystemUiVisibility(flags);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // Changes only the window; fullScreenPreferred is left alone, so a temporary change can
        // later be undone.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * The user's choice from the menu; full-screen video falls back to it when it closes.
     */
    public boolean isFullScreenPreferred() {
        return fullScreenPreferred;
    }

    public void toggleFullScreen() {
        // Flips the preference and applies it, so window and preference agree until setFullscreen
        // is called directly.
        fullScreenPreferred = !fullScreenPreferred;
        setFullscreen(fullScreenPreferred);
    }

    /**
     * A one-pixel list divider inset by marginLeftRight dp on both sides.
     */
    public HorizontalDividerItemDecoration createDivider(int marginLeftRight) {
        // The colour is fixed here, unlike BaseActivity2.createItemDecoration, which follows the
        // theme.
        return new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.divider_primary)
                .size(1)
                .margin(DensityUtils.dpToPx(marginLeftRight), DensityUtils.dpToPx(marginLeftRight))
                .build();
    }
}
