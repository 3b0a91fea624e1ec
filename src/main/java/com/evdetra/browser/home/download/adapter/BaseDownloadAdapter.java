/*
 * Shared base for the download list adapters. It routes RecyclerView's create and bind calls to
 * onCreateItemHolder and onBindItemHolder, which subclasses override. It also keeps the
 * selection-mode flag and the click and control listeners that subclass rows call. setFileIcon
 * picks a file-type icon by searching the download's name for known extension substrings.
 */
package com.evdetra.browser.home.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter.ItemViewHolder;
import com.evdetra.browser.sugar_model.DownloadData;

import java.util.List;

public class BaseDownloadAdapter<T extends ItemViewHolder> extends BaseRecyclerAdapter {


    /**
     * Called by a row with its download and the status code the row requests; the downloading
     * adapter passes 4 from its pause icon and 3 from its start and restart icons.
     */
    public interface ItemClickListener {
        void onItemClick(DownloadData data, int status);
    }

    /**
     * Called with the row position and its download when that row's control button is tapped.
     */
    public interface ItemControlListener {
        void onItemControl(int position, DownloadData data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Unchecked cast: the holder must be the T type that onCreateItemHolder produced.
      onBindItemHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public ItemControlListener controlListener;
    public ItemClickListener itemClickListener;
    private boolean selectionMode = false;

    public BaseDownloadAdapter(Context context, List items, int resource) {
        super(context, items, resource);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Rebinds every row so each one switches between checkbox and control button.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setControlListener(ItemControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * The base version returns null, so a subclass must override this or onCreateViewHolder.
     */
    public T onCreateItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindItemHolder(T holder, int position){};

    /**
     * Marks each position from 0 to getItemCount() minus 1 through the base adapter's setSelected.
     */
    public void selectAll() {
        int size = getItemCount();

        for (int i = 0; i < size; i++) {
            setSelected(i);
        }
    }

    public void clearAll() {
        clearSelections();
    }

    public void setFileIcon(ImageView imageIcon, DownloadData item) {
        // getFileTypeIndex only returns 0 to 6, so exactly one case always sets an icon.
        switch (getFileTypeIndex(item.getName())) {
            case 0:
                imageIcon.setImageResource(R.drawable.icon_apk);
                break;
            case 1:
                imageIcon.setImageResource(R.drawable.icon_doc);
                break;
            case 2:
                imageIcon.setImageResource(R.drawable.icon_music);
                break;
            case 3:
                imageIcon.setImageResource(R.drawable.icon_video);
                break;
            case 4:
                imageIcon.setImageResource(R.drawable.icon_pic);
                break;
            case 5:
                imageIcon.setImageResource(R.drawable.icon_zip);
                break;
            case 6:
                imageIcon.setImageResource(R.drawable.icon_other);
                break;
        }
    }

    /**
     * Matches are case-sensitive substrings anywhere in the name, and groups are tested in a fixed
     * order, so the first group that matches wins. For example, "backup.zip.pdf" contains "zip"
     * and returns 5 before "pdf" is tested, while "SONG.MP3" matches nothing and returns 6.
     */
    private int getFileTypeIndex(String name) {
        // downloads without a name get the generic icon
        if (name == null) {
            return 6;
        }
        if (name.contains("zip") || name.contains("rar") || name.contains("7z")
                || name.contains("bz") || name.contains("tar")) {
            return 5;
        } else if (name.contains("mp4") || name.contains("3gp") || name.contains("mpg")) {
            return 3;
        } else if (name.contains("jpg") || name.contains("gif") || name.contains("png")
                || name.contains("jpeg") || name.contains("bmp")) {
            return 4;
        } else if (name.contains("doc") || name.contains("pdf")) {
            return 1;
        } else if (name.contains("mp3") || name.contains("wav")) {
            return 2;
        } else if (name.contains("apk")) {
            return 0;
        }

        return 6;
    }
}
