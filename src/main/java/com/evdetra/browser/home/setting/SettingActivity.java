/*
 * Main settings screen. It takes AppSettings from the app component, binds each row, and sends
 * clicks through onClick to sub-screens, the store listing, a feedback email dialog and an about
 * dialog. On each resume, refreshState copies the default-browser status and the ad-block flag
 * into the two check boxes. After that, the resumed flag lets user toggles through, and onPause
 * shuts them out again. A default-browser toggle opens either the system resolver or
 * SettingDefaultBrowserActivity, depending on what BrowserQuery returns.
 */
package com.evdetra.browser.home.setting;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.home.setting.ui.KActivitySpinner;
import com.evdetra.browser.home.setting.ui.KButtonItem;
import com.evdetra.browser.home.setting.ui.KCheckBox;
import com.evdetra.browser.home.setting.ui.SettingItemView;

import java.util.ArrayList;

/**
 * Main settings screen. Row clicks open sub-screens or dialogs, and the two check boxes report
 * through onSettingChanged.
 */
public class SettingActivity extends BaseActivity2 implements View.OnClickListener, SettingItemView.OnSettingChangeListener {

    protected KActivitySpinner personalData;
    protected KActivitySpinner security;
    protected KActivitySpinner sdcardSelect;
    protected KActivitySpinner translateLanguage;
    protected KActivitySpinner pro;
    protected KCheckBox defaultBrowser;
    protected KButtonItem rateUs;
    protected KButtonItem feedback;
    protected KActivitySpinner about;
    protected KCheckBox adBlock;
    /**
     * Set by the inject call in onCreate and null before it.
     */
    AppSettings settings;
    /**
     * True only from the end of onResume until onPause.
     */
    boolean resumed = false;
    /**
     * Result of the last isDefaultBrowser check, written in refreshState.
     */
    boolean isDefaultBrowserSet = false;
    /**
     * True for 100 ms after a default-browser toggle has been handled.
     */
    boolean defaultBrowserPending = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before bindViews, so settings is already set by the time any listener can
        // fire.
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.setting_activity);
        setToolbarTitle("Settings");
        // Must follow setContentView, because findViewById only searches the inflated layout and
        // would return null before it.
        bindViews();

    }

    /**
     * refreshState runs before resumed is set. So on any resume, a change event from syncing
     * the default-browser box does not start the default-browser flow.
     */
    protected void onResume() {
        super.onResume();
        refreshState();
        resumed = true;
    }

    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void refreshState() {
        isDefaultBrowserSet = isDefaultBrowser();
        defaultBrowser.setChecked(isDefaultBrowserSet);
        // If this raises a change event, onSettingChanged writes the same value back into
        // settings.
        adBlock.setChecked(settings.isAdBlockEnabled());

    }

    public void onClick(View v) {
        if (v.getId() == R.id.personal_data) {
            this.startActivity(new Intent(this.context, SettingUserDataActivity.class));
        } else if (v.getId() == R.id.setting_sdcard_select) {
            this.startActivity(new Intent(this.context, SettingStorageActivity.class));
        } else if (v.getId() == R.id.setting_default_translate_language) {
            this.startActivity(new Intent(this.context, SettingTranslateActivity.class));
        } else if (v.getId() == R.id.setting_pro) {
            this.startActivity(new Intent(this.context, SettingAdvancedActivity.class));
        } else if (v.getId() == R.id.setting_rate_us) {
            // The running app's own package name, so both links open this app's listing.
            String applicationPackageName = getPackageName();
            // The market: scheme needs an installed store app. When nothing handles it,
            // startActivity throws ActivityNotFoundException and the catch opens the same listing
            // as an https web page.
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationPackageName)));
            } catch (ActivityNotFoundException e) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackageName)));
            }
        } else if (v.getId() == R.id.setting_feedback) {
            new MaterialDialog.Builder(this)
                    .title("Feedback")
                    .content("Please write your feedback here")
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    .input("Feedback content", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // TextUtils.isEmpty is true for both null and zero-length input, and
                            // then nothing is sent.
                            if (!TextUtils.isEmpty(input)) {
                                sendFeedback(String.valueOf(input));
                            }

                        }


                        private void sendFeedback(String feedback) {

                            // EXTRA_EMAIL and EXTRA_CC take arrays of addresses, which is why
                            // these are one-element arrays.
                            String[] TO = {AppConstants.FEEDBACK_EMAIL};
                            String[] CC = {""};
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            String versionString = "Version: " + AppConstants.VERSION_NAME + "\n";
                            // Puts the version line first, so the body reads "Version: " plus the
                            // version name, a newline, then the typed text.
                            feedback = versionString + feedback;

                            emailIntent.setData(Uri.parse("mailto:"));

                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_CC, CC);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Leopard Browser");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                            try {

                                // The chooser lists the apps that accept this intent. If none can
                                // be started, the catch ends the flow with no message to the user.
                                startActivity(Intent.createChooser(emailIntent, "Choose Email App"));
                            } catch (ActivityNotFoundException ex) {

                            }
                        }
                    })
                    .show();
        } else if (v.getId() == R.id.setting_about) {
            new MaterialDialog.Builder(this.context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                    .title("Leopard Browser")
                    .content("Leopard Browser gives you a great browsing experience in a tiny package. It’s a lightweight browser especially useful to users of Android phones with lower specs and less storage space, but still packed with great features.\n" +
                            "\n" +
                            "Main Features \n" +
                            "★ Tiny Size\n" +
                            "★ Fast Browsing\n" +
                            "★ Smart Downloading\n" +
                            "★ Control Videos with Gestures\n" +
                            "★ Incognito Browsing \n" +
                            "★ Night Mode\n" +
                            "★ More to Discover\n" +
                            "★ Ads Block\n" +
                            "\n" +
                            "★ Tiny Size - Despite its small package, get a great browsing experience!\n" +
                            "★ Fast Browsing - Faster browsing mode for time and data usage saving.\n" +
                            "★ Smart Downloading - Supports multiple, background, and cloud downloading with auto reconnection.\n" +
                            "★ Control Videos with Gestures - Gesture commands added to control video progress and adjust volume.\n" +
                            "★ Incognito Browsing - Incognito browsing protects your privacy.\n" +
                            "★ Night Mode - Switch to night mode to read more comfortably at night.\n" +
                            "★ More to Discover - Cloud Download, QR Code, Free Disk, Save Page, Full Screen, Data Usage, Check Network etc.\n" +
                            "★ Ads Block - Block annoying pop-ups and ads, enjoy clear and clean browsing.")
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        // Does nothing itself. Closing is left to the dialog's default button
                        // handling.
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Only the default-browser and ad-block ids are handled, and any other row is ignored. For the
     * default-browser box isChecked is not read, so a toggle either way starts the flow.
     */
    @Override
    public void onSettingChanged(SettingItemView settingItemView, Boolean isChecked, boolean[] selected) {
        // Toggles of the default-browser box count only while resumed, and not while an
        // earlier toggle is still pending.
        if (settingItemView.getId() == R.id.setting_default_browser && resumed && !defaultBrowserPending) {
            // Ignore further toggles for a short moment
            defaultBrowserPending = true;
            // The Handler posts to the looper of the thread that created it. After 100 ms the flag
            // clears, so a second toggle arriving within that window, such as a fast double tap,
            // is dropped.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    defaultBrowserPending = false;
                }
            }, 100);
            setAsDefaultBrowser(this);

        }else  if(settingItemView.getId() == R.id.ad_block){
            // Written straight through without refreshing the box. refreshState reads the value
            // back on the next resume.
            settings.setAdBlockEnabled(isChecked);
        }
    }


    /**
     * Every row gets a listener here. Clicks go to onClick, and check box changes go to
     * onSettingChanged.
     */
    private void bindViews() {
        this.personalData = (KActivitySpinner) this.findViewById(R.id.personal_data);
        this.personalData.setOnClickListener(this);
        this.security = (KActivitySpinner) this.findViewById(R.id.setting_security);
        this.security.setOnClickListener(this);
        this.sdcardSelect = (KActivitySpinner) this.findViewById(R.id.setting_sdcard_select);
        this.sdcardSelect.setOnClickListener(this);
        this.translateLanguage = (KActivitySpinner) this.findViewById(R.id.setting_default_translate_language);
        this.translateLanguage.setOnClickListener(this);
        this.pro = (KActivitySpinner) this.findViewById(R.id.setting_pro);
        this.pro.setOnClickListener(this);
        this.defaultBrowser = (KCheckBox) this.findViewById(R.id.setting_default_browser);
        // The two check boxes use the change listener rather than a click listener, so their
        // toggles arrive in onSettingChanged.
        this.defaultBrowser.setOnKViewChangeListener(this);
        this.rateUs = (KButtonItem) this.findViewById(R.id.setting_rate_us);
        this.rateUs.setOnClickListener(this);
        this.feedback = (KButtonItem) this.findViewById(R.id.setting_feedback);
        this.feedback.setOnClickListener(this);
        this.about = (KActivitySpinner) this.findViewById(R.id.setting_about);
        this.about.setOnClickListener(this);
        this.adBlock = (KCheckBox) this.findViewById(R.id.ad_block);
        this.adBlock.setOnKViewChangeListener(this);
    }

    /**
     * Returns true when any ResolveInfo from BrowserQuery.getDefaultBrowsers belongs to
     * AppConstants.PACKAGE_NAME. An empty list gives false.
     */
    private boolean isDefaultBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : BrowserQuery.getDefaultBrowsers(this.context)) {
            if (info.activityInfo.packageName.equals(AppConstants.PACKAGE_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an empty list from BrowserQuery, it starts the platform resolver for
     * DEFAULT_BROWSER_URL so the user can pick a handler. With one or more entries, it opens
     * SettingDefaultBrowserActivity instead.
     */
    public void setAsDefaultBrowser(Context context) {
        ArrayList<ResolveInfo> browserAppList = BrowserQuery.getDefaultBrowsers(context);
        if (browserAppList.size() <= 0) {
            // Open the system resolver so the user can pick a browser
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("set_browser_congratulation", "set_browser_congratulation");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(AppConstants.DEFAULT_BROWSER_URL));
                // An explicit component name sends the intent straight to the platform's resolver
                // activity instead of letting the system pick a target.
                intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                context.startActivity(intent);
                // The returns in both the try and the catch keep the empty-list path from falling
                // through to SettingDefaultBrowserActivity.
                return;
            } catch (Exception e) {
                // Any exception from starting the resolver is turned into this message, and
                // nothing else happens.
                showMessage("Changes were unsuccessful, please go back and try again.");
                return;
            }
        }
        context.startActivity(new Intent(context, SettingDefaultBrowserActivity.class));
    }

}
