/*
 * Lists downloads that are still running, paused or failed. Each bind sets the name, a status
 * line, the progress bar, a failed label and name color, and a control button whose icon and
 * action follow the download's status code. It then sets the file icon and the selection-mode
 * controls. Control taps report a requested status to itemClickListener and flip the icon at once.
 * A bind that sees status 6 instead tells the OnTaskListener that the task is finished.
 */
package com.evdetra.browser.home.download.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.anthonycr.progress.AnimatedProgressBar;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter.ItemViewHolder;
import com.evdetra.browser.sugar_model.DownloadData;

import java.util.List;

public class DownloadingDownloadAdapter extends BaseDownloadAdapter {
  @Override
  public void onBindItemHolder(ItemViewHolder holder, int position) {
    bindItem((DownloadingViewHolder)holder, position);
  }

  @Override
  public ItemViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent,viewType);
  }

  /**
   * Called on every bind of a row whose status is 6, so each rebind of that row calls it again.
   */
  public interface OnTaskListener {
    void onTaskFinished(DownloadData data);
  }

  OnTaskListener listener;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((DownloadingViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createItemViewHolder(viewGroup,i);
  }

  public void setOnTaskListener(OnTaskListener listener) {
    this.listener = listener;
  }


  public DownloadingDownloadAdapter(Context context, List<DownloadData> items) {
    super(context, items, R.layout.downloading_item);
  }

  public DownloadingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new DownloadingViewHolder( getContext(),inflateItemView(parent));
  }

  public void bindItem(final DownloadingViewHolder holder, final int position) {
    final DownloadData data = (DownloadData) getItem(position);
    // A null name shows "Unknown"; setFileIcon later gives such rows the generic icon.
    if (data.getName() == null) {
      holder.nameText.setText("Unknown");
    } else {
      holder.nameText.setText(data.getName());
    }

    // With no progress yet, status 5 shows the failed label, a red name and an empty line, while
    // any other status shows a waiting message in dark gray. The bar is reset to 0 so a recycled
    // row drops its old value.
    if (data.getProgress() == 0) {
      if (data.getStatus() != 5) {
        holder.urlText.setText("Speeding up your download");
        holder.failedText.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.DKGRAY);
      } else {
        holder.urlText.setText("");
        holder.failedText.setVisibility(View.VISIBLE);
        holder.nameText.setTextColor(Color.RED);
      }
      holder.progressBar.setProgress(0);
    } else {
      // Example: status 3 with speed 12.34 gives the size text, three spaces and "12.3KB/s",
      // formatted in the default locale; status 5 leaves the speed out and shows the failed label.
      String downloadedPerSize = data.getDownloadPerSize();
      if (data.getStatus() != 5) {
        downloadedPerSize += "   " +
                String.format("%.1fKB/s", data.getSpeed());
        holder.failedText.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.DKGRAY);
      } else {
        holder.failedText.setVisibility(View.VISIBLE);
        holder.nameText.setTextColor(Color.RED);
      }
      holder.urlText.setText(downloadedPerSize);
      holder.progressBar.setProgress(data.getProgress());
    }

    // Statuses 1 and 3 show the pause icon and request 4 on tap; 4 shows the start icon and
    // requests 3; 5 shows the restart icon and requests 3.
    switch (data.getStatus()) {
      case 1:
      case 3:
        holder.controlButton.setImageResource(R.drawable.ic_download_pause);
        holder.controlButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemClickListener != null) {
              itemClickListener.onItemClick(data, 4);
              // The icon is flipped here at once, without waiting for the download's own status to
              // change.
              holder.controlButton.setImageResource(R.drawable.ic_download_start);
            }
          }
        });
        break;
      case 4:
        holder.controlButton.setImageResource(R.drawable.ic_download_start);
        holder.controlButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemClickListener != null) {
              itemClickListener.onItemClick(data,
                      3);
              holder.controlButton.setImageResource(R.drawable.ic_download_pause);
            }
          }
        });
        break;
      case 5:
        holder.controlButton.setImageResource(R.drawable.ic_download_restart);
        holder.controlButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemClickListener != null) {
              itemClickListener.onItemClick(data,
                      3);
              holder.controlButton.setImageResource(R.drawable.ic_download_pause);
            }
          }
        });
        break;
      case 6:
        // notify the listener that this download has finished
        if (listener != null) listener.onTaskFinished(data);
        // falls through: like any other status, the row gets no control
      default:
        // A recycled row must not keep another download's control.
        holder.controlButton.setOnClickListener(null);
        break;
    }

    setFileIcon(holder.imageIcon, data);

    // Selection mode hides the control button and shows a checkbox checked from the base adapter's
    // selection set.
    if(isSelectionMode()){
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(isSelected(position));
      holder.controlButton.setVisibility(View.GONE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
      holder.controlButton.setVisibility(View.VISIBLE);
    }

    // Toggles the position captured at bind time, so the row must be rebound after items move.
    holder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSelection(position);
      }
    });
  }


  /**
   * Non-static inner class; all views are looked up once here and reused on every rebind.
   */
  class DownloadingViewHolder extends ItemViewHolder {
    private TextView urlText;
    private TextView nameText;
    private TextView failedText;
    private CheckBox checkBox;
    private AnimatedProgressBar progressBar;
    private final ImageView imageIcon;
    private ImageView controlButton;

    DownloadingViewHolder(Context c, View itemView) {
      super(c, itemView);
      nameText = (TextView) itemView.findViewById(R.id.textName);
      urlText = (TextView) itemView.findViewById(R.id.textUrl);
      failedText = (TextView) itemView.findViewById(R.id.textFailed);
      progressBar = (AnimatedProgressBar) itemView.findViewById(R.id.progress);
      imageIcon = (ImageView) itemView.findViewById(R.id.imageView);
      controlButton = (ImageView) itemView.findViewById(R.id.buttonControl);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
  }
}
