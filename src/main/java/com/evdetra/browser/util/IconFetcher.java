/*
 * Resolves a page URL to an icon URL and delivers the result through a callback. A stored icon
 * from IconModel is returned at once; otherwise the lookup service is queried over HttpHelper, and
 * the first icon in its JSON "icons" array is reported and then stored. Every failure or empty
 * result on the response paths is reported as an empty string.
 */
package com.evdetra.browser.util;

import android.net.Uri;
import android.text.TextUtils;

import com.evdetra.browser.network2.HttpHelper;
import com.evdetra.browser.sugar_model.IconModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconFetcher{

    /** The icon lookup service; runs and tests point it at the backend stand-in. */
    public static String lookupUrl = "https://icons.better-idea.org/allicons.json?pretty=true&url=";

    public static void fetchIcon(final String url,final IconCallback callback){

        // Cache lookup first; a non-empty stored value skips the network request entirely.
        String icon = IconModel.getIcon(url);

        if (TextUtils.isEmpty(icon)) {
            // The page URL is percent-encoded so it can sit as the value of the trailing url=
            // query parameter.
            HttpHelper.get(lookupUrl + Uri.encode(url), new HttpHelper.ResponseCallback() {

                @Override
                public void onFailure(int reason) {

                    // An empty string reaches ImageLoader.loadImage, which ignores empty values, so
                    // nothing is drawn.
                    callback.onIconFound("");
                }

                @Override
                public void onSuccess(String data) {

                    try {
                        JSONObject result = new JSONObject(data);
                        // optJSONArray returns null when "icons" is missing or not an array, which
                        // the next check routes to the empty result.
                        JSONArray icons = result.optJSONArray("icons");

                        if (icons != null && icons.length() > 0) {
                            // Only the first entry is used; a missing "url" field throws
                            // JSONException and ends in the empty result below.
                            final String iconUrl = icons.getJSONObject(0).getString("url");
                            // The caller is notified before the result is written to IconModel.
                            callback.onIconFound(iconUrl);
                            IconModel.add(url, iconUrl);
                        } else {
                            callback.onIconFound("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onIconFound("");
                    }
                }
            });
        }else{
            callback.onIconFound(icon);
        }

    }

    /**
     * Receives either an icon URL or an empty string when none was found.
     */
    public interface IconCallback{
        void onIconFound(String iconUrl);
    }
}
