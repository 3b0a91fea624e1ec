/*
 * Lists the stored browsing history, opens an entry in a new tab through the event bus, and lets
 * the user delete single entries, bookmark them, or clear all history. onCreate injects the bus
 * before building the list, since every open action posts to it. The clear button's icon and
 * enabled state follow whether the list is empty, and pressing it plays a two-part drawable
 * animation around a confirmation dialog. A long press opens a four-option menu whose positions
 * map directly onto the switch cases in showItemMenu.
 */
package com.evdetra.browser.home.history;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.history.adapter.HistoryAdapter;
import com.evdetra.browser.tabs.TabRequest;
import com.evdetra.browser.util.ObjectUtils;
import com.evdetra.browser.sugar_model.Bookmark;
import com.evdetra.browser.sugar_model.History;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HistoryActivity extends BaseActivity2 {
  /**
   * Set during the inject call in onCreate; package-private so the members injector in this
   * package can assign it.
   */
  com.squareup.otto.Bus eventBus;
  protected RecyclerView recyclerView;
  private HistoryAdapter adapter;
  private ImageButton clearButton;
  /**
   * Holds the menu dialog from showItemMenu so its item listener, created before the dialog, can
   * dismiss it.
   */
  private MaterialDialog dialog;
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setupList, whose click handlers post to eventBus.
    BrowserApp.getAppComponent().inject(this);
    super.setContentView(R.layout.activiy_simple_list);
    setActionBarTitle("History");
    // The button must exist before setupList, which sets its icon and enabled state.
    clearButton = addIconButton();
    setupList();
  }

  private void setupList() {
    recyclerView = setupRecyclerView(R.id.recyclerView, createDivider(0));

    List<History> items = History.getAll();
    // With no history the button shows the final clear icon and is disabled, the same state a
    // completed clear leaves behind.
    if (ObjectUtils.isEmpty(items)) {
      clearButton.setImageResource(R.drawable.clear_6);
      clearButton.setEnabled(false);
    } else {
      clearButton.setImageResource(R.drawable.clear_0);
    }

    adapter = new HistoryAdapter(activity, items);
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        History item = (History) adapter.getItem(position);
        // Opening an entry posts a new-tab request with its URL and closes this screen.
        eventBus.post(new TabRequest.NewTabRequest(item.getUrl()));
        finish();
      }
    });
    adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
      @Override
      public void onItemLongClick(int position) {
        showItemMenu((History) adapter.getItem(position), position);
      }
    });

    recyclerView.setAdapter(adapter);
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The start animation plays while the dialog is open; either answer then plays the end
        // animation.
        startClearAnimation();
        new MaterialDialog.Builder(activity).backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                .content("Clear all history?")
                .positiveText("Clear")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                    finishClearAnimation(true);
                    // Each entry is deleted from storage before the adapter is emptied, so the
                    // shown list and the stored history match.
                    for (Iterator iterator = adapter.getItems().iterator(); iterator.hasNext();) {
                      History item = (History) iterator.next();
                      item.delete();
                    }
                    adapter.clearItems();
                  }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction which) {
                    finishClearAnimation(false);
                  }
                })
                .show();
      }
    });
  }


  private void startClearAnimation() {
    clearButton.setImageResource(R.drawable.clear_animation_start);
    AnimationDrawable drawable = (AnimationDrawable) clearButton.getDrawable();
    drawable.start();
  }

  /**
   * After the end animation finishes, sets the resting icon: the final icon with the button
   * disabled when clear is true, otherwise the normal icon.
   */
  private void finishClearAnimation(final boolean clear) {
    clearButton.setImageResource(R.drawable.clear_animation_end);
    AnimationDrawable drawable = (AnimationDrawable) clearButton.getDrawable();
    drawable.start();
    // Sum of all frame durations, the time one pass of the animation takes: three frames of 100 ms
    // give a 300 ms delay.
    int duration = 0;
    for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
      duration += drawable.getDuration(i);
    }
    // Swap the icon once the end animation has played through.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (clear) {
          clearButton.setImageResource(R.drawable.clear_6);
          clearButton.setEnabled(false);

        } else {
          clearButton.setImageResource(R.drawable.clear_0);
        }
      }
    }, duration);
  }

  public void showItemMenu(final History item, final int position) {
    // The order here must match the switch cases below: 0 new tab, 1 incognito tab, 2 delete, 3
    // bookmark.
    TextAdapter dialogAdapter = new TextAdapter(
            activity,
            Arrays.asList("Open in new tab", "Open in new incognito tab", "Delete item", "Bookmark this"),
            R.layout.history_dialog_list_item
    );
    dialogAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int option) {
        // Dismissed first so every option closes the menu, including those that finish the
        // activity.
        dialog.dismiss();
        switch (option) {
          case 0:
            eventBus.post(new TabRequest.NewTabRequest(item.getUrl()));
            finish();
            break;
          case 1:
            eventBus.post(new TabRequest.NewTabRequest(item.getUrl(), TabRequest.NewTabRequest.OpenMode.INCOGNITO));
            finish();
            break;
          case 2:
            // position is the one captured at the long press; the entry leaves storage first and
            // then the list.
            item.delete();
            adapter.removeItem(position);
            break;
          case 3:
            String url = item.getUrl(), title = item.getName();
            // A URL already bookmarked is not added again; the toast tells the user which case
            // applied.
            if (!Bookmark.isContained(url)) {
              Bookmark.addItem(title, url);
              showToast("Adding bookmark...");
            } else {
              showToast("This is already bookmark url");
            }
            break;
        }
      }
    });

    dialog = new MaterialDialog.Builder(activity)
            .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
            .adapter(dialogAdapter, null)
            .build();

    // The divider is added to the dialog's list before it is shown.
    dialog.getRecyclerView().addItemDecoration(createDivider(16));
    dialog.show();
  }
}
