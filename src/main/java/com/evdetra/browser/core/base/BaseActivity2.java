/*
 * Helpers for list screens built on DimmableActivity: title setters, an extra title bar button,
 * RecyclerView setup, dividers and spacing decorations, and a one-button dialog. The RecyclerView
 * methods chain so that each adds one step. The first finds the list and gives it a linear layout,
 * the next adds a decoration, and the last also marks the list fixed size.
 */
package com.evdetra.browser.core.base;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.R;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.custom.view.SpacingItemDecoration;
import com.evdetra.browser.util.DensityUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Base of the secondary screens (bookmarks, history, downloads, settings): a title bar, list
 * helpers and messages. Its layouts hold a KActionBar with id titleBar.
 */
public class BaseActivity2 extends DimmableActivity {

    /**
     * Same object as this; usable inside anonymous classes where this would mean the inner object.
     */
    protected Activity activity = this;

    /**
     * Both title setters forward to setActionBarTitle and differ only in name.
     */
    public void setActionTitle(String title) {
        setActionBarTitle(title);
    }

    public void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    /**
     * Adds one icon button to the title bar; the caller sets its image and listener.
     */
    public ImageButton getActionButton() {
        return addIconButton();
    }

    public RecyclerView initRecyclerView(int resource) {
        // Throws ClassCastException if the id names a view that is not a RecyclerView, and the
        // next line throws NullPointerException if no view has that id.
        RecyclerView recyclerView = (RecyclerView) findViewById(resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        return recyclerView;
    }

    public RecyclerView initRecyclerView(int resource, RecyclerView.ItemDecoration decoration) {
        RecyclerView recyclerView = initRecyclerView(resource);
        recyclerView.addItemDecoration(decoration);
        return recyclerView;
    }

    public RecyclerView setupRecyclerView(int resource, RecyclerView.ItemDecoration decoration) {
        RecyclerView recyclerView = initRecyclerView(resource, decoration);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on item changes.
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    public HorizontalDividerItemDecoration createDivider(int colorResId, int marginLeftRight) {
        // Dividers are one pixel thick; the margin argument is in dp and is converted to pixels
        // for each side.
        return new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(colorResId)
                .size(1)
                .margin(DensityUtils.dpToPx(marginLeftRight), DensityUtils.dpToPx(marginLeftRight))
                .build();
    }

    /**
     * A divider coloured for the current theme, for the lists inside dialogs.
     */
    public HorizontalDividerItemDecoration createItemDecoration(int marginLeftRight) {
        // Night mode picks the dark grey, day mode the light divider colour. The theme is read at
        // call time, so a divider made before a theme switch keeps the old colour.
        return createDivider(ThemeConfig.CurrentTheme.isNightMode() ? R.color.gray_dark : R.color.divider_light, marginLeftRight);
    }

    public SpacingItemDecoration createSpacingDecoration(int spacingDp) {
        // spacingDp is converted here because SpacingItemDecoration takes pixels.
        return new SpacingItemDecoration(DensityUtils.dpToPx(spacingDp));
    }

    public void showMessage(String message) {
        // The dialog shows at once and has only a positive OK button that dismisses it.
        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText("OK")
                .show();
    }
}
