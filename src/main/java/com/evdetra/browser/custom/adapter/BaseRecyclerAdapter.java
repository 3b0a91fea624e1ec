/*
 * Keeps its own copy of the items, so later changes to the caller's list do not reach the adapter.
 * Selection is a SparseBooleanArray keyed by position, not by item. That is why removeItem shifts
 * keys, while setItems and addItems leave selections where they were. Each mutating method sends a
 * RecyclerView notification. Row taps go through ItemViewHolder, which reads the holder's adapter
 * position at click time.
 */
package com.evdetra.browser.custom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with one item layout, click and long-click callbacks
 * by position, and a set of selected positions. Subclasses create and bind their own holders,
 * which extend ItemViewHolder so that clicks reach the listeners.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final Context context;
    /**
     * Typed as Object, so subclasses cast items in their bind code.
     */
    private final List<Object> items = new ArrayList<>();
    private final int layoutId;
    /**
     * Only true values are ever stored, since toggleSelection deletes instead of storing false.
     * Therefore size() equals the selected count and every key is a selected position.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public BaseRecyclerAdapter(Context context, List<?> items, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        if (items != null) {
            // Copied rather than kept by reference; a null list gives an empty adapter.
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public View inflateItemView(ViewGroup parent) {
        return inflateView(parent, layoutId);
    }

    public View inflateView(ViewGroup parent, int layout) {
        // With attachToRoot false, RecyclerView adds the row itself while the parent's layout
        // params still apply.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public List<Object> getItems() {
        // Returns the live internal list; changes made through it reach the adapter without any
        // notification.
        return items;
    }

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Selections are kept, so they now refer to whatever items sit at those positions.
        notifyDataSetChanged();
    }

    /**
     * Appends, but notifies a full data change rather than a range insert.
     */
    public void addItems(List<?> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selections after the removed row move up with their rows.
     */
    public void removeItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException before the selection is
        // touched.
        items.remove(position);
        // Works from a clone because keys are rewritten while the old ones are read.
        SparseBooleanArray old = selected.clone();
        selected.clear();
        for (int i = 0; i < old.size(); i++) {
            int key = old.keyAt(i);
            if (key != position && old.valueAt(i)) {
                // For example, with {1, 3, 5} selected, removing 3 keeps 1, drops 3 and moves 5 to
                // 4, giving {1, 4}.
                selected.put(key > position ? key - 1 : key, true);
            }
        }
        notifyItemRemoved(position);
        // Rows from position onward have moved up, so they are rebound. The count is the number of
        // rows now at or after position.
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void setSelected(int position) {
        selected.put(position, true);
        notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        // Positions without a key read as false.
        return selected.get(position, false);
    }

    public void toggleSelection(int position) {
        if (isSelected(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, which gives the ascending order.
        List<Integer> positions = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            positions.add(selected.keyAt(i));
        }
        return positions;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Holder whose row reports taps and long presses to the adapter's listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(Context context, View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time so that a row which moved since binding reports its
                    // current position. NO_POSITION means the row is leaving or the data is
                    // mid-change, and the tap is dropped.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (longClickListener != null && position != RecyclerView.NO_POSITION) {
                        longClickListener.onItemLongClick(position);
                        // Returning true consumes the long press; with no listener, false leaves
                        // it unconsumed.
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
