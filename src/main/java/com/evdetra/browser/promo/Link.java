/*
 * Holds one URL with an enabled flag, built by fromJson from a JSON object.
 */
package com.evdetra.browser.promo;

import org.json.JSONException;
import org.json.JSONObject;

import com.evdetra.browser.network2.ApiKeys;

public class Link {
    String url;
    boolean enabled=false;

    public Link(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns null when either key is missing or has the wrong type; the exception is only
     * printed, so callers must check for null.
     */
    public static Link fromJson( JSONObject obj){
        Link item =null;

        try{
            item =new Link(
              obj.getString(ApiKeys.keyId),
              obj.getBoolean(ApiKeys.keyVisibility)
            );

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        return item;
    }

}
