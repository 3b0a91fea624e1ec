/*
 * Collects the server endpoints and the JSON field names shared by the parsers and DataSync. The
 * derived URLs are built from serverUrl once, when the class initializes. Because the fields are
 * not final, reassigning serverUrl later leaves coreUrl, assetsUrl and dataUrl unchanged, though
 * HttpHelper's relay check reads the current value.
 */
package com.evdetra.browser.network2;

import com.evdetra.browser.AppConstants;

public class ApiKeys {
    public static String serverUrl = "https://backend.example/";
    /**
     * With an apiVersion of 3 this is serverUrl + "core/v3/".
     */
    public static String coreUrl = serverUrl + "core/v" + AppConstants.apiVersion + "/";
    /**
     * HttpHelper prefixes this to a failed request's full URL after turning its '?' into '&'.
     */
    public static String redirectUrl = "https://relay.example/redirect.php?redirect=";
    public static String assetsUrl = serverUrl + "assets/";
    /**
     * Ends in an open query parameter. DataSync appends the last-updated token, or "0" to request
     * everything.
     */
    public static String dataUrl = coreUrl + "get_data.php?last_updated_time=";





    /**
     * Field names in the sync response, used as the key strings for JSONObject lookups.
     */
    public static String keyVersion = "version";
    public static String keyBuzz = "buzz";
    public static String keyHotSite = "hot_site";
    public static String keyRecommendSite = "recommend_site";
    public static String keySearchSite = "search_site";
    public static String keyUrl = "url";
    public static String keyIcon = "icon";
    public static String keyResult = "result";
    public static String keyTopSite = "top_site";
    public static String keyOrder = "order";
    public static String keyPackageName = "package_name";
    public static String keyPackage = "package";
    public static String keyLastUpdatedTime = "last_updated_time";
    public static String keyBody = "body";
    public static String keyInterval = "interval";
    public static String keyVisibility = "visibility";
    public static String keyCancelable= "cancelable";
    public static String keyMessage= "message";
    public static String keyCustomBanner = "custom_banner";
    public static String keyBlockRules = "block_rules";

    public static String keyId = "id";
    public static String keyName = "name";
    public static String keyGenre = "genre";
    public static String keyCountry = "country";
    public static String keyYear = "year";
    public static String keyTitle = "title";
    public static String keyAppId = "app_id";
    public static String keyBanners = "banners";
    public static String keyInter = "inter";
    public static String keySearchEngine = "search_engine";
    public static String keyApps = "apps";
    public static String keyLogo = "logo";
    public static String keySuggestion = "suggestion";
    public static String keyDefault = "default";
    public static String keyRatingInterval = "rating_interval";
    public static String keyType = "type";

    /**
     * Names the object holding the allow and block arrays that BlockRules.parse reads.
     */
    public static String keySiteAds = "site_ads";
    public static String keyAllow = "allow";
    public static String keyBlock = "block";



}
