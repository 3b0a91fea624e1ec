/*
 * Persists browser bookmarks and bookmark folders as Sugar ORM records in one table, where
 * folder=1 marks a folder and parent holds the id of the containing folder, with 0 meaning the
 * root. Static helpers query by parent, url or id. getFolders walks the folder tree depth first,
 * and getAllFolder and removeFolder reuse it. getFolderLevel climbs the tree through
 * getParentBookmark instead. compareTo puts folders before items and then orders by creation time.
 */
package com.evdetra.browser.sugar_model;

import com.orm.SugarRecord;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 浏览器内置界面书签实体
 */
public class Bookmark extends SugarRecord implements Comparable<Bookmark> {
    String name;
    String icon;
    String url;
    int folder = 0;// 1 表示文件夹，0 表示书签
    long parent = 0;// 父文件夹的id，0 表示根目录
    /**
     * Boxed; compareTo unboxes it, so every record that gets sorted needs a non-null time, which
     * both field-setting constructors provide.
     */
    Long time;// 创建时间，用于排序

    /**
     * No-argument constructor that Sugar ORM uses when it builds records from rows; it leaves time
     * null until the row's value is loaded.
     */
    public Bookmark() {

    }

    public Bookmark(long parent, String name) {
        this.name = name;
        folder = 1;
        this.parent = parent;
        time = System.currentTimeMillis();
    }

    /**
     * Items are always created at the root; setParent moves them afterwards.
     */
    public Bookmark(String name, String url) {
        this.name = name;
        this.url = url;
        folder = 0;
        this.parent = 0;
        time = System.currentTimeMillis();
    }

    /**
     * 按照parentID查找所有的文件信息
     */
    public static List<Bookmark> getAll(long parent) {
        List<Bookmark> list = find(Bookmark.class, "parent=?", String.valueOf(parent));
        // Sorted only when isEmpty reports entries: folders first, then by time.
        if (!ObjectUtils.isEmpty(list)) {
            Collections.sort(list);
        }
        return list;
    }

    /**
     * 添加一个文件夹
     */
    public static void addFolder(long parent, String name) {
        new Bookmark(parent, name).save();
    }

    /**
     * 添加一个item
     */
    public static void addItem(String name, String url) {
        new Bookmark(name, url).save();
    }

    /**
     * 根据id查找书签信息
     */
    private static Bookmark getItemById(long id) {
        return findById(Bookmark.class , id);
    }

    public static List<Bookmark> getAllFolder() {
        List<Bookmark> list = new ArrayList<>();
        // The first entry is an unsaved root entry named "Bookmarks" with parent 0, followed by
        // every folder in depth-first order: a root folder A holding B gives [root, A, B].
        list.add(new Bookmark(0, "Bookmarks"));
        getFolders(0, list);
        return list;
    }

    public static boolean isContained(String url) {
        // True when at least one record has exactly this url.
        if (ObjectUtils.isEmpty(find(Bookmark.class, "url=?", url))) {
            return false;
        }
        return true;
    }

    public static void removeItem(String url) {
        List<Bookmark> list = find(Bookmark.class, "url=?", url);
        if (!ObjectUtils.isEmpty(list)) {
            // Only the first match is deleted; further records with the same url stay.
            list.get(0).delete();
        }
    }

    /**
     * Appends each folder under parentId, each followed at once by its own subfolders, so the list
     * comes out in pre-order; one query runs per folder visited, and recursion depth follows
     * nesting depth.
     */
    private static void getFolders(long parentId, List<Bookmark> list) {
        List<Bookmark> children = find(Bookmark.class, "folder=1 and parent=?", String.valueOf(parentId));
        if (!ObjectUtils.isEmpty(children)) {
            for (Bookmark folder : children) {
                list.add(folder);
                getFolders(folder.getId(), list);
            }
        }
    }

    /**
     * 通过文件夹的ID去找对应的父文件夹
     */
    public static Bookmark getParentBookmark(Bookmark bookmark) {
        // Finds the folder whose id equals this bookmark's parent value, or null when no folder
        // row has that id.
        List<Bookmark> list = find(Bookmark.class, "folder=1 and id=?", String.valueOf(bookmark.getParentId()));
        return ObjectUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * 删除该文件夹下的所有子文件夹
     */
    public void removeFolder() {
        // Deletes only the folders found by getFolders; the folder itself and the non-folder
        // bookmarks under it are not deleted here.
        if (isFolder()) {
            List<Bookmark> children = new ArrayList<>();
            getFolders(getId(), children);
            for (Bookmark folder : children) {
                folder.delete();
            }
        }
    }

    public int getFolderLevel() {
        Bookmark parent = getParentBookmark(this);
        // Counts up the parent chain, one query per step: a root bookmark is level 1, and one
        // inside a root folder is level 2.
        int level = 1;
        while (parent!= null){
            level++;
            parent = getParentBookmark(parent);
        }
        return level;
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

    public void setParent(long parent) {
        this.parent = parent;
    }

    public Long getTime() {
        return time;
    }

    public boolean isFolder() {
        return folder == 1;
    }

    public long getParentId() {
        return parent;
    }

    @Override
    public int compareTo(Bookmark another) {
        // Same kind: older first by time. Mixed kinds: folders sort before bookmarks.
        if (isFolder() == another.isFolder()) {
            return Long.compare(getTime(), another.getTime());
        } else {
            if (isFolder()) {
                return -1;
            }
            return 1;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
