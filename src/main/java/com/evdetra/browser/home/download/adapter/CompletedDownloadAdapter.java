/*
 * Lists finished downloads in a RecyclerView. Each row shows the name, the size text from
 * getDownloadPerSize, a file-type icon, and either a control button or a selection checkbox. Both
 * the RecyclerView hooks and the base adapter's item hooks create CompletedViewHolder rows and
 * bind them through bindItem. Taps on the control button go to the base adapter's controlListener,
 * and taps on the checkbox toggle selection for that position.
 */
package com.evdetra.browser.home.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter.ItemViewHolder;
import com.evdetra.browser.sugar_model.DownloadData;

import java.util.List;

public class CompletedDownloadAdapter extends BaseDownloadAdapter {
  @Override
  public void onBindItemHolder(ItemViewHolder holder, int position) {
      // The cast holds because both create paths here build CompletedViewHolder.
      bindItem((CompletedViewHolder)holder, position);
  }

  @Override
  public ItemViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    bindItem((CompletedViewHolder) holder, i);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createItemViewHolder(viewGroup,i);
  }

  public CompletedDownloadAdapter(Context context, List<DownloadData> items) {
    super(context, items, R.layout.downloaded_item);
  }

  public CompletedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new CompletedViewHolder(getContext(),inflateItemView(parent));
  }

  /**
   * The listeners capture position at bind time, so a row must be rebound after items move or it
   * acts on its old position.
   */
  public void bindItem(final CompletedViewHolder holder, final int position) {
    final DownloadData data = (DownloadData) getItem(position);
    holder.nameText.setText(data.getName());
    holder.infoText.setText(data.getDownloadPerSize());

    setFileIcon(holder.imageIcon, data);

    // A fresh listener is set on every bind, replacing the one left from the row's previous item.
    holder.controlButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (controlListener != null) {
          controlListener.onItemControl(position, data);
        }
      }
    });

    // Selection mode swaps the control button for a checkbox, whose checked state comes from the
    // base adapter's selection set.
    if (isSelectionMode()) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(isSelected(position));
      holder.controlButton.setVisibility(View.GONE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
      holder.controlButton.setVisibility(View.VISIBLE);
    }

    holder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSelection(position);
      }
    });
  }

  /**
   * Non-static inner class, so each holder keeps a reference to its adapter.
   */
  class CompletedViewHolder extends ItemViewHolder {
    private final ImageView imageIcon;

    private TextView nameText;
    private TextView infoText;
    private ImageView controlButton;
    private CheckBox checkBox;

    CompletedViewHolder(Context c, View itemView) {
      super(c, itemView);
      nameText = (TextView) itemView.findViewById(R.id.textName);
      infoText = (TextView) itemView.findViewById(R.id.textInfo);
      imageIcon = (ImageView) itemView.findViewById(R.id.imageView);
      controlButton = (ImageView) itemView.findViewById(R.id.buttonControl);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
  }
}
