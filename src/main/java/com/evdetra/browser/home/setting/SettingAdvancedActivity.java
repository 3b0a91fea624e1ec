/*
 * Advanced settings screen backed by the injected AppSettings. Three button rows open list
 * dialogs, each built from an adapter over the search engines, textSizes or flashModes. Picking an
 * item stores it and closes the dialog. Choosing a search engine also posts a TabRequest.TabUrl on
 * the event bus. Three switches write their flags in onSettingChanged, and the restore row asks
 * for confirmation before it calls settings.restoreDefaults.
 */
package com.evdetra.browser.home.setting;

import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.ChoiceAdapter;
import com.evdetra.browser.adapter.EngineAdapter;
import com.evdetra.browser.tabs.TabRequest;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.setting.ui.KButtonItem;
import com.evdetra.browser.home.setting.ui.KCheckBox;
import com.evdetra.browser.home.setting.ui.SettingItemView;
import com.evdetra.browser.model.SearchEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Advanced settings. Pickers for search engine, text size and flash open list dialogs, and
 * switches write through onSettingChanged. Every change ends with refreshSummaries so the rows show
 * the stored values.
 */
public class SettingAdvancedActivity extends BaseActivity2 implements SettingItemView.OnSettingChangeListener, SettingItemView.OnSettingClickListener {
    /**
     * Both this field and eventBus are set by the inject call in onCreate and stay null before it.
     */
    AppSettings settings;

    /**
     * Otto event bus, used only by the search engine dialog.
     */
    com.squareup.otto.Bus eventBus;

    protected KButtonItem searchEngineItem;

    protected KButtonItem textSizeItem;
    protected KButtonItem flashItem;
    protected KCheckBox picShown;
    protected KCheckBox preloadWebsites;
    protected KCheckBox wifiDownload;
    protected KButtonItem restoreSetting;
    protected KButtonItem adBlock;

