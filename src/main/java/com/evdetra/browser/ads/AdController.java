/*
 * Shows AdMob banner and interstitial ads whose unit ids come from the app-wide link group config.
 * The constructor builds an interstitial only when the config has a valid primary link, loads it
 * at once and reloads it each time it is closed, so showInterstitial usually finds one ready.
 * showBanner checks the layout, the config and the link at the given index, then hands the link
 * url to createBanner, which starts loading an AdView and appends it to the layout. removeBanner
 * and removeFirstBanner destroy a banner and detach it.
 */
package com.evdetra.browser.ads;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.promo.Link;
import com.evdetra.browser.promo.LinkGroup;

public class AdController {

    HomeActivity activity;
    LinkGroup config;
    /**
     * Stays null when the config has no valid primary link; loadInterstitial and showInterstitial
     * both check for that.
     */
    private InterstitialAd interstitialAd;

    public AdController(HomeActivity activity) {
        this.activity = activity;
        config = BrowserApp.getAppState().getLinkGroup();
        if(config.hasValidPrimaryLink()) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(config.getPrimaryLink().getUrl());
            // Reloading on close keeps a fresh ad ready for the next showInterstitial call.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }

            });
            loadInterstitial();
        }
    }

    /**
     * Returns null when the config title is empty or the config is disabled; otherwise the new
     * banner is already loading and attached to the layout when returned.
     */
    private AdView createBanner(LinearLayout layout, String url, boolean smart) {
        if (TextUtils.isEmpty(config.getTitle()) || !config.isEnabled()) {
            return null;
        }

        AdView av = new AdView(activity);
        av.setAdUnitId(url);
        if(smart) {
            av.setAdSize(AdSize.SMART_BANNER);
        } else {
            av.setAdSize(AdSize.BANNER);
        }
        // create an ad request to load the ad into our ad view
        if (AppConstants.TEST_ADS) {
            // With TEST_ADS set, TEST_DEVICE_ID is registered as a test device in the request.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AppConstants.TEST_DEVICE_ID).build();
            av.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            av.loadAd(adRequest);
        }

        layout.addView(av);
        return av;
    }

    /**
     * Returns null and adds nothing when the layout is GONE, the config is untitled or disabled,
     * the index is out of range or the link is disabled; for example, with two links, index 2
     * returns null.
     */
    public AdView showBanner(LinearLayout layout, int index, boolean smart) {

        if(layout.getVisibility() == View.GONE) {
            return null;
        }

        if (TextUtils.isEmpty(config.getTitle()) || !config.isEnabled()) {
            return null;
        } else {
            if(config.getLinkCount() <= index) {
                return null;
            } else {
                Link link = config.getLinks().get(index);
                if(!link.isEnabled()) {
                    return null;
                } else {
                    return createBanner(layout, link.getUrl(), smart);
                }
            }
        }
    }

    /**
     * Null is ignored, so a null result of showBanner can be passed straight in.
     */
    public void removeBanner(LinearLayout layout, AdView av) {
        if(av != null) {
            av.destroy();
            av.setEnabled(false);
            av.setVisibility(View.GONE);
            layout.removeView(av);
            layout.invalidate();
        }
    }

    public void removeFirstBanner(LinearLayout layout) {
        // Treats child 0 as the banner; an empty layout yields null and nothing happens.
        AdView av = (AdView) layout.getChildAt(0);
        if(av != null) {
            av.destroy();
            av.setEnabled(false);
            av.setVisibility(View.GONE);
            layout.removeView(av);
            layout.invalidate();
        }
    }

    /**
     * Returns whether a load request was issued.
     */
    private boolean loadInterstitial() {
        if(interstitialAd == null) {
            return false;
        }

        AdRequest adRequest;
        if (AppConstants.TEST_ADS) {
            adRequest = new AdRequest.Builder().addTestDevice(AppConstants.TEST_DEVICE_ID).build();
            interstitialAd.loadAd(adRequest);
        } else {
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        return true;
    }

    public void showInterstitial() {
        // When no ad has finished loading, the call does nothing.
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
