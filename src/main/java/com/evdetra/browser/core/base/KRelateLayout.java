/*
 * Themed relative layout that is linked to a BaseActivity for its search engine and also offers
 * helpers for its children. It sets up a vertical RecyclerView with a divider and shows or hides
 * the soft keyboard. setActivity must come before getEngine. setupRecycler finds its view by id
 * among this layout's children, so it works only once those children exist, for example after
 * inflation.
 */
package com.evdetra.browser.core.base;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.evdetra.browser.R;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.util.DensityUtils;

public class KRelateLayout extends TRelatedLayout{

    private BaseActivity activity;
    public Handler handler = new Handler();
    /**
     * Keyboard requests go through their own handler, so they are queued apart from other posted
     * work.
     */
    public Handler keyboardHandler = new Handler();

    public KRelateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isVisible(){
        return getVisibility() == VISIBLE ? true : false;
    }

    public boolean isShowing(){
        return isVisible();
    }

    protected SearchEngine getEngine(){
        return activity.getEngine();
    }

    /**
     * Calling it twice on the same view adds a second decoration, because addItemDecoration
     * appends and does not replace.
     */
    public RecyclerView setupRecycler(int resource, RecyclerView.ItemDecoration divider){
        RecyclerView recyclerView = (RecyclerView) findViewById(resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);

        return recyclerView;
    }

    /**
     * Draws a divider of size 1 in R.color.divider_primary, inset by the same amount on both
     * sides; marginLeftRight is turned from dp into pixels by DensityUtils.dpToPx, so 16 gives
     * dpToPx(16).
     */
    public HorizontalDividerItemDecoration createDivider(int marginLeftRight){
        return new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.divider_primary)
                .size(1)
                .margin(DensityUtils.dpToPx(marginLeftRight), DensityUtils.dpToPx(marginLeftRight))
                .build();
    }

    /**
     * The request is posted and runs after the current message, so a view just made visible or
     * focused is set up by then. Hiding needs the view's window token, so the view must be
     * attached when the runnable runs. Any exception is only printed.
     */
    public void toggleKeyboard(final View view, final boolean show){
        keyboardHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if(show){
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                        }else{
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }
}
