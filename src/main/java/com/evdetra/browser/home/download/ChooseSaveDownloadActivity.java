/*
 * A folder browser for choosing where downloads are saved. newIntent stores the start directory
 * and title in static fields, and onCreate reads them, so callers must build the intent through
 * newIntent. Tapping a subfolder moves into it. Back or the title goes up one level, and at the
 * start directory it closes the screen. The confirm button writes the folder on display to
 * AppSettings as the download path. Because the path state is static, every instance shares it and
 * it stays set after the screen closes.
 */
package com.evdetra.browser.home.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.KActionBar;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.home.download.adapter.ChooseSaveAdapter;
import com.evdetra.browser.inject.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseSaveDownloadActivity extends BaseActivity2 implements View.OnClickListener {

    private static String currentPath = "";     // 当前显示的路径
    private static String rootPath = "";        // 根路径
    private static String title = "";

    protected Button confirmButton;	// 当前文件夹确认
    protected ListView folderList;	// 显示文件夹列表

    private ChooseSaveAdapter folderAdapter;    // 文件夹列表适配器
    private KActionBar actionBar;

    /**
     * Set by the dependency injection call in onCreate; null before that.
     */
    AppSettings settings;

    /**
     * The intent carries no extras; the path and title travel through the static fields set here.
     * The start directory becomes both the current folder and the top limit for navigating up.
     */
    public static Intent newIntent(Context context, String actionTitle, String fullPath){
        currentPath = fullPath;
        rootPath = fullPath;
        title = actionTitle;
        Intent intent = new Intent(context, ChooseSaveDownloadActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before anything reads settings.
        BrowserApp.getAppComponent().inject(this);

        super.setContentView(R.layout.download_choose_activity);
        setActionTitle(title);
        initViews();
        // The first listing runs after initViews, so the adapter it fills already exists.
        showFolder(currentPath);
    }

    @Override
    public void setActionTitle(String titleText) {
        actionBar = (KActionBar) findViewById(R.id.titleBar);
        actionBar.setTitle(titleText);
        actionBar.setOnActionBarListener(new KActionBar.ActionBarListener() {
            @Override
            public void onTitleClick() {
                navigateUp();
            }
        });
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    private void navigateUp(){
        // The start directory is the upper bound: going up from it closes the screen instead of
        // leaving the chosen tree.
        if(currentPath.equals(rootPath)){
            finish();
        }else{
            // Drops the last path segment, e.g. /sdcard/Download/Music becomes /sdcard/Download;
            // deeper paths come from getAbsolutePath, so each level adds one separator to strip.
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            showFolder(currentPath);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_check_this_folder){
            // Saves the folder currently shown, not a tapped row; tapping rows only navigates.
            settings.setDownloadPath(currentPath);
            finish();
        }
    }

    private void initViews(){
        folderList = (ListView)findViewById(R.id.download_folder_list);
        confirmButton = (Button)findViewById(R.id.btn_check_this_folder);
        confirmButton.setOnClickListener(this);
        folderAdapter = new ChooseSaveAdapter(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentPath is updated before showFolder because showFolder builds the title
                // from currentPath, not from its argument.
                currentPath = folderAdapter.getItemAt(position).getPath();
                showFolder(currentPath);
            }
        });
    }

    public void showFolder(final String path){
        // A null or empty path is ignored, and the list keeps what it showed before.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final List infos = listFolders(path);
        if(infos != null){
            // At the start directory the caller's title is shown; deeper folders show their last
            // path segment, e.g. Music for /sdcard/Download/Music.
            if(rootPath.equals(path)){
                setActionTitle(title);
            }else{
                setActionTitle(currentPath.substring(currentPath.lastIndexOf(File.separatorChar) + 1));
            }
            folderAdapter.setItems(infos);
        }
    }

    /**
     * Returns only direct subdirectories and skips lost+found. A missing path, or a directory
     * whose listFiles returns null, gives an empty list rather than an error. Rows appear in the
     * order listFiles returns.
     */
    private List listFolders(String path){
        List<FolderItem> infos = new ArrayList<FolderItem>();
        File file = new File(path);
        if(file.exists()){
            File[] files = file.listFiles();
            if(files != null){
                for(File child : files){
                    if(child.isDirectory() && !child.getName().equals("lost+found")){
                        FolderItem info = new FolderItem();
                        info.setPath(child.getAbsolutePath());
                        info.setName(child.getName());
                        infos.add(info);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * One row: the absolute path used to navigate and the name shown in the list.
     */
    public static class FolderItem {
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        String path;
        String name;
    }

}
