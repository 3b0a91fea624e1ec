// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only the members this app calls. It loads no ads.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since no ad is ever fetched. */
public final class AdRequest {

    /** Error code passed to onAdFailedToLoad: no ad to show. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
