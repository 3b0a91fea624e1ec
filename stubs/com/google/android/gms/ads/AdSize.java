// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members this app calls. It loads no ads.
package com.google.android.gms.ads;

/** Banner size tokens; since no ad is shown, they do not affect layout. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
