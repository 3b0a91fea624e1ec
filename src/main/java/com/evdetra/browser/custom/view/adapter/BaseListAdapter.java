/*
 * Keeps its own copy of the items, so later changes to the caller's list do not reach the grid.
 * setSites, insertSite and removeSite change that copy and then call notifyDataSetChanged so the
 * attached view redraws. getCount and getItem read the copy directly, and item ids are just
 * positions.
 */
package com.evdetra.browser.custom.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the editable grid: holds the sites, and lets the grid replace, insert and
 * remove them. Subclasses supply getView. The column count is the grid's own (its layout sets
 * numColumns); the adapter only receives it.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items = new ArrayList<>();

    public BaseListAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // A null list leaves the adapter empty rather than failing.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setSites(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void insertSite(int position, Object item) {
        // position must be between 0 and getCount() inclusive, or ArrayList throws
        // IndexOutOfBoundsException; the item already at that position moves one place later.
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeSite(Object item) {
        // Only the first item equal to the argument is removed; when nothing matches, no redraw is
        // requested.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an earlier item is inserted or removed.
        return position;
    }
}
