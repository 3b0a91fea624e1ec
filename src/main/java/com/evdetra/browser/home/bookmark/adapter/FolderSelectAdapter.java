/*
 * Lists bookmark folders so the user can pick one; each row shows the folder name and an icon
 * indented by nesting depth. Rows after the first get a left icon margin of 16 dp, converted to
 * pixels by BrowserQuery.dpToPx, times the folder level plus one. The row at position 0 keeps the
 * margin from its layout file.
 */
package com.evdetra.browser.home.bookmark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.sugar_model.Bookmark;

import java.util.List;

public class FolderSelectAdapter extends BaseRecyclerAdapter {

    public FolderSelectAdapter(Context context, List<Bookmark> bookmarks) {
        super(context, bookmarks, R.layout.bookmark_select_folder_item);
    }

    @Override
    public Bookmark getItem(int position) {
        return (Bookmark) super.getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderSelectViewHolder) holder, position);
    }

    public FolderSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view  = inflateItemView(parent);
        return new FolderSelectViewHolder(getContext(), view);
    }

    public void bindHolder(FolderSelectViewHolder holder, int position) {
        Bookmark bookmark = getItem(position);
        holder.nameView.setText(bookmark.getName());
        // The first row is never re-margined, so its icon keeps the margin given in the layout.
        if (position != 0){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.iconView.getLayoutParams();
            int marginLeftDp = 16;
            int marginLeftPx = BrowserQuery.dpToPx(marginLeftDp);
            // Example: a folder at level 1 gets 16 dp × (1 + 1) = 32 dp of left margin. The dp
            // value is converted to pixels first and then multiplied, and the top, right and
            // bottom margins are set to 0.
            lp.setMargins(marginLeftPx * (bookmark.getFolderLevel()+1) , 0, 0, 0);
            // Setting the params again is what makes the view lay itself out with the new margin.
            holder.iconView.setLayoutParams(lp);
        }
    }

    /**
     * Finds the name and icon views once per inflated row, so binding does not search the view
     * tree again.
     */
    class FolderSelectViewHolder extends BaseRecyclerAdapter.ItemViewHolder{
        private TextView nameView;
        private ImageView iconView;

        FolderSelectViewHolder(Context context, View itemView) {
            super(context, itemView);
            try {
                nameView = (TextView) itemView.findViewById(R.id.textName);
                iconView = (ImageView) itemView.findViewById(R.id.imageIcon);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }
}
