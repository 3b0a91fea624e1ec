/*
 * Records visited pages as Sugar ORM rows with name, url and a timestamp. visitHistoryItem is
 * keyed by name: it adds a row for an unseen name and otherwise refreshes the time of the first
 * match. Deletion goes by url. The list methods read rows newest first, and because compareTo
 * returns 0 for every pair, the stable sort after loading keeps that order. findItemsContaining
 * and search turn matches into Bookmark2 and HotSite objects.
 */
package com.evdetra.browser.sugar_model;

import com.orm.SugarRecord;
import com.evdetra.browser.R;
import com.evdetra.browser.bookmarks.Bookmark2;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 历史记录界面书签实体
 */
public class History extends SugarRecord implements Comparable<History> {
    String name;
    String icon;
    String url;
    Long time;

    public History() {
    }

    public History(String name, String url) {
        this.name = name;
        this.url = url;
        this.time = System.currentTimeMillis();
    }

    /**
     * 列出所有的历史记录
     */
    public static List<History> getAll() {
        List<History> list = null;
        try {
            list = listAll(History.class, "time desc");
            Collections.sort(list);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives null rather than an empty list, so callers must check for null.
            list = null;
        }
        return list;
    }

    /**
     * Up to count newest rows: count 3 with 10 rows gives 3. The add runs before the check, so
     * count 0 or less still gives one row when any exist.
     */
    public static List<History> getAll(int count) {
        List<History> result = new ArrayList<>();
        try {
            List<History> list = listAll(History.class, "time desc");
            Collections.sort(list);
            int i = 0;
            for (History item : list) {
                result.add(item);
                if (++i >= count) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null on failure, as in getAll().
            result = null;
        }
        return result;
    }

    /**
     * 删除对应的历史记录
     */
    public static void deleteHistoryItem(String url) {
        List<History> list = find(History.class, "url=?", url);
        if (!ObjectUtils.isEmpty(list)) {
            for (History item : list) {
                item.delete();
            }
        }
    }

    /**
     * 访问历史记录
     * 如果同名的记录已经存在，只更新时间戳
     */
    public static void visitHistoryItem(String url, String name) {
        // Matched by name only, so visiting a new url under an existing name just refreshes the
        // old row's time and keeps its url.
        List<History> list = find(History.class, "name=?", name);
        if (ObjectUtils.isEmpty(list)) {
            new History(name, url).save();
        } else {
            History item = list.get(0);
            item.time = System.currentTimeMillis();
            item.save();
        }
    }

    public synchronized List<Bookmark2> findItemsContaining(String pattern) {
        List<Bookmark2> items = new ArrayList<>();
        if (pattern != null) {
            // Wrapped in % for SQL LIKE, so "news" matches any url or name containing it; % or _
            // inside pattern act as wildcards too.
            String p = "%" + pattern + "%";

            int count = 0;

            List<History> list = find(
                    History.class,
                    "url like ? or name like ?",
                    p,
                    p);

            for (History item : list) {
                Bookmark2 bean = new Bookmark2();
                bean.setUrl(item.getUrl());
                bean.setTitle(item.getName());
                bean.setIconRes(R.drawable.kui_menubar_history);
                items.add(bean);
                count++;

                // The check follows the add, so at most five items are returned.
                if (count > 4) {
                    break;
                }
            }
        }

        return items;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int compareTo(History another) {
        return 0;
    }


    /**
     * 查找url包含关键字的历史记录
     */
    public static List<HotSite> search(String key) {
        List<HotSite> list = new ArrayList<>();
        List<History> history = getAll();

        if (!ObjectUtils.isEmpty(history)) {

            for (History item : history) {
                // Case-insensitive substring match on the url only; key must be non-null, and a
                // row with a null url throws.
                if (item.getUrl().toLowerCase().contains(key.toLowerCase())) {
                    list.add(new HotSite(item.getName(), item.getUrl(), item.getIcon()));
                }
            }
        }

        return list;
    }
}
