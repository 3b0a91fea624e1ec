/*
 * Subclasses call createView from onCreateView. That call sets both context and rootView, which
 * every other helper reads. The RecyclerView helpers look up views inside rootView, so they must
 * run after createView. The divider and toast helpers likewise use the stored context.
 */
package com.evdetra.browser.custom.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.view.SpacingItemDecoration;
import com.evdetra.browser.util.DensityUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Support fragment that inflates one layout into rootView and offers list helpers over it.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected View rootView;

    /**
     * Inflates layout into container without attaching it; call from onCreateView and return
     * getRootView().
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, int layout) {
        // Falls back to the inflater's context when the fragment has no activity.
        context = getActivity() != null ? getActivity() : inflater.getContext();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layout, container, false);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    protected RecyclerView setupRecyclerView(int resource, RecyclerView.ItemDecoration decoration) {
        // Unlike the activity version, this does not set a fixed size and always adds the
        // decoration.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(decoration);
        return recyclerView;
    }

    /**
     * A grid of spanCount columns; spacingDp above 0 adds that much space between cells.
     */
    protected RecyclerView setupGridRecyclerView(int resource, int spanCount, int spacingDp) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(resource);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        // Zero or negative spacing adds no decoration. Otherwise, spacingDp 8 is converted to
        // pixels and half of it goes on each side of every cell.
        if (spacingDp > 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(spacingDp)));
        }
        return recyclerView;
    }

    protected HorizontalDividerItemDecoration createDivider(int marginLeftRight) {
        return new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.divider_primary)
                .size(1)
                .margin(DensityUtils.dpToPx(marginLeftRight), DensityUtils.dpToPx(marginLeftRight))
                .build();
    }

    protected void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
