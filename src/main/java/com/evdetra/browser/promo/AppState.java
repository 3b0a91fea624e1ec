/*
 * Holds the app's remotely supplied data and a few counters, and persists the whole object in
 * preferences under one key tied to the current version code. load rebuilds it from that cache,
 * and falls back to a fresh instance with the field defaults when reading throws. Callers change
 * it through the setters and must call save for the changes to survive, since no setter writes
 * through. Accessors return the stored lists themselves, so a caller's edits change this state
 * directly.
 */
package com.evdetra.browser.promo;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.model.BlockRules;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.model.NamedItem;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppState {
    /**
     * Appending VERSION_CODE gives each build its own cache slot, so load does not read back state
     * saved under another version code.
     */
    private static String cacheKey="net_data"+ AppConstants.VERSION_CODE;

    // The field names are the keys of the cached JSON, so they keep their names even where the
    // accessors say better what they hold.
    ArrayList<HotSite> entries= new ArrayList<>();
    ArrayList<HotSite> recentEntries= new ArrayList<>();
    ArrayList<String> searchHistory= new ArrayList<>();

    ArrayList<NamedItem> shortcuts= new ArrayList<>();
    ArrayList<NamedItem> pinnedShortcuts= new ArrayList<>();
    ArrayList<NamedItem> hiddenShortcuts= new ArrayList<>();
    ArrayList<SearchEngine> categories= new ArrayList<>();

    /**
     * Defaults to this build's own channel and version code, so RatePrompt's update checks pass
     * until a different VersionInfo is stored.
     */
    VersionInfo versionInfo =new VersionInfo(AppConstants.CHANNEL,AppConstants.VERSION_CODE);
    PromoConfig promoConfig =new PromoConfig();
    LinkGroup linkGroup =new LinkGroup();

    BlockRules settings=new BlockRules();

    String region="0";

    String token="";
    /**
     * Read as the rating interval; the default of 1 makes the rating prompt due on every check
     * until another value is set.
     */
    int sessionCount =1;


    public AppState(){

    }

    public static AppState load(){
        AppState appState;
        try{
            // Any exception while reading or casting the cached object is swallowed, and a fresh
            // AppState with the field defaults is used instead.
            appState= (AppState) BrowserApp.getPreferences().getObject(cacheKey,AppState.class);
        }catch (Exception e){
            appState=new AppState();
        }
        return  appState;
    }

    public int getRatingInterval() {
        return sessionCount;
    }

    public void setRatingInterval(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public String getAdblockRules() {
        return token;
    }

    public void setAdblockRules(String token) {
        this.token = token;
    }

    public ArrayList<HotSite> getHotSites() {
        return entries;
    }

    public void setHotSites(ArrayList<HotSite> entries) {
        this.entries = entries;
    }

    public BlockRules getSiteAdRules() {
        return settings;
    }

    public void setSiteAdRules(BlockRules settings) {
        this.settings = settings;
    }

    public ArrayList<HotSite> getSearchSites() {
        return recentEntries;
    }

    public void setSearchSites(ArrayList<HotSite> recentEntries) {
        this.recentEntries = recentEntries;
    }

    public ArrayList<String> getBuzzWords() {
        return searchHistory;
    }

    public void setBuzzWords(ArrayList<String> searchHistory) {
        this.searchHistory = searchHistory;
    }

    public ArrayList<NamedItem> getGenres() {
        return shortcuts;
    }

    public void setGenres(ArrayList<NamedItem> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public ArrayList<NamedItem> getCountries() {
        return pinnedShortcuts;
    }

    public void setCountries(ArrayList<NamedItem> pinnedShortcuts) {
        this.pinnedShortcuts = pinnedShortcuts;
    }

    public ArrayList<NamedItem> getYears() {
        return hiddenShortcuts;
    }

    public void setYears(ArrayList<NamedItem> hiddenShortcuts) {
        this.hiddenShortcuts = hiddenShortcuts;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getLastUpdatedTime() {
        return region;
    }

    public void setLastUpdatedTime(String region) {
        this.region = region;
    }

    public PromoConfig getPromoConfig() {
        return promoConfig;
    }

    public void setPromoConfig(PromoConfig promoConfig) {
        this.promoConfig = promoConfig;
    }

    public LinkGroup getLinkGroup() {
        return linkGroup;
    }

    public void setLinkGroup(LinkGroup linkGroup) {
        this.linkGroup = linkGroup;
    }

    public ArrayList<SearchEngine> getSearchEngines() {

        if(ObjectUtils.isEmpty(categories)){
            // Fills in the default engines lazily when ObjectUtils.isEmpty reports the stored list
            // empty, and keeps them in the field, so later calls return that same list.
            categories=SearchEngine.defaultEngines();
        }

        return categories;
    }

    public void setSearchEngines(ArrayList<SearchEngine> categories) {

        if(!ObjectUtils.isEmpty(categories)){
            // Sorts the caller's own list in place by SearchEngine's natural ordering before
            // storing it; an empty list is stored unsorted and is replaced by the defaults on the
            // next getSearchEngines.
            Collections.sort(categories);
        }

        this.categories = categories;
    }

    public void save(){
        // Writes the whole object under cacheKey, replacing the earlier copy; this is the only
        // place the state is persisted.
        BrowserApp.getPreferences().putObject(cacheKey,this);
    }





    /**
     * Case-insensitive substring match on each hot site's URL that keeps the stored order, so
     * query "wiki" matches a URL containing "Wiki". It always returns a new list, which is empty
     * when nothing is stored or nothing matches. query must be non-null, because toLowerCase is
     * called on it.
     */
    public List<HotSite> searchHotSites(String query) {

        List<HotSite> list = null;
        List<HotSite> entries=this.entries;

        if (ObjectUtils.isEmpty(entries)) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();

            for (HotSite entry : entries) {
                if (entry.getUrl().toLowerCase().contains(query.toLowerCase())) {
                    list.add(entry);
                }
            }

        }

        return list;
    }






}
