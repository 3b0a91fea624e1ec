/*
 * Decides at startup which single dialog, if any, the home screen shows: an update request, a
 * promo message or a rating prompt. The decisions read the shared AppState from BrowserApp and two
 * counters kept in preferences. Each counter advances every time it is checked, so every check
 * also moves its schedule forward. The static methods let other code show the rating prompt too,
 * and that prompt stops for good once the user taps the rate button.
 */
package com.evdetra.browser.promo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.util.BrowserUtils;

public class RatePrompt {
    /**
     * Preference keys: ratedKey records that the user chose to rate, and the two counter keys hold
     * how many times each check has run.
     */
    public static String ratedKey = "config_rated";
    public static String counterMessageKey = "config_counter_message";
    public static String counterRateKey = "config_counter_rate";

    /**
     * Used by showRatingPromptWithCallback; onConfirm runs only when the user taps Later.
     */
    public interface Callback {
        public void onConfirm();
    }

    AppState state;


    HomeActivity activity;

    public RatePrompt(HomeActivity activity) {
        this.activity = activity;
        state = BrowserApp.getAppState();
    }


    /**
     * The checks run in a fixed order and stop at the first dialog shown: a channel mismatch, then
     * a newer required version, then the promo on its turn, and the rating prompt otherwise.
     * shouldShowCounterMessage is reached only when no update dialog appears, so its counter does
     * not advance on those starts. When the promo is due but showPromoDialog declines, the rating
     * prompt is tried instead.
     */
    public void showStartupDialog() {

        if (!checkChannelUpdate()) {
            if (!checkMinVersion()) {
                if (shouldShowCounterMessage()) {
                    if (showPromoDialog()) {

                    } else {
                        showRatingPrompt(activity);
                    }
                } else {
                    showRatingPrompt(activity);
                }

            }
        }

    }

