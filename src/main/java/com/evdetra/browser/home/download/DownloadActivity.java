/*
 * Shows downloads in two lists, in progress and completed, both loaded from stored DownloadData
 * records. A task that repeats every second reloads the lists and counts. Most user actions (pause
 * or resume, rename, re-download, delete) write through DownloadData and DownloadService and then
 * reload from storage. The edit button turns on a selection mode in both adapters at once. In that
 * mode the periodic reload leaves the lists alone, so selected positions keep naming the same rows
 * until a batch delete or the close control. Long presses and the completed rows' control button
 * open menus for a single item.
 */
package com.evdetra.browser.home.download;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.download.adapter.BaseDownloadAdapter;
import com.evdetra.browser.home.download.adapter.CompletedDownloadAdapter;
import com.evdetra.browser.home.download.adapter.DownloadingDownloadAdapter;
import com.evdetra.browser.service.DownloadService;
import com.evdetra.browser.sugar_model.DownloadData;
import com.evdetra.browser.util.AnimationHelper;
import com.evdetra.browser.util.BrowserUtils;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadActivity extends BaseActivity2 implements View.OnClickListener {
    protected RecyclerView downloadingList;
    protected RecyclerView completedList;

    protected TextView downloadingCount;
    protected TextView completedCount;

    protected LinearLayout controlLayout;
    protected TextView controlButton;

    protected LinearLayout controllerLayout;
    protected LinearLayout deleteLayout;
    protected ImageView deleteIcon;
    protected TextView deleteText;

    com.squareup.otto.Bus eventBus;

    private ImageButton editButton;

    private CompletedDownloadAdapter completedAdapter;
    private DownloadingDownloadAdapter downloadingAdapter;

    /**
     * Kept as fields so item listeners created before the dialog is built can dismiss it when a
     * choice is made.
     */
    private MaterialDialog completedMenuDialog;
    private MaterialDialog downloadingMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.download_activity);
        this.setActionTitle("Downloads");
        // Read after setContentView and setActionTitle; initViews relies on editButton already
        // being set.
        editButton = getActionButton();
        initViews();
    }

    private void initViews(){
        downloadingList = initRecyclerView(R.id.recyclerViewDownloading, createDivider(R.color.divider_light, 0));
        completedList = initRecyclerView(R.id.recyclerViewCompleted, createDivider(R.color.divider_light, 0));

        downloadingCount = (TextView) findViewById(R.id.textDownloadingCount);
        completedCount = (TextView) findViewById(R.id.textCompletedCount);

        editButton.setImageResource(R.drawable.edit_normal);

        // The in-progress list starts empty and is filled by refreshLists at the end of initViews,
        // while completed items are loaded right away.
        List<DownloadData> downloadingItems = new ArrayList<>();
        List<DownloadData> completedItems = DownloadData.getCompleted();

        downloadingAdapter = new DownloadingDownloadAdapter(context, downloadingItems);
        completedAdapter = new CompletedDownloadAdapter(context, completedItems);

        downloadingAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Outside selection mode a tap on an in-progress row does nothing here; its
                // actions come from the long-press menu and the adapter's own click listener.
                if (downloadingAdapter.isSelectionMode()) {
                    downloadingAdapter.toggleSelection(position);
                }
            }
        });
        downloadingAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                DownloadData item = (DownloadData) downloadingAdapter.getItem(position);
                showDownloadingMenu(item, position);
            }
        });

        // A finished task triggers a reload of both lists, so the changed record shows up where
        // storage now places it.
        downloadingAdapter.setOnTaskListener(new DownloadingDownloadAdapter.OnTaskListener() {
            @Override
            public void onTaskFinished(DownloadData data) {
                refreshLists();
            }
        });

        completedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles the row; otherwise the file at the record's
                // stored path is opened.
                if(completedAdapter.isSelectionMode()){
                    completedAdapter.toggleSelection(position);
                }else{
                    DownloadData item = (DownloadData) completedAdapter.getItem(position);
                    BrowserUtils.openFile(DownloadActivity.this, item.getPath());
                }
            }
        });

        completedAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                DownloadData item = (DownloadData) completedAdapter.getItem(position);
                showCompletedMenu(item, position);
            }
        });

        completedAdapter.setControlListener(new BaseDownloadAdapter.ItemControlListener() {
            @Override
            public void onItemControl(int position, DownloadData data) {
                // Fetches the item by position again instead of using the data argument, so the
                // menu gets the same item and position that a long press would give.
                showCompletedMenu((DownloadData) completedAdapter.getItem(position), position);
            }
        });

        downloadingAdapter.setClickListener(new BaseDownloadAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DownloadData item, int status) {
                // Only status values 4 and 3 act here. For 4 the task is stopped through
                // DownloadService and 4 is stored; for 3 it is started again with the record id
                // and tag, and 3 is stored. Any other value only reloads.
                if (status == 4){
                    DownloadService.stopDownload(context, item.getTag());
                    item.setStatus(4);
                    DownloadData.saveData(item);
                }else if (status == 3){
                    // The Long id is unboxed and narrowed to int because startDownload takes an
                    // int id.
                    DownloadService.startDownload(context, (int)item.getId().longValue(), item.getTag(), item);
                    item.setStatus(3);
                    DownloadData.saveData(item);
                }
                refreshLists();
            }
        });

        downloadingList.setAdapter(downloadingAdapter);
        completedList.setAdapter(completedAdapter);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both adapters enter selection mode together. The refresh task and batch delete
                // check only the in-progress adapter's flag, so the two must stay in step.
                downloadingAdapter.setSelectionMode(true);
                completedAdapter.setSelectionMode(true);
                // Selections are cleared on entry so leftovers from an earlier session are not
                // counted.
                completedAdapter.clearAll();
                downloadingAdapter.clearAll();
                AnimationHelper.animateIn(context, controllerLayout, AnimationHelper.AnimationDirection.BOTTOM);
                AnimationHelper.animateIn(context, deleteLayout, AnimationHelper.AnimationDirection.TOP);
                // With nothing selected yet, this greys out the delete button and makes it not
                // clickable.
                updateDeleteState();
                // The button's text is its state: onClick compares it with "Deselect" to choose
                // between clearing and selecting all, so these strings must match exactly.
                controlButton.setText("Select all");
            }
        });

        // Looked up after the edit listener is set, which is fine because that listener only runs
        // on a later click.
        controlLayout = (LinearLayout) findViewById(R.id.titleDownControlLayout);
        controlLayout.setOnClickListener(this);

        controlButton = (TextView) findViewById(R.id.buttonControl);
        controlButton.setOnClickListener(this);

        controllerLayout = (LinearLayout)findViewById(R.id.layoutDownloadController);

        deleteText = (TextView) findViewById(R.id.textDelete);
        deleteIcon = (ImageView) findViewById(R.id.imageDelete);

        deleteLayout = (LinearLayout)findViewById(R.id.buttonDelete);
        deleteLayout.setOnClickListener(this);

        // Fills both lists now; the first periodic reload comes one second later.
        refreshLists();
        refreshHandler.postDelayed(refreshTask, 1000);

        // Counts are read from the adapters, so they match the lists just loaded.
        updateCounts();
    }

    /**
     * Both handlers are made while the activity is built, on the main thread, so posted tasks run
     * there and can touch views.
     */
    private Handler uiHandler = new Handler(),
            refreshHandler = new Handler();

    /**
     * Reposts itself every 1000 ms until the screen is destroyed. Each tick reloads both lists and
     * the counts; in selection mode it keeps the lists, whose positions the selections name, and
     * updates the delete button state.
     */
    Runnable refreshTask  = new Runnable() {
        @Override
        public void run() {
            if (!downloadingAdapter.isSelectionMode()) {
                refreshLists();
            }
            updateCounts();
            if(downloadingAdapter.isSelectionMode()){
                updateDeleteState();
            }

            refreshHandler.postDelayed(refreshTask, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the task would keep reposting itself and keep updating views of a destroyed
        // screen.
        refreshHandler.removeCallbacks(refreshTask);
    }

    private void refreshLists(){
        // Replaces the adapters' contents with fresh queries. Positions held elsewhere, such as an
        // open menu's position, refer to the contents from before.
        downloadingAdapter.setItems(DownloadData.getDownloading());

        completedAdapter.setItems(DownloadData.getCompleted());
    }

    public void showCompletedMenu(final DownloadData download, final int position){
        // 长按菜单列表
        TextAdapter textAdapter = new TextAdapter(context,
                Arrays.asList("Rename", "Re-Download", "Details", "Share", "Delete this item"),
                R.layout.history_dialog_list_item);

        // Menu positions 0 to 4 match the five labels in order; the switch depends on that order.
        textAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The dialog field is assigned before the dialog is shown, so it is set by the
                // time any item can be clicked.
                completedMenuDialog.dismiss();
                final DownloadData data = download;
                final String tag = data.getTag();
                switch (pos){
                    case 0:
                        // 重命名
                        new MaterialDialog.Builder(context)
                                .title("Rename")
                                .content("Change file name")
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input("", data.getName(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                        String newName = String.valueOf(charSequence);
                                        // An empty name keeps the old one; otherwise the record is
                                        // renamed in storage and both lists reload.
                                        if(!TextUtils.isEmpty(newName)){
                                            DownloadData.renameData(data, newName);
                                            refreshLists();
                                        }
                                    }
                                })
                                .show();
                        break;
                    case 1:
                        // 重新下载
                        //实际上 :将已完成的下载重新下载一次
                        //1.先添加新的 数据保存
                        // 2.移除正在下载中 的任务
                        // 3.添加一个 下载进度任务
                        // 4.刷新列表
                        DownloadData retry = new DownloadData(data.getName(), data.getPath(), data.getUrl());
                        // Saving first gives the new record the id that startDownload needs. The
                        // old record is then cancelled and deleted, so the retry replaces it
                        // rather than adding a second entry.
                        retry.save();

                        DownloadService.cancelDownload(context, tag);
                        DownloadData.removeData(data);
                        DownloadService.startDownload(context, (int)retry.getId().longValue(), retry.getTag(), retry);

                        refreshLists();
                        break;
                    case 2:
                        startActivity(DownloadDetailActivity.createIntent(context, data));
                        break;
                    case 3:
                        BrowserUtils.shareFile(DownloadActivity.this, data.getPath());
                        break;
                    case 4:
                        //1. 移除Adapter中的数据
                        //2. 移除保存 的数据
                        completedAdapter.removeItem(position);
                        DownloadData.removeData(download);
                        completedCount.setText(String.valueOf(completedAdapter.getItemCount()));
                        break;
                    default:
                        break;
                }
            }
        });
        // The background follows the current theme: grey in the dark theme, white otherwise.
        completedMenuDialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ThemeConfig.CurrentTheme.isDarkTheme()?R.color.material_grey_600:R.color.white)
                .adapter(textAdapter, null)
                .build();

        completedMenuDialog.getRecyclerView().addItemDecoration(createSpacingDecoration(16));
        completedMenuDialog.show();
    }

    public void showDownloadingMenu(final DownloadData download, final int position){
        // Three entries, in the order the switch below expects: re-download, details, delete.
        TextAdapter textAdapter = new TextAdapter(context,
                Arrays.asList("Re-Download", "Details", "Delete this item"),
                R.layout.history_dialog_list_item);

        textAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                downloadingMenuDialog.dismiss();
                final DownloadData data = download;
                final String tag = data.getTag();
                switch (pos){
                    case 0:
                        // 重新下载
                        //1.先添加新的 数据保存
                        // 2.移除正在下载中 的任务
                        // 3.添加一个 下载进度任务
                        // 4.刷新列表
                        DownloadData retry = new DownloadData(data.getName(), data.getPath(), data.getUrl());
                        retry.save();

                        DownloadService.cancelDownload(context, tag);
                        DownloadData.removeData(data);
                        DownloadService.startDownload(context, (int)retry.getId().longValue(), retry.getTag(), retry);

                        refreshLists();
                        break;
                    case 1:
                        startActivity(DownloadDetailActivity.createIntent(context, data));
                        break;
                    case 2:
                        // Cancels the running task before the row and its stored record are
                        // removed, then reloads both lists.
                        DownloadService.cancelDownload(context, tag);
                        downloadingAdapter.removeItem(position);
                        DownloadData.removeData(data);
                        refreshLists();
                        break;
                    default:
                        break;
                }

            }
        });

        downloadingMenuDialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ThemeConfig.CurrentTheme.isDarkTheme()?R.color.material_grey_600:R.color.white)
                .adapter(textAdapter, null)
                .build();

        downloadingMenuDialog.getRecyclerView().addItemDecoration(createSpacingDecoration(16));
        downloadingMenuDialog.show();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.titleDownControlLayout){
            // 关闭 删除功能
            completedAdapter.setSelectionMode(false);
            downloadingAdapter.setSelectionMode(false);
            AnimationHelper.animateOut(this, controllerLayout, AnimationHelper.AnimationDirection.TOP);
            AnimationHelper.animateOut(this, deleteLayout, AnimationHelper.AnimationDirection.BOTTOM);
        }else if(view.getId() == R.id.buttonControl){
            if(controlButton.getText().toString().equals("Deselect")){
                completedAdapter.clearAll();
                downloadingAdapter.clearAll();
                controlButton.setText("Select all");
            }else{
                completedAdapter.selectAll();
                downloadingAdapter.selectAll();
                controlButton.setText("Deselect");
            }
        }else if(view.getId() == R.id.buttonDelete){	// 批量删除
            List<Integer> downloadingSelected = downloadingAdapter.getSelectedItems();
            List<Integer> completedSelected = completedAdapter.getSelectedItems();
            // With no selection nothing happens. Otherwise the dialog shows the combined count,
            // e.g. 2 in progress plus 3 completed gives "Delete selected 5 records?".
            if(downloadingSelected.size() + completedSelected.size() == 0){
                return;
            }
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isDarkTheme()?R.color.material_grey_600:R.color.white)
                    .content("Delete selected "+ (completedSelected.size() + downloadingSelected.size()) + " records?")
                    .positiveText("Delete")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // deleteSelected reads the selections again; refresh ticks leave the
                            // lists alone while they are selected.
                            deleteSelected();
                        }
                    }).show();
        }
    }

    private void deleteSelected(){
        // Positions index each list as it was when the rows were selected, which holds because
        // ticks do not reload in selection mode.
        List<Integer> downloadingSelected = downloadingAdapter.getSelectedItems();
        List<Integer> completedSelected = completedAdapter.getSelectedItems();
        if (!ObjectUtils.isEmpty(downloadingSelected)) {
            for (Integer pos : downloadingSelected) {
                // A position beyond the current list size is skipped instead of throwing.
                if(pos < downloadingAdapter.getItemCount()){
                    DownloadData downloadingItem = (DownloadData) downloadingAdapter.getItem(pos);
                    String tag = downloadingItem.getTag();
                    // A running item is cancelled in the service before its stored record is
                    // removed.
                    DownloadService.cancelDownload(context, tag);
                    DownloadData.removeData(downloadingItem);
                }
            }
        }
        // Each adapter's selections are cleared once its items are handled; selection mode itself
        // stays on.
        downloadingAdapter.clearSelections();

        if (!ObjectUtils.isEmpty(completedSelected)) {
            for (Integer pos : completedSelected) {
                if(pos < completedAdapter.getItemCount()){
                    DownloadData item = (DownloadData) completedAdapter.getItem(pos);
                    DownloadData.removeData(item);
                }
            }
        }
        completedAdapter.clearSelections();
        // Reloads from storage so the removed records disappear, then greys the delete button
        // because no selection remains.
        refreshLists();
        updateDeleteState();
    }

    private  void updateCounts(){
        // Joining with an empty string turns each int count into text.
        completedCount.setText("" + completedAdapter.getItemCount());
        downloadingCount.setText("" + downloadingAdapter.getItemCount());
    }

    private void updateDeleteState(){
        // Delete is active only when at least one row in either list is selected; otherwise the
        // layout is made not clickable and shown in grey.
        if(downloadingAdapter.getSelectedCount() + completedAdapter.getSelectedCount() == 0){
            deleteIcon.setImageResource(R.drawable.clear_6);
            deleteText.setTextColor(Color.rgb(150, 150, 150));
            deleteLayout.setClickable(false);
        }else{
            deleteIcon.setImageResource(R.drawable.clear_0);
            deleteText.setTextColor(Color.rgb(50, 50, 50));
            deleteLayout.setClickable(true);
        }
    }

}
