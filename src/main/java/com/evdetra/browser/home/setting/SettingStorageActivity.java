/*
 * Lists the storage volumes and the current download folder, rebuilding both on every resume. The
 * same list backs the adapter and the click handler, so a tapped row position maps straight to its
 * StorageVolume. The tap passes that volume's label and root path to the folder chooser. settings
 * is injected in onCreate, before onResume reads the download directory from it.
 */
package com.evdetra.browser.home.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core2.StorageVolume;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity;
import com.evdetra.browser.home.setting.storage.StorageAdapter;
import com.evdetra.browser.inject.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download storage screen. It lists the storage volumes with their usage and shows the current
 * download folder. Tapping a volume opens the folder chooser rooted at that volume, which saves the
 * picked folder as the download folder.
 */
public class SettingStorageActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    AppSettings settings;

    protected TextView currentPath;
    protected ListView storageList;
    private List<StorageVolume> volumes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before onResume, which reads settings; without it settings would
        // still be null there.
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.setting_storage_activity);
        setToolbarTitle("Download storage");
        currentPath = (TextView) findViewById(R.id.storage_current_path);
        storageList = (ListView) findViewById(R.id.storage_list);
        storageList.setOnItemClickListener(this);
    }

    /**
     * Volumes and the download folder are reread on every resume, so the screen shows the folder
     * just picked in the chooser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new list and a new adapter each time mean volumes that were mounted or removed in the
        // meantime show up correctly.
        volumes = listVolumes(this);
        storageList.setAdapter(new StorageAdapter(this, volumes));
        currentPath.setText(settings.getDownloadDirectory());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // volumes is the list handed to the current adapter, so position indexes the entry that
        // the row shows.
        StorageVolume volume = volumes.get(position);
        startActivity(ChooseSaveDownloadActivity.newIntent(this, volume.getLabel(this), volume.getPath()));
    }

    /**
     * The primary shared storage comes first: internal storage, or the SD card when it is
     * removable. Each further volume the system offers app folders on is an SD card, taken at its
     * root (the part before "/Android/data/"), numbered from 2 when the primary is an SD card too.
     */
    static List<StorageVolume> listVolumes(Context context) {
        List<StorageVolume> list = new ArrayList<>();
        // The primary volume is always numbered 1, and both flags passed for it follow whether it
        // is removable; each volume added later gets true for both.
        boolean primaryRemovable = Environment.isExternalStorageRemovable();
        list.add(new StorageVolume(1, Environment.getExternalStorageDirectory().getPath(), primaryRemovable, primaryRemovable));
        // getExternalFilesDirs exists only from KitKat, so older systems list the primary volume
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = context.getExternalFilesDirs(null);
            // Numbering continues from 2 when the primary is removable and starts again at 1 when
            // it is not. An internal primary plus one SD card gives 1 and 1; a removable primary
            // plus one SD card gives 1 and 2.
            int index = primaryRemovable ? 2 : 1;
            // Entry 0 is the primary volume's app folder, which is already in the list, so the
            // loop starts at 1.
            for (int i = 1; i < dirs.length; i++) {
                // An unmounted volume is reported as null.
                if (dirs[i] != null) {
                    String path = dirs[i].getPath();
                    // For example, "/storage/sdcard1/Android/data/pkg/files" is cut to
                    // "/storage/sdcard1". A path without that part, or one that starts with it, is
                    // kept whole.
                    int end = path.indexOf("/Android/data/");
                    if (end > 0) {
                        path = path.substring(0, end);
                    }
                    list.add(new StorageVolume(index++, path, true, true));
                }
            }
        }
        return list;
    }
}
