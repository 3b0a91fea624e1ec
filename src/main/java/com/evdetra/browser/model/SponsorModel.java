/*
 * Holds the sponsored-app panel settings: a visibility flag, a title and the app list, parsed from
 * JSON and kept as one process-wide instance mirrored to preferences. getInstance loads the stored
 * copy on first use, setInstance replaces and saves it, and shouldShow requires an instance that
 * is visible and has a non-empty app list.
 */
package com.evdetra.browser.model;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorModel {

    /**
     * The key includes the API version, so after a version change a different stored entry is
     * read.
     */
    private static String cacheKey = "sponsor_model" + AppConstants.apiVersion;

    private static SponsorModel instance = null;

    public boolean visible = false;
    public String name = "";
    public ArrayList<AppInfo> apps = new ArrayList<>();

    public static SponsorModel getInstance() {
        // A null result or a read failure leaves instance null, so each later call reads
        // preferences again.
        if (instance == null) {
            try {
                instance = (SponsorModel) BrowserApp.getPreferences().getObject(cacheKey, SponsorModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * The model must not be null, since save is called on it straight away.
     */
    public static void setInstance(SponsorModel sponsorModel) {
        instance = sponsorModel;
        instance.save();
    }

    public void save() {
        BrowserApp.getPreferences().putObject(cacheKey, this);
    }

    /**
     * visibility, name and list are required, and a failure on any of them returns null. Single
     * app entries that fail are skipped, but an entry in list that is not an object throws and
     * discards the whole model.
     */
    public static SponsorModel parse(JSONObject object) {
        SponsorModel sponsorModel = null;
        try {
            sponsorModel = new SponsorModel();
            sponsorModel.visible = object.getBoolean("visibility");
            sponsorModel.name = object.getString("name");
            JSONArray arrayList = object.getJSONArray("list");
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject obj = arrayList.getJSONObject(i);
                AppInfo appInfo = AppInfo.parse(obj);
                if (appInfo != null) {
                    sponsorModel.apps.add(appInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sponsorModel = null;
        }
        return sponsorModel;
    }

    public static boolean shouldShow() {
        return getInstance() != null && getInstance().visible && !ObjectUtils.isEmpty(getInstance().apps);
    }
}
