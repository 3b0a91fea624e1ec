/*
 * A home-screen panel that shows a two-column grid of either recent history entries or suggested
 * search words, chosen by setMode. In history mode a click sends the entry's URL to urlListener.
 * The corner button opens a confirm dialog, deletes every listed History record and empties the
 * grid, with frame animations around the dialog. In word mode a click sends the word, sometimes
 * prefixed, to searchListener, and the button shows a refresh icon. The constructor inflates and
 * binds the views, so setMode can run any time after it; listeners are read at click time and may
 * be set before or after.
 */
package com.evdetra.browser.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.core.base.KLinearLayout;
import com.evdetra.browser.core.base.TTextView;
import com.evdetra.browser.core.callback.MessageSink;
import com.evdetra.browser.core.callback.TitleSetter;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.view.SpacingItemDecoration;
import com.evdetra.browser.home.adapter.BuzzAdapter;
import com.evdetra.browser.home.adapter.HistoryAdapter;
import com.evdetra.browser.sugar_model.History;
import com.evdetra.browser.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchBuzzHistoryView extends KLinearLayout {

    /**
     * Gets the clicked suggestion in word mode; while it is null those clicks are dropped.
     */
    TitleSetter searchListener;

    /**
     * Gets the clicked history URL in history mode; while it is null those clicks are dropped.
     */
    MessageSink urlListener;

    protected TTextView titleView;
    protected ImageButton clearButton;

    protected RecyclerView recyclerView;

    /**
     * Holds the last applyTheme argument; the clear dialog reads ThemeConfig instead of this
     * field.
     */
    boolean nightMode;

    /**
     * Only stored here: 0 means history mode and any other value means word mode.
     */
    private int mode = 0;

    public HomeSearchBuzzHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void applyTheme(boolean night) {
        super.applyTheme(night);
        try {
            // nightMode mirrors night. The button gets a gray filter at night and has it removed
            // by day. Any failure is printed and swallowed.
            this.nightMode = night;
            if (clearButton != null) {
                if (this.nightMode) {
                    clearButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
                } else {
                    clearButton.setColorFilter(null);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSearchListener(TitleSetter listener) {
        this.searchListener = listener;
    }

    public void setOnURLListener(MessageSink listener) {
        this.urlListener = listener;
    }

    private void initView(Context context) {

        // Inflates with this as the parent, so the layout's views become children of this panel.
        View view = inflate(context, R.layout.widget_home_search_buzz_view, this);

        bindViews(view);
    }

    private void bindViews(View view) {
        titleView = (TTextView) view.findViewById(R.id.textTitle);
        clearButton = (ImageButton) view.findViewById(R.id.button);

        // Looked up on this rather than on view, which finds the same child because the layout was
        // inflated into this.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setHasFixedSize(true);
        // The 4 dp gap is converted to pixels before use.
        recyclerView.addItemDecoration(new SpacingItemDecoration(BrowserQuery.dpToPx(4.0F)));
        // Off so the grid moves with its scrolling parent rather than scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Each call builds a new adapter and new click listeners and replaces the old ones. For
     * example, setMode(0) gives the title "Last visited" and setMode(3) gives "Recommend Search".
     */
    public void setMode(int mode) {
        this.mode = mode;
        String title = "Last visited";
        if (mode != 0) {
            title = "Recommend Search";
            ArrayList<String> list = BrowserApp.getAppState().getBuzzWords();
            BuzzAdapter adapter = new BuzzAdapter(getContext(), list);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(int position) {
                    // The position comes from the adapter the grid is showing, so the item is one
                    // of the words it was given.
                    String word = (String) adapter.getItem(position);
                    if (searchListener != null) {
                        String query = word;
                        // Engines of type 0 take the word as a "query=" parameter
                        if (getEngine().getType() == 0) {
                            query = "query=" + word;
                        }
                        searchListener.showTitle(query);
                    }
                }
            });
            // The clear icon is swapped for a refresh image; enabled state is not changed here.
            setButtonImageResource(R.drawable.address_bar_refresh_btn);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null) {
                    }
                }
            });
        }
        else {
            List<History> list = History.getAll(6);
            HistoryAdapter adapter = new HistoryAdapter(getContext(), list);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(int position) {
                    History history = (History) adapter.getItem(position);
                    if (urlListener != null) {
                        urlListener.deliver(history.getUrl());
                    }
                }
            });
            // With no history the button shows its final cleared frame and is disabled, so the
            // dialog cannot open with nothing to delete.
            if (ObjectUtils.isEmpty(list)) {
                clearButton.setImageResource(R.drawable.clear_6);
                clearButton.setEnabled(false);
            } else {
                clearButton.setImageResource(R.drawable.clear_0);
                clearButton.setEnabled(true);
            }
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The start animation runs while the dialog shows; both dialog buttons finish
                    // it through playClearAnimation.
                    startClearAnimation();
                    // The dialog background follows the global theme: grey at night, white by day.
                    new MaterialDialog.Builder(getContext())
                            .backgroundColorRes(ThemeConfig.CurrentTheme.isNightMode() ? R.color.material_grey_600 : R.color.white)
                            .content("Clear all history?")
                            .positiveText("Clear")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    // The end animation starts first; its final icon is applied
                                    // after its full duration.
                                    playClearAnimation(true);
                                    // The double cast turns the adapter's item list into History;
                                    // each record is deleted from storage before the in-memory
                                    // list is cleared.
                                    for (History h : (List<History>) (List<?>) adapter.getItems()) {
                                        h.delete();
                                    }
                                    adapter.clearItems();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Cancelling plays the same end animation but keeps every
                                    // entry and goes back to the normal clear icon.
                                    playClearAnimation(false);
                                }
                            })
                            .show();
                }
            });
        }

        setTitle(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Changes only the image; the click listener and enabled state stay as they were.
     */
    public void setButtonImageResource(int resId) {

        clearButton.setImageResource(resId);
    }

    /**
     * The drawable must be an AnimationDrawable, or the cast throws ClassCastException.
     */
    private void startClearAnimation() {
        clearButton.setImageResource(R.drawable.clear_animation_start);
        ((AnimationDrawable) clearButton.getDrawable()).start();
    }

    /**
     * With clear true the button ends on clear_6 and disabled; with false it ends on clear_0 and
     * its enabled state is left as it is.
     */
    private void playClearAnimation(final boolean clear) {
        clearButton.setImageResource(R.drawable.clear_animation_end);
        AnimationDrawable frameAnimation = (AnimationDrawable) clearButton.getDrawable();
        frameAnimation.start();
        // Wait for all frames of the end animation before showing the final icon
        int duration = 0;
        // For example, six frames of 50 ms each give a delay of 300 ms.
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            duration += frameAnimation.getDuration(i);
        }
        // Posted so the final icon replaces the animation only after its last frame.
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
}
