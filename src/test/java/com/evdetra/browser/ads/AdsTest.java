/*
 * Tests the app's ads code against shadows of MobileAds and InterstitialAd that only record the
 * app id, the unit id and the number of shows, in static fields. setUp starts the local backend
 * and resets those fields, and tearDown closes the browser and stops the server. Each test opens
 * the browser either after the splash's sync, which stores the server's data, or without it. It
 * then fakes full-screen video through the tab's WebChromeClient and inspects the banner container
 * and the window's decor for ads.
 */
package com.evdetra.browser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Ads on the SDK stand-in, which never loads an ad: what the app asks of the SDK, and its branch for no ad. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.ads",
        shadows = {AdsTest.ShadowMobileAds.class, AdsTest.ShadowInterstitialAd.class})
public class AdsTest {

    // These must equal what the local backend serves; the tests compare them verbatim with what
    // the app passes to the SDK.
    private static final String SERVER_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    private static final String SERVER_INTER_ID = "ca-app-pub-3940256099942544/1033173712";

    /** Records the app id the SDK is started with. */
    @Implements(value = MobileAds.class, isInAndroidSdk = false)
    public static class ShadowMobileAds {
        /**
         * Static, so the value is shared across tests and reset in setUp; null means initialize
         * was never called.
         */
        static String appId;

        @Implementation
        protected static void initialize(Context context, String id) {
            appId = id;
        }
    }

    /** Records the unit of the interstitial and the times it was shown. */
    @Implements(value = InterstitialAd.class, isInAndroidSdk = false)
    public static class ShadowInterstitialAd {
        /**
         * Static for the same reason as appId; shown counts show calls across all interstitial
         * instances.
         */
        static String unitId;
        static int shown;

        @Implementation
        protected void setAdUnitId(String id) {
            unitId = id;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // Counts calls of the custom-view callback given to onShowCustomView, that is, how often the
    // app told the page to leave full screen.
    private int hidden;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        ShadowMobileAds.appId = null;
        ShadowInterstitialAd.unitId = null;
        ShadowInterstitialAd.shown = 0;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller is null when a test failed before openBrowser ran.
            controller.close();
        }
        server.stop();
    }

    private void openBrowser(Intent intent) throws Exception {
        // Launch.browser does not record the controller in BrowserMenu's list, which is why
        // tearDown closes it directly.
        controller = Launch.browser(intent);
        activity = controller.get();
    }

    /** The page's video goes full screen, as the WebView tells the tab's chrome client. */
    private VideoView playFullScreen() {
        VideoView video = new VideoView(activity);
        // The lambda is the CustomViewCallback; each call of onCustomViewHidden adds one to
        // hidden.
        shadowOf(activity.getTabManager().getCurrentTab().getWebView()).getWebChromeClient()
                .onShowCustomView(video, () -> hidden++);
        // Runs what the app posts on showing the video before the tests look for the overlay.
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    /** The ad over the full-screen video, or null. */
    private AdView overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is expected as the decor's last child: a LinearLayout whose first child is
        // an AdView. Anything else counts as no overlay.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof LinearLayout && ((LinearLayout) top).getChildAt(0) instanceof AdView
                ? (AdView) ((LinearLayout) top).getChildAt(0) : null;
    }

    /** O1: after the splash's sync the browser starts the ads SDK with the server's app id and sets up its interstitial. */
    @Test
    public void adsStartWithTheServersAppId() throws Exception {
        // The intent the splash sent is passed straight in, so the browser starts as it does after
        // a real launch, with the server's data stored.
        openBrowser(Launch.splash());

        assertEquals(SERVER_APP_ID, ShadowMobileAds.appId);
        assertEquals(SERVER_INTER_ID, ShadowInterstitialAd.unitId);
    }

    /** Without server data (no app id, no ad units) the SDK is not started and no ad is placed. */
    @Test
    public void noServerDataNoAds() throws Exception {
        // No splash runs in this test, so the browser starts without the server's data.
        openBrowser(Launch.browserIntent("https://m.youtube.com/watch?v=1"));
        playFullScreen();

        assertNull(ShadowMobileAds.appId);
        assertNull(ShadowInterstitialAd.unitId);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildCount());
        assertNull(overlay());
    }

    /** O2: the home screen gets the server's first banner (the stand-in never fills it); coming back to home drops it. */
    @Test
    public void homeScreenGetsTheBannerUntilHomeIsEnteredAgain() throws Exception {
        openBrowser(Launch.splash());
        ViewGroup banners = activity.findViewById(R.id.bannerContainer);
        assertEquals(1, banners.getChildCount());
        assertTrue(banners.getChildAt(0) instanceof AdView);

        WebView web = activity.getTabManager().getCurrentTab().getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test then calls onPageStarted itself, as the WebView would on a real load, to drive
        // the app's page-change handling.
        activity.loadUrl("https://page.example/");
        client.onPageStarted(web, "https://page.example/", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());
        // Leaving home for a page keeps the banner in place.
        assertEquals(1, banners.getChildCount());

        // Starting about:blank brings the home layout back, and the test expects the banner to be
        // removed at that point.
        client.onPageStarted(web, "about:blank", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());
        assertEquals(0, banners.getChildCount());
    }

    /** O3: a video on a host the server does not block gets the ad laid over it; with no ad loaded, no nag; closing removes it. */
    @Test
    public void videoOnAnAllowedHostGetsTheAdOverlay() throws Exception {
        // The returned intent is unused; the splash runs only so the server's data is stored
        // before the browser opens on a link.
        Launch.splash();
        openBrowser(Launch.browserIntent("https://m.youtube.com/watch?v=1"));

        VideoView video = playFullScreen();
        assertTrue(overlay() != null);
        // Eight seconds of looper time run any delayed posts, such as a message about an ad that
        // never loaded; the test expects no toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Completing the video is how these tests leave full screen; the app's listener receives a
        // null player here.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
    }

    /** The server's lists: a blocked host gets no ad over its video, a host on no list does. */
    @Test
    public void blockedHostGetsNoAdOverItsVideo() throws Exception {
        Launch.splash();
        openBrowser(Launch.browserIntent("https://www.netflix.com/watch/1"));
        playFullScreen();
        assertNull(overlay());

        // The first browser is closed here, because openBrowser overwrites the field and tearDown
        // closes only the last one.
        controller.close();
        openBrowser(Launch.browserIntent("https://video.example.org/1"));
        playFullScreen();
        assertTrue(overlay() != null);
    }

    /** O4: leaving full-screen video asks for the interstitial; the stand-in's never loaded, so none is shown and the page returns. */
    @Test
    public void leavingVideoShowsNoInterstitialThatDidNotLoad() throws Exception {
        Launch.splash();
        openBrowser(Launch.browserIntent("https://m.youtube.com/watch?v=1"));
        VideoView video = playFullScreen();

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();

        // The unit is set but show is never called, and the callback ran once, so the page left
        // full screen without an interstitial.
        assertEquals(SERVER_INTER_ID, ShadowInterstitialAd.unitId);
        assertEquals(0, ShadowInterstitialAd.shown);
        assertEquals(1, hidden);
        assertEquals(View.VISIBLE, activity.getTabManager().getCurrentTab().getWebView().getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
