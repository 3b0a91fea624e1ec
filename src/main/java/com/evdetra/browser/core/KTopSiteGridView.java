/*
 * Shows top sites in a grid backed by a TopSiteAdapter, and switches between normal taps and an
 * edit mode that deletes sites. A long press starts edit mode in both the grid and the adapter;
 * after that, tapping a site deletes its stored record and removes it from the adapter, and
 * stopEditMode clears both flags. An entry named "New" acts as the add tile: it cannot be deleted
 * and sends onAddClick. While expanded is true, onMeasure sizes the grid to fit all of its rows
 * and writes that height into its layout params.
 */
package com.evdetra.browser.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evdetra.browser.custom.view.grid.EditableGridView;
import com.evdetra.browser.home.adapter.TopSiteAdapter;
import com.evdetra.browser.sugar_model.TopSite;

import java.util.ArrayList;
import java.util.List;

public class KTopSiteGridView extends EditableGridView {

    private TopSiteAdapter adapter;
    TopSiteListener listener;
    /**
     * init sets this to true, so a new grid measures expanded until setExpanded(false) is called.
     */
    boolean expanded=false;

    public KTopSiteGridView(Context context) {
        super(context);
        init(context);
    }

    public KTopSiteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KTopSiteGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setOnTopSiteListener(TopSiteListener l){
        this.listener=l;
    }

    public  void setDataList(List<TopSite> list){
        adapter.setSites(list);
    }
    public  void addSite(TopSite site){
        // Inserting at getCount()-1 puts the new site before the current last entry, which stays
        // at the end; requestLayout then remeasures the height for the larger grid.
        adapter.insertSite(adapter.getCount()-1,site);
        requestLayout();
    }
    private void init(final Context context) {
        setExpanded(true);
        adapter = new TopSiteAdapter(context, new ArrayList<TopSite>(), 5);
        setAdapter(adapter);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode is set in both the grid and the adapter; stopEditMode clears both, so
                // the two stay in step.
                startEditMode(position);
                adapter.setEditMode(true);
                // Returning true consumes the long press, so it is not also treated as a normal
                // item click.
                return true;
            }
        });


        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isEditMode()) {
                    TopSite item= (TopSite) adapter.getItem(i);
                    // The "New" entry is skipped here, so it survives edit mode; other sites are
                    // deleted from storage first and then removed from the adapter.
                    if(!item.getName().equals("New")){
                        item.delete();
                        adapter.removeSite(adapter.getItem(i));
                        requestLayout();
                    }
                }
                else {
                    // Outside edit mode taps are forwarded only when a listener is set, and the
                    // adapter position is passed through as the index.
                    TopSite item= (TopSite) adapter.getItem(i);
                    if(listener!=null) {
                        if (item.getName().equals("New"))
                            listener.onAddClick();
                        else
                            listener.onSiteClick(i,item);
                    }
                }
            }
        });

    }

    public interface TopSiteListener{
        public void onAddClick();
        public void onSiteClick(int index, TopSite site);
    }
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void stopEditMode() {
        // Clears the adapter's edit flag after the grid leaves edit mode, matching the two flags
        // the long press set.
        super.stopEditMode();
        ((TopSiteAdapter) getAdapter()).setEditMode(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isExpanded()){
            // Measure with a very large AT_MOST height so every row is laid out
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST));

            // Integer.MAX_VALUE >> 7 is 16777215, which fits in a MeasureSpec's size bits; copying
            // the measured height into the layout params makes the parent give the grid its full
            // content height.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass; false makes onMeasure use the parent's height spec
     * unchanged.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
