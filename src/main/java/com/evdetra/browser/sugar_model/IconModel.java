/*
 * Caches one icon string per domain as Sugar ORM rows. Both lookup and insert first reduce their
 * argument through BrowserQuery.getDomainName, so the stored key and the search key match. add
 * keeps the first icon stored for a domain and ignores later ones, and getIcon returns an empty
 * string when no row matches.
 */
package com.evdetra.browser.sugar_model;

import com.orm.SugarRecord;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.util.ObjectUtils;

import java.util.List;

public class IconModel extends SugarRecord {
    String domain;

    String icon;

    public IconModel() {

    }

    public IconModel(String domain, String icon) {
        this.domain = domain;
        this.icon = icon;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * 查找domain对应的icon的信息
     */
    public static String getIcon(String domain) {
        List<IconModel> iconModels = find(IconModel.class, "domain=?", BrowserQuery.getDomainName(domain));
        return ObjectUtils.isEmpty(iconModels) ? "" : iconModels.get(0).getIcon();
    }

    /**
     * 添加新的domain的icon
     */
    public static void add(String domain, String icon) {
        domain = BrowserQuery.getDomainName(domain);
        List<IconModel> iconModels = find(IconModel.class, "domain=?", domain);
        if (ObjectUtils.isEmpty(iconModels)) {
            // Only inserted when no row exists; an existing domain's icon is never replaced here.
            new IconModel(domain, icon).save();
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
