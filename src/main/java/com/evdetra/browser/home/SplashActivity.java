/*
 * Splash screen shown full screen with the version number. It calls DataSync.sync and opens
 * MainActivity once sync reports back. A failed sync is retried once with the flag set to true.
 * Every outcome of either attempt leads to MainActivity, and only a second failure also shows a
 * connection toast.
 */
package com.evdetra.browser.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.activity.StatusBarActivity;
import com.evdetra.browser.network2.DataSync;

public class SplashActivity extends StatusBarActivity {

    protected TextView textVersion;
    protected TextView textName;
    protected ProgressBar progress;

    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set FULLSCREEN --> HIDE STATUS BAR
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen window flag is set before the content view is attached.
        super.setContentView(R.layout.activity_splash);

        initViews();

        // Navigation happens only from the sync callbacks, so the splash stays up until DataSync
        // answers.
        syncAndProceed();
    }

    private void syncAndProceed() {
        DataSync.sync(false, new DataSync.SyncCallback() {
            @Override
            public void onUpdated() {
                goToMainDelayed(0);
            }

            @Override
            public void onNotUpdated() {
                goToMainDelayed(0);
            }

            @Override
            public void onError() {
                // retry once with the flag set
                DataSync.sync(true, new DataSync.SyncCallback() {
                    @Override
                    public void onUpdated() {
                        goToMainDelayed(0);
                    }

                    @Override
                    public void onNotUpdated() {
                        goToMainDelayed(0);
                    }

                    @Override
                    public void onError() {
                        // MainActivity is opened even when both attempts fail. The toast is shown
                        // after the navigation has been posted.
                        goToMainDelayed(0);
                        showToast("Unable to connect to the internet");
                    }
                });
            }
        });
    }

    private void goToMainDelayed(int milis) {
        // Posting to the handler, even with a 0 delay, defers the start until the current callback
        // returns. finish() then removes the splash, so Back from MainActivity does not return
        // here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, milis);
    }

    // turns a version code like 123 into "1.2.3"
    private String formatVersion() {
        String versionCode = String.valueOf(AppConstants.versionCode);
        String result = "";
        for (int i = 0; i < versionCode.length()-1; i++) {
            result += versionCode.substring(i,i+1)+".";
        }
        result += versionCode.substring(versionCode.length()-1);
        return result;
    }

    private void initViews() {
        textVersion = (TextView) findViewById(R.id.textVersion);
        textVersion.setText("Version: " + formatVersion());
        textName = (TextView) findViewById(R.id.textName);
        progress = (ProgressBar) findViewById(R.id.progress);
        int color = Color.parseColor("#03b1f9");
        // SRC_IN tints the spinner's indeterminate drawable in that one color while keeping its
        // shape.
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
