/*
 * Shows bookmarks in a RecyclerView with two row layouts chosen per item: folders get view type 0
 * and the folder layout, other bookmarks get type 1 and the regular layout. getItemViewType picks
 * the type, createHolder inflates the matching layout, and bindHolder sets the name on every row
 * and, for type 1 only, a display URL and a favicon. Taps on a row's more button are passed on,
 * with the row position, to the OnMoreClickListener if one was set.
 */
package com.evdetra.browser.home.bookmark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.sugar_model.Bookmark;

import java.util.List;

public class BookmarkAdapter extends BaseRecyclerAdapter {
    /**
     * Read once when the adapter is built, so rows keep this value even if the default engine
     * changes later; null turns off the URL rewriting in bindHolder.
     */
    private final String searchPrefix  = SearchEngine.getDefault();
    /**
     * Null until setOnMoreClickListener is called; while it is null, more button taps do nothing.
     */
    OnMoreClickListener moreListener;

    public void setOnMoreClickListener(OnMoreClickListener listener){
        this.moreListener = listener;
    }

    public interface OnMoreClickListener{
        void onMoreClick(int position);
    }

    public BookmarkAdapter(Context context, List<Bookmark> bookmarks) {
        super(context, bookmarks, R.layout.bookmark_view_item);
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
        bindHolder((BookmarkViewHolder) holder, position);
    }

    public BookmarkViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 (folder) uses the folder layout; any other type uses the item layout, the
        // same one passed to the base constructor.
        view = inflateView(parent, viewType == 0 ? R.layout.bookmark_view_item_folder : R.layout.bookmark_view_item);
        return new BookmarkViewHolder(getContext(), view);
    }

    public void bindHolder(BookmarkViewHolder holder, int position) {
        Bookmark bookmark = getItem(position);
        holder.nameView.setText(bookmark.getName());
        // Only non-folder rows get a URL and an icon; folder rows show just the name.
        if(getItemViewType(position) == 1){
            String url = bookmark.getUrl();
            if(searchPrefix != null){
                // Only the shown text is rewritten: every occurrence of the search prefix becomes
                // AppConstants.desktopPrefix, while the favicon below is still loaded from the
                // stored, unchanged URL.
                url = url.replace(searchPrefix, AppConstants.desktopPrefix);
            }
            holder.urlView.setText(url);
            BrowserApp.getIconLoader().loadFavicon(holder.iconView, bookmark.getUrl());
        }

    }

    class BookmarkViewHolder extends BaseRecyclerAdapter.ItemViewHolder{
        private TextView nameView;
        private ImageView moreButton;
        private TextView urlView;
        private ImageView iconView;

        BookmarkViewHolder(Context context, View itemView) {
            super(context, itemView);
            try {
                iconView = (ImageView) itemView.findViewById(R.id.imageIcon);
                moreButton = (ImageView) itemView.findViewById(R.id.buttonMore);
                nameView = (TextView) itemView.findViewById(R.id.textName);

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens, not when the row is bound,
                        // so it matches the holder's current place in the layout.
                        int position = getLayoutPosition();
                        if(moreListener != null){
                            moreListener.onMoreClick(position);
                        }
                    }
                });
                urlView = (TextView) itemView.findViewById(R.id.textUrl);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isFolder()? 0:1;
    }

}
