/*
 * The default-browser query runs on every resume, so coming back after clearing the default in
 * system settings closes this screen. Otherwise the first result is kept, named in the hint text,
 * and used by the button. The button opens that package's app details page, and a device without
 * that settings screen gets a message instead of a crash.
 */
package com.evdetra.browser.home.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core2.BrowserQuery;

import java.util.ArrayList;

/**
 * Opened from Settings when a browser is already recorded as the default. The system picker only
 * appears once that default is cleared, so this screen names the current default browser and opens
 * its app details, where "Open by default" can be cleared. It closes itself once no default is left.
 */
public class SettingDefaultBrowserActivity extends BaseActivity2 implements View.OnClickListener {

    protected TextView hintText;
    protected Button openButton;
    private ResolveInfo currentDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.setting_default_browser_activity);
        setToolbarTitle("Default browser");
        hintText = (TextView) findViewById(R.id.default_browser_hint);
        openButton = (Button) findViewById(R.id.default_browser_open);
        openButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate so the result reflects any change made in
        // system settings while the screen was in the background.
        ArrayList<ResolveInfo> browsers = BrowserQuery.getDefaultBrowsers(context);
        if (browsers.isEmpty()) {
            // finish does not end this method, so the return keeps it from reading an empty list
            // below.
            finish();
            return;
        }
        // When several browsers are returned, only the first one is named and opened.
        currentDefault = browsers.get(0);
        hintText.setText(currentDefault.loadLabel(getPackageManager()) + " is set as the default browser. "
                + "To choose another one, open its settings, clear its defaults under \"Open by default\", "
                + "then come back and turn the switch on again.");
    }

    @Override
    public void onClick(View v) {
        // currentDefault is null until the first onResume, so an earlier click does nothing.
        if (v.getId() == R.id.default_browser_open && currentDefault != null) {
            // A "package:" URI plus the package name selects that app's details page in system
            // settings.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + currentDefault.activityInfo.packageName));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // This catches only a missing settings activity; the screen stays open so the user
                // can try again.
                showMessage("Changes were unsuccessful, please go back and try again.");
            }
        }
    }
}
