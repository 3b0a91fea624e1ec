/*
 * Holds one sponsored app entry read from a JSON object. parse fills every field from required
 * keys and returns null if any key is missing or mistyped, so callers only ever add complete
 * entries.
 */
package com.evdetra.browser.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public String name = "";
    public String image = "";
    public String description = "";
    public String packageName = "";
    /**
     * Keeps 5 only on objects built directly, because a successful parse always overwrites it.
     */
    public int rating = 5;

    public static AppInfo parse(JSONObject object) {
        AppInfo appInfo = null;
        try {
            appInfo = new AppInfo();
            appInfo.name = object.getString("name");
            appInfo.image = object.getString("image");
            appInfo.description = object.getString("description");
            appInfo.packageName = object.getString("package");
            appInfo.rating = object.getInt("rating");
        } catch (JSONException e) {
            e.printStackTrace();
            appInfo = null;
        }
        return appInfo;
    }
}
