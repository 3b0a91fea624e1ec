package com.evdetra.browser.bookmarks;

import android.graphics.Bitmap;

/**
 *  书签
 */
public class Bookmark2 implements Comparable<Bookmark2> {

    /** url  */
    private String url = "";

    /** 书签标题 */
    private String title = "";

    /** 	文件夹 */
    private String folder = "";

    /** icon */
    private Bitmap favicon = null;

    /** 	图标资源 */
    private int iconRes = 0;

    /** 排序 */
    private int order = 0;

    /**
     * 是否选择
     */
    private boolean selected = false;

    /**
     * 	设置图标资源
     * @param iconRes
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * 设置文件夹
     * @param folder
     */
    public void setFolder(String folder) {
        // null becomes an empty string, as in setUrl and setTitle, so equals, compareTo and
        // hashCode never see null.
        this.folder = (folder == null) ? "" : folder;
    }

    /**
     * 	设置 order
     * @param order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * url
     * @param url
     */
    public void setUrl(String url) {
        this.url = (url == null) ? "" : url;
    }

    /**
     * title
     * @param title
     */
    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int compareTo(Bookmark2 another) {
        // Orders by title, then url; folder, iconRes and order are ignored, so this can return 0
        // where equals is false.
        int result = title.compareTo(another.title);

        if (result == 0) result = url.compareTo(another.url);

        return result;
    }

    /**
     * 比较
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // order, favicon and selected are not compared, so bookmarks differing only in them are
        // equal.
        return (this == o) || (o != null) && (o instanceof Bookmark2) &&
                (iconRes == ((Bookmark2)o).iconRes) && (title.equals(((Bookmark2)o).title)) &&
                (url.equals(((Bookmark2) o).url)) && (folder.equals(((Bookmark2)o).folder));
    }

    /**
     * 散列码
     * @return
     */
    @Override
    public int hashCode() {
        // Uses only url, iconRes, title and folder, which equals also compares, so equal bookmarks
        // hash alike.
        int hashCode = url.hashCode();

        hashCode = hashCode * 0x1F + iconRes;

        hashCode = hashCode * 0x1F + title.hashCode();

        hashCode = hashCode * 0x20 + folder.hashCode();

        hashCode = hashCode * 0x1F + iconRes;

        return hashCode;
    }
}