    /**
     * Returns whether the dialog was shown. The rate button sets ratedKey before opening the
     * store, which makes every later shouldShowRating false; Later changes nothing, so the prompt
     * returns on its next turn.
     */
    public static boolean showRatingPrompt(Context context) {
        if (shouldShowRating()) {
            new MaterialDialog.Builder(context)
              .title("Rating")
              .content("If you like this app, please give us 5 starts on the market and encourage us to improve it in the future versions.")
              .positiveText("Rate 5 Stars")
              .negativeText("Later")
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                      BrowserApp.getPreferences().putBoolean(ratedKey, true);
                      BrowserUtils.openPlayStore(context);
                  }
              })
              .onNegative(new MaterialDialog.SingleButtonCallback() {

                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {

                  }
              })
              .build()
              .show()
            ;
            return true;
        }
        return false;
    }


    /**
     * Shows the same dialog as showRatingPrompt, but Later runs the callback. The callback does
     * not run on the rate button or when the dialog is not shown, so callers must handle a false
     * return themselves.
     */
    public static boolean showRatingPromptWithCallback(Context context, final Callback callback) {
        if (shouldShowRating()) {
            new MaterialDialog.Builder(context)
              .title("Rating")
              .content("If you like this app, please give us 5 starts on the market and encourage us to improve it in the future versions.")
              .positiveText("Rate 5 Stars")
              .negativeText("Later")
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                      BrowserApp.getPreferences().putBoolean(ratedKey, true);
                      BrowserUtils.openPlayStore(context);
                  }
              })
              .onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                      callback.onConfirm();
                  }
              })
              .build()
              .show()
            ;
            return true;
        }
        return false;
    }


    /**
     * Always false once rated. Otherwise it shows on every ratingInterval-th call: with ratingInterval
     * 3 and counter 0, 1, 2, and so on, it shows at 2, 5, 8. With ratingInterval 1 it shows on every
     * call, and with 0 or less never.
     */
    private static boolean shouldShowRating() {

        if (!BrowserApp.getPreferences().getBoolean(ratedKey)) {
            int ratingInterval = BrowserApp.getAppState().getRatingInterval();
            int counter = BrowserApp.getPreferences().getInt(counterRateKey);
            boolean shouldShow = ratingInterval > 0 && counter % ratingInterval == (ratingInterval - 1);

            // The counter advances whether or not the prompt is due, so each call uses up one step
            // of the cycle.
            counter++;
            BrowserApp.getPreferences().putInt(counterRateKey, counter);
            return shouldShow;
        }


        return false;
    }

    /**
     * Shows on every frequency-th call: with frequency 4 it shows at counter 3, 7, 11, and with
     * frequency 1 on every call. A frequency of 0 or less never shows it.
     */
    public static boolean shouldShowCounterMessage() {
        int frequency = BrowserApp.getAppState().getPromoConfig().getFrequency();



        int counter = BrowserApp.getPreferences().getInt(counterMessageKey);
        boolean shouldShow = frequency > 0 && counter % frequency == (frequency - 1);

        // The counter is advanced and stored on every call, even when frequency is 0 or less, so
        // merely checking moves the schedule on.
        counter++;
        BrowserApp.getPreferences().putInt(counterMessageKey, counter);
        return shouldShow;
    }


    private boolean checkChannelUpdate() {
        // TextUtils.equals treats two nulls as equal, so a stored null channel triggers the dialog
        // only when AppConstants.CHANNEL is non-null.
        if (!TextUtils.equals(state.getVersionInfo().getChannel(), AppConstants.CHANNEL)) {
            showUpdateDialog();
            return true;
        }

        return false;
    }


    private boolean checkMinVersion() {
        // Only a strictly higher stored version code asks for an update: stored 42 against a build
        // of 40 shows the dialog, while 40 against 40 does not.
        if (state.getVersionInfo().getVersionCode() > AppConstants.VERSION_CODE) {
            showUpdateDialog();
            return true;
        }

        return false;
    }


    private boolean showPromoDialog() {
        final PromoConfig promo = state.getPromoConfig();

        if (promo.isEnabled()) {
            // The promo shows when it is enabled and either names no package or names one that is
            // not installed and enabled on this device; an installed, enabled target package
            // suppresses it.
            if (TextUtils.isEmpty(promo.getPackageName()) || !isPackageEnabled(promo.getPackageName(), activity.getPackageManager())) {
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                  .cancelable(promo.isCancelable())
                  .customView(R.layout.z_custom_message_dialog, true)
                  .positiveText(android.R.string.ok)
                  .negativeText(android.R.string.cancel)
                  .onPositive(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(MaterialDialog dialog, DialogAction which) {

                          // The package takes precedence over the URL when both are set.
                          if (!TextUtils.isEmpty(promo.getPackageName())) {
                              BrowserUtils.openApp(activity, promo.getPackageName());
                          } else if (!TextUtils.isEmpty(promo.getUrl())) {
                              BrowserUtils.openUrl(activity, promo.getUrl());
                          }


                      }
                  })
                  .build();


                // Fills the custom layout after build and before show; the layout must contain
                // views with the ids icon, title and body.
                View custom = dialog.getCustomView();

                ImageView icon = (ImageView) custom.findViewById(R.id.icon);
                TextView title = (TextView) custom.findViewById(R.id.title);
                TextView message = (TextView) custom.findViewById(R.id.body);


                if (TextUtils.isEmpty(promo.getIconUrl())) {
                    icon.setVisibility(View.GONE);
                } else {
                    BrowserApp.getImageLoader().loadImage(icon, promo.getIconUrl());
                }

                // Title and body are rendered as HTML, and a null value becomes empty text.
                title.setText(promo.getTitle() == null ? "" : Html.fromHtml(promo.getTitle()));
                message.setText(promo.getBody() == null ? "" : Html.fromHtml(promo.getBody()));

                dialog.show();
                return true;
            }

        }
        return false;
    }


    private void showUpdateDialog() {

        // The dialog is not cancelable, so back presses and outside taps do not dismiss it; OK
        // opens the store listing.
        new MaterialDialog.Builder(activity)
          .title("Update app")
          .content("New version of app was published on Google Play Store.\nPlease update it now.")
          .positiveText(android.R.string.ok)
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                  BrowserUtils.openPlayStore(activity);
              }
          })
          .show();


    }

    /**
     * Returns false when the package is not installed, and otherwise the installed application's
     * enabled flag.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager pm) {
        boolean enabled = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            enabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
        }
        return enabled;

    }


}
