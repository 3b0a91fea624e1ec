/*
 * List adapter for top-site tiles, each showing a name, an icon and a close button that appears
 * only in edit mode. Rows are recycled through the view tag. Binding is posted to a Handler, so
 * each tile is filled, played in with a short scale-up animation and given its icon on a later
 * pass of the UI loop. Switching edit mode re-binds every visible tile.
 */
package com.evdetra.browser.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.listener.FadeInImageListener;
import com.evdetra.browser.custom.view.adapter.BaseListAdapter;
import com.evdetra.browser.sugar_model.TopSite;

import java.util.List;

public class TopSiteAdapter extends BaseListAdapter {



    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws the visible tiles so their close buttons follow the new mode.
        notifyDataSetChanged();
    }

    public TopSiteAdapter(Context context, List<TopSite> dataList, int itemLayoutId) {
        super(context, dataList, itemLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopSiteViewHolder holder;
        // A new row is inflated only when there is none to reuse. Its holder is stored in the tag,
        // so later calls skip the findViewById lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_browser_topsite_item,null);
            holder = new TopSiteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopSiteViewHolder)convertView.getTag();
        }

        holder.bind((TopSite) getItem(position));

        return convertView;
    }

    private class TopSiteViewHolder{
        private ImageView iconImage;
        private ImageView closeButton;
        private TextView nameText;
        private View itemView;
        /**
         * Created on the thread that builds the holder, which is the one running getView, so
         * posted work runs on that thread's looper.
         */
        Handler handler = new Handler();

        private TopSiteViewHolder(View view) {
            this.itemView = view;
            nameText = (TextView)view.findViewById(R.id.textName);
            iconImage = (ImageView) view.findViewById(R.id.imageView);
            closeButton = (ImageView) view.findViewById(R.id.imageClose);
        }

        void bind(final TopSite object) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The row refreshes at once, whether or not its icon loads. Without an icon,
                    // the favicon is loaded from the url; with one, that image fades in.
                    refresh(object);
                    if (TextUtils.isEmpty(object.getIcon())) {
                        BrowserApp.getImageLoader().loadFavicon(iconImage,object.getUrl());
                    } else
                        BrowserApp.getImageLoader().loadImage(iconImage, object.getIcon(), new FadeInImageListener());
                }
            });
        }

        private void refresh(TopSite topSite) {
            nameText.setText(topSite.getName());
            // The tile named "New" never gets a close button, even in edit mode.
            if(isEditMode() && !topSite.getName().equals("New")) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
            popIn(itemView);
        }

        /**
         * Starts from zero scale and grows to full size over 200 ms. Every bind calls this, so
         * each rebind, including an edit-mode switch, replays the animation.
         */
        public void popIn(View v) {
            v.setScaleX(0f);
            v.setScaleY(0f);
            v.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator());
        }

    }


}
