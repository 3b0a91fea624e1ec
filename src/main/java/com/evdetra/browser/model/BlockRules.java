/*
 * Keeps host substring lists for blocking and allowing, filled from a JSON object by parse and
 * consulted by checkUrl. parse tolerates a missing allow array but needs block and interval, and
 * on failure it still returns the rules read so far. checkUrl reads the rules stored in the app
 * state rather than any instance, so new rules take effect once DataSync stores them there.
 */
package com.evdetra.browser.model;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.network2.ApiKeys;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockRules {

    ArrayList<String> blockList;
    ArrayList<String> allowList;
    int interval;

    public BlockRules() {
        blockList = new ArrayList<>();
        allowList = new ArrayList<>();
        // Stays at 2 when the JSON has no valid interval, because parse returns the partly filled
        // object.
        interval = 2;
    }

    public ArrayList<String> getBlockList() {
        return blockList;
    }

    public ArrayList<String> getAllowList() {
        return allowList;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public static BlockRules parse(JSONObject object) {
        BlockRules blockRules = new BlockRules();

        try {
            // The allow array is optional; optJSONArray yields null instead of throwing, and the
            // loop condition then skips it.
            JSONArray allowArray = object.optJSONArray(ApiKeys.keyAllow);
            for (int i = 0; allowArray != null && i < allowArray.length(); i++) {
                String host = allowArray.getString(i);
                blockRules.getAllowList().add(host);
            }

            JSONArray blockArray = object.getJSONArray(ApiKeys.keyBlock);
            for (int i = 0; i < blockArray.length(); i++) {
                String host = blockArray.getString(i);
                blockRules.getBlockList().add(host);
            }
            blockRules.setInterval(object.getInt(ApiKeys.keyInterval));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blockRules;
    }

    // Returns 0 when the host is blocked, 1 when it is explicitly allowed, 2 when no rule matches.
    public static int checkUrl(String url) {
        BlockRules blockRules = BrowserApp.getAppState().getSiteAdRules();
        ArrayList<String> allowList = blockRules.getAllowList();
        ArrayList<String> blockList = blockRules.getBlockList();


        String host = null;
        try {
            host = HostFilter.extractHost(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A URL whose host cannot be extracted is treated as blocked.
            return 0;
        }
        try {
            // Block entries are checked first, so a host matching both lists yields 0. Matching is
            // by substring: entry "ads" matches host "myads.site.org", and an empty entry matches
            // every host.
            for (String ignore : blockList) {
                if (host.contains(ignore)) {
                    return 0;
                }
            }
            for (String bypass : allowList) {
                if (host.contains(bypass)) {
                    return 1;
                }
            }
        } catch (Exception e) {
            // Any runtime failure in the loops, such as a NullPointerException if host is null,
            // falls through to 2.
            e.printStackTrace();
        }
        return 2;
    }

}