    /**
     * The stored text size is an index into this list, so index 2 shows "100%". refreshSummaries
     * and TextSizeDialog both look values up by that index, so the order of this list must match
     * what was stored. An index outside 0..4 throws IndexOutOfBoundsException.
     */
    List<String> textSizes = Arrays.asList("50%", "75%", "100%", "150%", "200%");
    /**
     * Flash mode is stored as a position in this list: 0 is "Off", 1 is "On demand", 2 is "On".
     */
    List<String> flashModes = Arrays.asList("Off", "On demand", "On");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.setting_pro_activity);
        setToolbarTitle("Advanced settings");
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on every resume picks up changes made elsewhere while this screen was hidden.
        refreshSummaries();
    }

    private void refreshSummaries() {
        searchEngineItem.setContent(settings.getSearchEngine());
        textSizeItem.setContent(textSizes.get(settings.getTextSizeIndex()));
        flashItem.setContent(flashModes.get(settings.getFlashMode()));
        // The switch shows the inverse of the image-block flag, so checked means images are shown.
        picShown.setChecked(!settings.isImageBlocked());
        preloadWebsites.setChecked(settings.isPreloadEnabled());
        wifiDownload.setChecked(settings.isWifiOnlyDownload());

    }

    private void bindViews() {
        searchEngineItem = (KButtonItem) this.findViewById(R.id.se_select);
        textSizeItem = (KButtonItem) this.findViewById(R.id.text_size_select);
        flashItem = (KButtonItem) this.findViewById(R.id.flash_select);
        picShown = (KCheckBox) this.findViewById(R.id.pic_shown_switch);
        preloadWebsites = (KCheckBox) this.findViewById(R.id.preload_websites_switch);
        wifiDownload = (KCheckBox) this.findViewById(R.id.wifi_download_switch);
        restoreSetting = (KButtonItem) this.findViewById(R.id.restore_setting);
        // ad_block is a button row on this screen, so it gets a click listener, not a change
        // listener.
        adBlock = (KButtonItem) this.findViewById(R.id.ad_block);
        searchEngineItem.setOnKViewClickListener(this);
        textSizeItem.setOnKViewClickListener(this);
        flashItem.setOnKViewClickListener(this);
        restoreSetting.setOnKViewClickListener(this);
        picShown.setOnKViewChangeListener(this);


        preloadWebsites.setOnKViewChangeListener(this);
        wifiDownload.setOnKViewChangeListener(this);
        adBlock.setOnKViewClickListener(this);
    }

    @Override
    public void onSettingClick(SettingItemView view) {
        // Each click builds a new dialog object, so no dialog state carries over between openings.
        if (view.getId() == R.id.se_select) {
            new SearchEngineDialog().show();
        } else if (view.getId() == R.id.text_size_select) {
            new TextSizeDialog().show();

        } else if (view.getId() == R.id.flash_select) {
            new FlashDialog().show();
        } else if (view.getId() == R.id.restore_setting) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                    .content("Restore all settings back to default?")
                    .positiveText("Confirm")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Refreshing right after the reset makes every row show the defaults
                            // without waiting for a resume. Cancel only closes the dialog.
                            settings.restoreDefaults();
                            refreshSummaries();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onSettingChanged(SettingItemView view, Boolean isChecked, boolean[] selected) {
        // These are separate ifs, but each view id can match at most one of them.
        if (view.getId() == R.id.pic_shown_switch) {
            // The inversion works both ways here too: unchecking the switch sets imageBlocked to
            // true.
            settings.setImageBlocked(!isChecked);
            refreshSummaries();
        }
        if (view.getId() == R.id.preload_websites_switch) {
            settings.setPreloadEnabled(isChecked);
            refreshSummaries();
        }
        if (view.getId() == R.id.wifi_download_switch) {
            settings.setWifiOnlyDownload(isChecked);
            refreshSummaries();
        }

    }

    private class SearchEngineDialog {
        private MaterialDialog dialog;

        public void show() {
            ArrayList<SearchEngine> engineList = BrowserApp.getAppState().getSearchEngines();
            final EngineAdapter adapter = new EngineAdapter(context, engineList);
            // The current engine is looked up by its stored name so the adapter can mark it as
            // selected.
            adapter.setSelectedEngine(SearchEngine.findByName(settings.getSearchEngine()));
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Stores the engine's name, the same key that refreshSummaries displays and
                    // findByName looks up.
                    settings.setSearchEngine(((SearchEngine) adapter.getItem(position)).getName());
                    // Posts the chosen engine's name before the dialog closes, so subscribers on
                    // the bus hear about the change immediately.
                    eventBus.post(new TabRequest.TabUrl(((SearchEngine) adapter.getItem(position)).getName()));
                    refreshSummaries();
                    // dialog is assigned below, before show, so it is already set when an item
                    // click can arrive.
                    dialog.dismiss();
                }
            });
            dialog = new MaterialDialog.Builder(context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                    .adapter(adapter, null)
                    .build();
            // The decoration goes onto the dialog's own RecyclerView after build and before show.
            dialog.getRecyclerView().addItemDecoration(createItemDecoration(16));
            dialog.show();
        }
    }

    private class TextSizeDialog {
        private MaterialDialog dialog;

        public void show() {


            ChoiceAdapter adapter = new ChoiceAdapter(context, textSizes);
            // Preselection works by matching label text, so the entry for the stored index is the
            // one marked.
            adapter.setSelected(textSizes.get(settings.getTextSizeIndex()));
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The clicked position is stored directly as the index, which ties what is
                    // stored to the order of textSizes.
                    settings.setTextSizeIndex(position);
                    refreshSummaries();
                    dialog.dismiss();
                }
            });
            dialog = new MaterialDialog.Builder(context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                    .adapter(adapter, null)
                    .build();
            dialog.getRecyclerView().addItemDecoration(createItemDecoration(16));
            dialog.show();
        }
    }

    private class FlashDialog {
        private MaterialDialog dialog;

        public void show() {


            ChoiceAdapter adapter = new ChoiceAdapter(context, flashModes);
            // As with text size, the stored index picks the label that is marked as selected.
            adapter.setSelected(flashModes.get(settings.getFlashMode()));
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The clicked position becomes the stored flash mode, so 1 stores "On demand".
                    settings.setFlashMode(position);
                    refreshSummaries();
                    dialog.dismiss();
                }
            });
            dialog = new MaterialDialog.Builder(context)
                    .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                    .adapter(adapter, null)
                    .build();
            dialog.getRecyclerView().addItemDecoration(createItemDecoration(16));
            dialog.show();
        }
    }
}
