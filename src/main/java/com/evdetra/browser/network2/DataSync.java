/*
 * Fetches the app's remote configuration at most once a day and copies it into the shared app
 * state. sync decides whether to call, HttpHelper fetches the data URL, and the response handler
 * parses every section before writing any of them. It then saves the state, refreshes recommended
 * and top sites and the sponsor model, and reports through SyncCallback. The last-call time is
 * stored only after a response parses, so a failed call is retried on the next sync.
 */
package com.evdetra.browser.network2;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.model.BlockRules;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.model.NamedItem;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.model.SponsorModel;
import com.evdetra.browser.promo.AppState;
import com.evdetra.browser.promo.LinkGroup;
import com.evdetra.browser.promo.PromoConfig;
import com.evdetra.browser.promo.VersionInfo;
import com.evdetra.browser.sugar_model.Recommend;
import com.evdetra.browser.sugar_model.TopSite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSync {
    /**
     * Reports the outcome through onNotUpdated when the call is skipped or the server reports no
     * change, onUpdated after a full update, and onError on network or parse failure.
     */
    public static void sync(boolean forceCheck, final SyncCallback callback) {
        final AppState state = BrowserApp.getAppState();
        String lastUpdated = state.getLastUpdatedTime();
        if (forceCheck) {
            // "0" asks the server for all data and also bypasses the daily limit below.
            lastUpdated = "0";
        }
        // Example: with a last call 3 hours ago and a stored token other than "0", the request is
        // skipped. After 25 hours, or with token "0", it goes ahead.
        long lastCallDate = BrowserApp.getPreferences().getLong("last_call_date", 0L);
        // Skip the request when the last call was less than a day ago, unless a full refresh is requested
        if ((System.currentTimeMillis() - lastCallDate) < DateUtils.DAY_IN_MILLIS && !TextUtils.equals(lastUpdated, "0")) {
            callback.onNotUpdated();
            return;
        }

        HttpHelper.get(ApiKeys.dataUrl + lastUpdated, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A false result means nothing changed, and only the sponsor model is
                    // refreshed.
                    if (jsonObject.getBoolean(ApiKeys.keyResult)) {
                        String lastUpdated = jsonObject.getString(ApiKeys.keyLastUpdatedTime);

                        ArrayList<String> buzzWords;
                        ArrayList<HotSite> hotSites;
                        ArrayList<HotSite> searchSites;

                        ArrayList<NamedItem> genres;
                        ArrayList<NamedItem> years;
                        ArrayList<NamedItem> countries;
                        ArrayList<SearchEngine> searchEngines;

                        BlockRules blockRules;
                        int ratingInterval;
                        String adblockRules;

                        // Every section is parsed before any state is set, so a missing required
                        // key throws here, leaves the state untouched and ends in onError.
                        buzzWords = parseNames(jsonObject.getJSONArray(ApiKeys.keyBuzz));
                        hotSites = parseHotSites(jsonObject.getJSONArray(ApiKeys.keyHotSite));
                        searchSites = parseHotSites(jsonObject.getJSONArray(ApiKeys.keySearchSite));

                        genres = NamedItem.parseList(jsonObject.getJSONArray(ApiKeys.keyGenre));
                        years = NamedItem.parseList(jsonObject.getJSONArray(ApiKeys.keyYear));
                        countries = NamedItem.parseList(jsonObject.getJSONArray(ApiKeys.keyCountry));
                        searchEngines = SearchEngine.parseList(jsonObject.getJSONArray(ApiKeys.keySearchEngine));
                        blockRules = BlockRules.parse(jsonObject.getJSONObject(ApiKeys.keySiteAds));
                        ratingInterval = jsonObject.getInt(ApiKeys.keyRatingInterval);
                        adblockRules = jsonObject.getString(ApiKeys.keyBlockRules);

                        VersionInfo versionInfo = VersionInfo.fromJson(jsonObject);
                        PromoConfig promoConfig = PromoConfig.fromJson(jsonObject.getJSONObject(ApiKeys.keyMessage));
                        LinkGroup linkGroup = LinkGroup.fromJson(jsonObject.getJSONObject(ApiKeys.keyCustomBanner));

                        state.setHotSites(hotSites);
                        state.setBuzzWords(buzzWords);
                        state.setSearchSites(searchSites);

                        state.setYears(years);
                        state.setCountries(countries);
                        state.setGenres(genres);
                        state.setPromoConfig(promoConfig);
                        state.setSearchEngines(searchEngines);
                        state.setRatingInterval(ratingInterval);
                        state.setAdblockRules(adblockRules);
                        state.setSiteAdRules(blockRules);

                        // Version info and link group keep their previous values when the parsers
                        // return null.
                        if (versionInfo != null) {
                            state.setVersionInfo(versionInfo);
                        }
                        if (linkGroup != null) {
                            state.setLinkGroup(linkGroup);
                        }
                        // An empty token is not stored, so the previous one is sent on the next
                        // request.
                        if (!TextUtils.isEmpty(lastUpdated)) {
                            state.setLastUpdatedTime(lastUpdated);
                        }
                        // The state is saved before the recommend and top site updates, so a
                        // missing recommend array still leaves the new state saved but reports
                        // onError without recording the call time.
                        state.save();

                        Recommend.update(jsonObject.getJSONArray(ApiKeys.keyRecommendSite));
                        TopSite.init();
                        try {
                            // Sponsor data is optional: a missing apps object is caught here and
                            // does not change the result reported.
                            SponsorModel.setInstance(SponsorModel.parse(jsonObject.getJSONObject(ApiKeys.keyApps)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onUpdated();
                    } else {
                        try {
                            SponsorModel.setInstance(SponsorModel.parse(jsonObject.getJSONObject(ApiKeys.keyApps)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onNotUpdated();
                    }
                    // Reached only when the response parsed, and written for both result values.
                    BrowserApp.getPreferences().putLong("last_call_date", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // The call time is not stored, so the next sync requests again at once.
                callback.onError();
            }
        });

    }

    /**
     * Entries that are not objects or lack a name are skipped one at a time, so one bad entry
     * never drops the rest.
     */
    private static ArrayList<String> parseNames(JSONArray jsonArray) {
        int count = jsonArray.length();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                list.add(object.getString(ApiKeys.keyName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each entry needs name, url and icon, and incomplete entries are skipped one at a time.
     */
    private static ArrayList<HotSite> parseHotSites(JSONArray jsonArray) {
        int count = jsonArray.length();
        ArrayList<HotSite> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                String name, url, icon;
                name = object.getString(ApiKeys.keyName);
                url = object.getString(ApiKeys.keyUrl);
                icon = object.getString(ApiKeys.keyIcon);
                list.add(new HotSite(name, url, icon));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Implemented by callers of sync, which invokes one method per call.
     */
    public interface SyncCallback {
        void onUpdated();

        void onNotUpdated();

        void onError();

    }
}
