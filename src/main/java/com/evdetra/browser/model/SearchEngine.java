/*
 * Describes a search provider by name, image paths, a search URL prefix and a suggestion URL
 * prefix, built either from the built-in list or from JSON. The static lookups scan the engine
 * list held in the app state, which DataSync replaces after each sync. Query text is appended
 * straight onto the prefixes with no encoding done here.
 */
package com.evdetra.browser.model;

import android.text.TextUtils;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.network2.ApiKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine implements Comparable {

    @Override
    public int compareTo(Object another) {
        // The cast makes comparison with any other type throw ClassCastException.
        return compareWith((SearchEngine) another);
    }

    /**
     * Every pair compares equal, so a stable sort keeps list order and the order field plays no
     * part in it.
     */
    public int compareWith(SearchEngine another) {
        return 0;
    }

    String name, logoUrl, iconUrl, searchUrl, suggestUrl;
    boolean defaultFlag = false;
    int order = 0, type = 1;

    /**
     * The first engine with a matching name wins. TextUtils.equals treats two nulls as equal, so a
     * null name matches an engine that has no name.
     */
    public static SearchEngine findByName(String name) {
        for (SearchEngine searchEngine : BrowserApp.getAppState().getSearchEngines()) {
            if (TextUtils.equals(searchEngine.getName(), name)) {
                return searchEngine;
            }
        }
        return null;
    }

    /**
     * The default is the first engine whose type is 0, not one flagged through defaultFlag, and
     * its search URL prefix is returned rather than the engine. The result is null when no engine
     * has type 0.
     */
    public static String getDefault() {
        for (SearchEngine searchEngine : BrowserApp.getAppState().getSearchEngines()) {
            if (searchEngine.getType() == 0) {
                return searchEngine.getSearchUrl();
            }
        }
        return null;
    }

    public SearchEngine() {

    }

    public SearchEngine(String name, String searchUrl) {
        this.name = name;
        logoUrl = "assets://search/" + name + "_logo.png";
        iconUrl = "assets://search/" + name + ".png";
        this.searchUrl = searchUrl;
        suggestUrl = "http://www.google.com/complete/search?output=firefox&hl=en&q=";
    }

    /**
     * These keep defaultFlag false, order 0 and type 1, so getDefault finds no default among them.
     */
    public static ArrayList<SearchEngine> defaultEngines() {
        ArrayList<SearchEngine> searchEngines = new ArrayList<>();
        searchEngines.add(new SearchEngine("Google", "http://www.google.com/search?q="));
        searchEngines.add(new SearchEngine("Yahoo", "http://search.yahoo.com/search?v=web&p="));
        searchEngines.add(new SearchEngine("Bing", "http://www.bing.com/search?q="));
        searchEngines.add(new SearchEngine("YouTube", "http://www.youtube.com/results?search_query="));
        searchEngines.add(new SearchEngine("Amazon", "http://www.amazon.com/s/field-keywords="));
        searchEngines.add(new SearchEngine("DuckDuckGo", "http://www.duckduckgo.com/?q="));
        searchEngines.add(new SearchEngine("Naver", "http://search.naver.com/search.naver?query="));
        searchEngines.add(new SearchEngine("Yandex", "http://www.yandex.ru/yandsearch?text="));
        searchEngines.add(new SearchEngine("Baidu", "http://www.baidu.com/s?from=BAIDU_PARTNER_ID&word="));
        return searchEngines;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Plain concatenation: a prefix ending in "q=" with query "cat" gives that prefix followed by
     * "cat".
     */
    public String getSuggestUrl(String query) {
        return suggestUrl + query;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setSuggestUrl(String suggestUrl) {
        this.suggestUrl = suggestUrl;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public void setDefault(boolean aDefault) {
        defaultFlag = aDefault;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * All eight keys are required. If any is missing or mistyped, the partly built engine is
     * dropped and null is returned.
     */
    public static SearchEngine parse(JSONObject object) {
        SearchEngine searchEngine = null;
        try {
            searchEngine = new SearchEngine();
            searchEngine.setName(object.getString(ApiKeys.keyName));
            searchEngine.setLogoUrl(object.getString(ApiKeys.keyLogo));
            searchEngine.setIconUrl(object.getString(ApiKeys.keyIcon));
            searchEngine.setSearchUrl(object.getString(ApiKeys.keyUrl));
            searchEngine.setSuggestUrl(object.getString(ApiKeys.keySuggestion));
            searchEngine.setDefault(object.getBoolean(ApiKeys.keyDefault));
            searchEngine.setOrder(object.getInt(ApiKeys.keyOrder));
            searchEngine.setType(object.getInt(ApiKeys.keyType));
        } catch (JSONException e) {
            e.printStackTrace();
            searchEngine = null;
        }
        return searchEngine;
    }


    /**
     * Null results are skipped. An entry that is not an object stops the loop, keeping the engines
     * read before it.
     */
    public static ArrayList<SearchEngine> parseList(JSONArray array) {
        ArrayList<SearchEngine> entries = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SearchEngine engine = parse(object);
                if (engine != null) {
                    entries.add(engine);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
