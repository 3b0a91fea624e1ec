/*
 * Binds a list of storage volumes to rows that show each volume's label, a type icon, a used-space
 * bar and an available/total line. getView recycles rows through a ViewHolder and picks a grouped
 * background by row position. It then queries the filesystem through the static StatFs helpers,
 * whose byte counts formatSize turns into short B/K/M/G strings. The helpers swallow any failure
 * and report 0, so an unreadable path shows as 0B with an empty bar instead of breaking the list.
 */
package com.evdetra.browser.home.setting.storage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core2.StorageVolume;

import java.io.File;
import java.util.List;

public class StorageAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Raw list whose entries getView casts to StorageVolume; a null list is treated as empty by
     * getCount, getItem and getView.
     */
    private List items;
    private Context context;

    /**
     * Keeps the caller's list reference, so later edits to that list appear once the adapter is
     * asked to redraw.
     */
    public StorageAdapter(Context pContext, List pItems) {
        context = pContext;
        items = pItems;
        inflater = LayoutInflater.from(pContext);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return items != null ? items.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Ids follow positions, not items, so the same volume can get a different id after the
        // list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Out-of-range positions yield no row instead of an exception from items.get.
        if ((items == null) || (items.size() <= position)) {
            return null;
        }

        ViewHolder holder = null;

        // A fresh row is inflated and its children cached in a ViewHolder tag, while a recycled
        // row reuses that holder, so every field below must be set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_storage_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.relative_lyt);
            holder.typeView = (TextView) convertView.findViewById(R.id.storage_type);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.storage_pb);
            holder.spaceView = (TextView) convertView.findViewById(R.id.storage_space);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // Backgrounds form a grouped card: a lone row gets the white rectangle, the first of
        // several the top selector, the last the bottom one, and any other the middle one. With
        // two items, position 0 gets top and position 1 gets bottom.
        if (position == 0) {
            StateListDrawable d;
            if (getCount() == 1) {
                d = (StateListDrawable) context.getResources().getDrawable(R.drawable.selector_button_rect_white);
            } else {
                d = (StateListDrawable) context.getResources().getDrawable(R.drawable.setting_item_top_selector);
            }
            // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
            // setBackgroundDrawable.
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                holder.layout.setBackgroundDrawable(d);
            } else {
                holder.layout.setBackground(d);
            }
        } else if (position == (items.size() - 1)) {
            StateListDrawable d = (StateListDrawable) context.getResources().getDrawable(R.drawable.setting_item_bottom_selector);
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                holder.layout.setBackgroundDrawable(d);
            } else {
                holder.layout.setBackground(d);
            }
        } else {
            StateListDrawable d = (StateListDrawable) context.getResources().getDrawable(R.drawable.setting_item_middle_selector);
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                holder.layout.setBackgroundDrawable(d);
            } else {
                holder.layout.setBackground(d);
            }
        }

        // A null entry leaves a recycled row showing whatever it held before.
        StorageVolume item = (StorageVolume) items.get(position);
        if (item != null) {
            String path = item.getPath();
            String availableLable = context.getString(R.string.s_download_text_availableSpace);
            String available = formatSize(getAvailableSize(path));

            String totalLable = context.getString(R.string.s_total_available);
            String total = formatSize(getTotalSize(path));

            // Clamped to 0..100 so the progress bar always receives a valid percentage.
            int percent = getUsedPercent(path);
            if (percent < 0) {
                percent = 0;

            } else if (percent > 100) {
                percent = 100;
            }

            // Only a label exactly equal to the internal-card string gets the internal icon; every
            // other label gets the external-storage icon.
            if (!item.getLabel(context).equals(context.getString(R.string.s_download_innerSDCard))) {
                setIconDrawable(holder.typeView, R.drawable.download_extra_storage);
            } else {
                setIconDrawable(holder.typeView, R.drawable.download_internal_storage);
            }
            holder.typeView.setText(item.getLabel(context));
            holder.progressBar.setProgress(percent);
            // Yields text such as "<available label> 1.5G , <total label> 32.0G" using the
            // localized labels.
            holder.spaceView.setText(String.format("%s %s , %s %s", availableLable, available, totalLable, total));
        }

        return convertView;
    }

    /**
     * Compound drawables need explicit bounds; the drawable's minimum size draws the icon at its
     * natural size, left of the text.
     */
    void setIconDrawable(TextView itemView, int iconId) {
        Drawable iconImg = context.getResources().getDrawable(iconId);
        iconImg.setBounds(0, 0, iconImg.getMinimumWidth(), iconImg.getMinimumHeight());
        itemView.setCompoundDrawables(iconImg, null, null, null);
    }

    /**
     * Thresholds are binary: under 1024 prints whole bytes, under 1 MiB truncated kilobytes (1536
     * gives "1K"), under 1 GiB megabytes with one decimal (5242880 gives "5.0M"), otherwise
     * gigabytes (3221225472 gives "3.0G"). The decimal separator follows the default locale.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size < 1024) {
            suffix = String.format("%dB", size);
        } else if (size < 1048576) {
            suffix = String.format("%dK", size / 1024);
        } else if (size < 1048576 * 1024) {
            suffix = String.format("%.1fM", size / 1048576.0);
        } else {
            suffix = String.format("%.1fG", size / (1048576.0 * 1024));
        }
        return suffix;
    }


    public class ViewHolder {
        public LinearLayout layout;
        public TextView typeView;
        public ProgressBar progressBar;
        public TextView spaceView;
    }

    /**
     * Free space as available blocks times block size, multiplied in a long so large volumes do
     * not overflow an int. Any error, such as a path that does not exist, is swallowed and gives
     * 0.
     */
    public static long getAvailableSize(String path) {
        long size = 0;
        try {
            StatFs fsInfo = new StatFs(new File(path).getPath());
            long availBlocks = fsInfo.getAvailableBlocks();
            size = availBlocks * fsInfo.getBlockSize();
        } catch (Throwable tr) {
        }
        return size;
    }

    /**
     * Same calculation with the total block count; an empty or null path skips StatFs and returns
     * 0.
     */
    public static long getTotalSize(String path) {
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                StatFs fsInfo = new StatFs(new File(path).getPath());
                long totalBlocks = fsInfo.getBlockCount();
                size = totalBlocks * fsInfo.getBlockSize();
            } catch (Throwable tr) {
            }
        }
        return size;
    }

    /**
     * For example, 1000 total blocks with 250 free gives 75. The result is truncated. It is 0 when
     * nothing is used, when the total is 0, or when the call fails.
     */
    public static int getUsedPercent(String path) {
        int percent = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                StatFs fsInfo = new StatFs(new File(path).getPath());
                long totalBlocks = fsInfo.getBlockCount();
                long usedBlocks = totalBlocks - fsInfo.getAvailableBlocks();
                if ((usedBlocks > 0) && (totalBlocks > 0)) {
                    // Multiplying by 100 before dividing keeps the whole-percent result, and the
                    // long product avoids overflow on large block counts.
                    percent = (int) ((usedBlocks * 100) / totalBlocks);
                }
            } catch (Throwable tr) {
            }
        }
        return percent;
    }
}
