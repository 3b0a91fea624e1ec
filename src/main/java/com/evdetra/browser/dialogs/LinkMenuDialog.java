/*
 * Shows the menus for a long-pressed link and the download confirmation. showLinkMenu and
 * showLinkMenuForActivity build a list dialog whose items post tab requests on the event bus or
 * copy the address; the download item opens showDownloadConfirm. That bottom dialog shows the
 * decoded file name and download folder, and its download button starts the download through
 * BrowserQuery. The settings and bus fields are filled by injection before any menu is shown.
 */
package com.evdetra.browser.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.core.base.BaseActivity;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.tabs.TabRequest;
import com.evdetra.browser.util.DensityUtils;
import com.squareup.otto.Bus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * 链接菜单对话框
 */
public class LinkMenuDialog {

    /**
     * Static, so it is shared across all instances: opening a new confirmation closes one still on
     * screen, and the buttons clear it after dismissing.
     */
    private static com.github.javiersantos.bottomdialogs.BottomDialog currentDialog;

    BookmarkStore bookmarkStore;

    AppSettings settings;

    Bus bus;

    /**
     * The list dialog built most recently; the item listeners dismiss this field, so it holds
     * whichever menu was shown last.
     */
    private MaterialDialog dialog;

    /**
     * 构造
     */
    public LinkMenuDialog() {
        // Fills the injected fields; bus and settings are read later by the click listeners.
        BrowserApp.getAppComponent().inject(this);
    }

    public void showLinkMenu(final BaseActivity context, final String url, final String title) {
        final TextAdapter adapter = new TextAdapter(context,
                Arrays.asList("Open in new tab", "Open in new incognito tab", "Copy link", "Download"), R.layout.history_dialog_list_item);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The menu closes before the action runs, for every position.
                dialog.dismiss();

                // Positions follow the label list: 0 new tab, 1 incognito tab, 2 copy, 3 download.
                switch (position) {
                    case 0:
                        // 在新标签中打开
                        bus.post(new TabRequest.NewTabRequest(url));
                        break;

                    case 1:
                        // 在新的隐私窗口中打开
                        bus.post(new TabRequest.NewTabRequest(url, TabRequest.NewTabRequest.OpenMode.INCOGNITO));
                        break;

                    case 2:
                        // 复制链接
                        BrowserApp.copyToClipboard(context, url);
                        break;

                    case 3:
                        // 下载
                        String fileName = URLUtil.guessFileName(url, null, null);

                        showDownloadConfirm(context, url, fileName, settings, title);
                        break;
                }
            }
        });

        // Background is grey in the dark theme and white otherwise.
        dialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ThemeConfig.CurrentTheme.isDarkTheme() ? R.color.material_grey_600 : R.color.white)
                .adapter(adapter, null).build();

        // Adds dividers between rows with 16 dp side margins.
        dialog.getRecyclerView().addItemDecoration(createDividerDecoration(context, 16));

        dialog.show();
    }

    /**
     * 下载确认
     *
     * @param context
     * @param url
     * @param guess
     * @param manager
     * @param userAgent
     */
    public static void showDownloadConfirm(final BaseActivity context, final String url, String guess,
                                           final AppSettings manager, final String userAgent) {
        // Closes a confirmation still open from an earlier call; any exception from that is
        // printed and ignored so the new dialog still shows.
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.download_confirm_dialog, null);

        TextView name = (TextView) layout.findViewById(R.id.textName);

        TextView path = (TextView) layout.findViewById(R.id.textFolder);

        LinearLayout download = (LinearLayout) layout.findViewById(R.id.buttonDownload);

        LinearLayout cancel = (LinearLayout) layout.findViewById(R.id.buttonCancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog stored in the static field, which holds this dialog once
                // show() has returned.
                currentDialog.dismiss();

                currentDialog = null;
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();

                currentDialog = null;

                ((HomeActivity) context).playDownloadRipple();

                // The file name comes from the name view at click time, so it is the decoded guess
                // set below.
                BrowserQuery.startDownload(context, manager, url, userAgent, name.getText().toString());
            }
        });

        try {
            // Example: "my%20file.pdf" becomes "my file.pdf". A malformed escape such as a lone
            // "%" throws IllegalArgumentException, and the undecoded name is kept.
            guess = URLDecoder.decode(guess, "UTF-8");

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        name.setText(guess);

        // Shows the download folder from the settings.
        path.setText(manager.getDownloadDirectory());

        // The custom view gets no padding; the dialog is kept so the buttons and the next call can
        // dismiss it.
        currentDialog = new com.github.javiersantos.bottomdialogs.BottomDialog.Builder(context).setCustomView(layout, 0, 0, 0, 0).show();
    }

    /**
     * Same menu as showLinkMenu minus the download item, so positions 0 to 2 map to the same
     * actions.
     */
    public void showLinkMenuForActivity(final Activity activity, final String url) {
        final TextAdapter adapter = new TextAdapter(activity,
                Arrays.asList("Open in new tab", "Open in new incognito tab", "Copy link"), R.layout.history_dialog_list_item);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                dialog.dismiss();

                switch (position) {

                    case 0:
                        // 在新标签页打开
                        bus.post(new TabRequest.NewTabRequest(url));
                        break;

                    case 1:
                        bus.post(new TabRequest.NewTabRequest(url, TabRequest.NewTabRequest.OpenMode.INCOGNITO));
                        break;

                    case 2:
                        BrowserApp.copyToClipboard(activity, url);
                        break;
                }
            }
        });

        dialog = new MaterialDialog.Builder(activity)
                .backgroundColorRes(ThemeConfig.CurrentTheme.isDarkTheme() ? R.color.material_grey_600 : R.color.white)
                .adapter(adapter, null).build();

        dialog.getRecyclerView().addItemDecoration(createDividerDecoration(activity, 16));

        dialog.show();
    }

    /**
     * 创建分割线
     * @param context
     * @param padding
     * @return 分割线
     */
    public com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration createDividerDecoration(Activity context, int padding) {
        // Builds a one-unit-thick divider in the primary divider color, with the given padding
        // converted from dp to pixels on both the left and the right.
        return new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.divider_primary)
                .size(1)
                .margin(DensityUtils.dpToPx(padding), DensityUtils.dpToPx(padding))
                .build();
    }

}
