/*
 * Holds a site's name and URL. The icon URL is built from the name under the assets path and not
 * from the icon field, so "news" gives assetsUrl + "hot/news.png".
 */
package com.evdetra.browser.model;

import com.evdetra.browser.network2.ApiKeys;

public class HotSite {
    String name, url, icon;

    public HotSite(String name, String url, String icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return ApiKeys.assetsUrl + "hot/" + name + ".png";
    }
}
