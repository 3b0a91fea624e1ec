/*
 * Describes a promotional dialog: its text, its icon, the target package or URL, how often it may
 * appear and whether the user can dismiss it. fromJson fills it from a JSON object, and RatePrompt
 * reads it to decide whether to show the dialog and to build it.
 */
package com.evdetra.browser.promo;

import org.json.JSONException;
import org.json.JSONObject;

import com.evdetra.browser.network2.ApiKeys;

public class PromoConfig {
    String title;
    String body;
    String iconUrl;
boolean    enabled=false;

    /**
     * The default of 1 makes the promo message due on every check in
     * RatePrompt.shouldShowCounterMessage.
     */
    int frequency=1;

    boolean cancelable;
    String packageName;
    String url;

    int delay=0;


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }


    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    public void setDelay(int delay) {
        this.delay= delay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getFrequency() {
        return frequency;
    }


    public boolean isCancelable() {
        return cancelable;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Always returns an object, never null. Fields are set in order and the first missing or
     * mistyped key stops the rest. If the icon key is absent, enabled, title and body are filled,
     * while iconUrl, url and packageName stay null, frequency stays 1 and cancelable stays false.
     */
    public  static PromoConfig fromJson(JSONObject object){
        PromoConfig  item=new PromoConfig();

        try{
             item.setEnabled(object.getBoolean(ApiKeys.keyVisibility));
             item.setTitle(object.getString(ApiKeys.keyTitle));
             item.setBody(object.getString(ApiKeys.keyBody));
             item.setIconUrl(object.getString(ApiKeys.keyIcon));
             item.setUrl(object.getString(ApiKeys.keyUrl));

             item.setFrequency(object.getInt(ApiKeys.keyInterval));
             item.setCancelable(object.getBoolean(ApiKeys.keyCancelable));
             item.setPackageName(object.getString(ApiKeys.keyPackage));

            // The delay has its own try, so a missing value falls back to 0 without discarding the
            // fields already read.
            try{
                item.setDelay(object.getInt(ApiKeys.keyVersion));
            }catch (JSONException e){
                   e.printStackTrace();
                item.setDelay(0);
            }


        }catch (JSONException e){
             e.printStackTrace();
        }

   return  item;
    }

}
