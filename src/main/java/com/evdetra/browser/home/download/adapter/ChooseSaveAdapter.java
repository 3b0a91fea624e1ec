/*
 * ListView adapter that shows folder names. setItems swaps in a list and refreshes the view, and
 * each row's text comes from the FolderItem at that position. Until setItems is called, the
 * adapter reports zero rows.
 */
package com.evdetra.browser.home.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity;

import java.util.List;

public class ChooseSaveAdapter extends BaseAdapter {

    Context context;
    List items;

    public ChooseSaveAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The list is stored by reference, so later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null when no list is set; otherwise every element must be a FolderItem, or the cast
     * throws.
     */
    public ChooseSaveDownloadActivity.FolderItem getItemAt(int position) {
        return items != null ? (ChooseSaveDownloadActivity.FolderItem) items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the ListView offers no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.download_choose_item, null);
        }
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(getItemAt(position).getName());
        return convertView;
    }
}
