/*
 * Pairs an integer id with a display name read from JSON. parse returns null when id or name is
 * missing or mistyped, and parseList drops those nulls.
 */
package com.evdetra.browser.model;

import com.evdetra.browser.network2.ApiKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NamedItem {
    int id;
    String name;

    public NamedItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static NamedItem parse(JSONObject object) {
        NamedItem item = null;
        try {
            item = new NamedItem(object.getInt(ApiKeys.keyId), object.getString(ApiKeys.keyName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * An entry that is not an object throws and ends the loop, keeping only the items read before
     * it; for [{id 1}, 5, {id 2}] the result holds just the first item.
     */
    public static ArrayList<NamedItem> parseList(JSONArray array) {
        ArrayList<NamedItem> entries = new ArrayList<>();
        try {
            int n = array.length();
            for (int i = 0; i < n; i++) {
                JSONObject object = array.getJSONObject(i);
                NamedItem item = parse(object);
                if (item != null) {
                    entries.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }

}
