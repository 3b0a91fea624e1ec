/*
 * Pairs a channel with a version code; RatePrompt compares the stored pair with the running build
 * to decide whether to ask for an update.
 */
package com.evdetra.browser.promo;

import org.json.JSONException;
import org.json.JSONObject;

import com.evdetra.browser.network2.ApiKeys;

public class VersionInfo {
    String channel;
    int versionCode;

    public VersionInfo(String channel, int versionCode) {
        this.channel = channel;
        this.versionCode = versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns null when either key is missing; the channel is read from keyPackageName.
     */
    public static VersionInfo fromJson(JSONObject obj){
        VersionInfo item=null;
        try{
            item=new VersionInfo(obj.getString(ApiKeys.keyPackageName),obj.getInt(ApiKeys.keyVersion));

        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return item;
    }

}
