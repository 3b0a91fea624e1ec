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
     * The key includes VERSION_CODE, so each build reads only its own cache, and state saved under
     * a different version code is not read back.
     */
    private static String cacheKey="net_data"+ AppConstants.VERSION_CODE;

    ArrayList<HotSite> entries= new ArrayList<>();
    ArrayList<HotSite> recentEntries= new ArrayList<>();
    ArrayList<String> searchHistory= new ArrayList<>();

    ArrayList<NamedItem> shortcuts= new ArrayList<>();
    ArrayList<NamedItem> pinnedShortcuts= new ArrayList<>();
    ArrayList<NamedItem> hiddenShortcuts= new ArrayList<>();
    ArrayList<SearchEngine> categories= new ArrayList<>();

    /**
     * Defaults to the built-in channel and version code, so a fresh state never triggers the
     * update checks in RatePrompt.
     */
    VersionInfo versionInfo =new VersionInfo(AppConstants.CHANNEL,AppConstants.VERSION_CODE);
    PromoConfig promoConfig =new PromoConfig();
    LinkGroup linkGroup =new LinkGroup();

    BlockRules settings=new BlockRules();

    String region="0";

    String token="";
    /**
     * Used as the modulus in RatePrompt.shouldShowRating, so it must stay at least 1.
     */
    int sessionCount =1;


    public AppState(){

    }

    /**
     * Any exception while reading the cache falls back to a fresh default state.
     */
    public static AppState load(){
        AppState appState;
        try{
            appState= (AppState) BrowserApp.getPreferences().getObject(cacheKey,AppState.class);
        }catch (Exception e){
            appState=new AppState();
        }
        return  appState;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayList<HotSite> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<HotSite> entries) {
        this.entries = entries;
    }

    public BlockRules getSettings() {
        return settings;
    }

    public void setSettings(BlockRules settings) {
        this.settings = settings;
    }

    public ArrayList<HotSite> getRecentEntries() {
        return recentEntries;
    }

    public void setRecentEntries(ArrayList<HotSite> recentEntries) {
        this.recentEntries = recentEntries;
    }

    public ArrayList<String> getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(ArrayList<String> searchHistory) {
        this.searchHistory = searchHistory;
    }

    public ArrayList<NamedItem> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(ArrayList<NamedItem> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public ArrayList<NamedItem> getPinnedShortcuts() {
        return pinnedShortcuts;
    }

    public void setPinnedShortcuts(ArrayList<NamedItem> pinnedShortcuts) {
        this.pinnedShortcuts = pinnedShortcuts;
    }

    public ArrayList<NamedItem> getHiddenShortcuts() {
        return hiddenShortcuts;
    }

    public void setHiddenShortcuts(ArrayList<NamedItem> hiddenShortcuts) {
        this.hiddenShortcuts = hiddenShortcuts;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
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

    public ArrayList<SearchEngine> getCategories() {

        // An empty category list is replaced by the default engines, which are then kept in this
        // field.
        if(ObjectUtils.isEmpty(categories)){
            categories=SearchEngine.defaultEngines();
        }

        return categories;
    }

    public void setCategories(ArrayList<SearchEngine> categories) {

        // Sorts the caller's own list in place, by SearchEngine's natural order, before storing
        // it.
        if(!ObjectUtils.isEmpty(categories)){
            Collections.sort(categories);
        }

        this.categories = categories;
    }

    public void save(){
        BrowserApp.getPreferences().putObject(cacheKey,this);
    }





    /**
     * Case-insensitive substring match on each entry's URL, keeping entry order. Returns an empty
     * list, not null, when there are no entries.
     */
    public List<HotSite> searchEntries(String query) {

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
