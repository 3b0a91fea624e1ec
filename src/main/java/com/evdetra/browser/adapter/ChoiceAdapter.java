/*
 * Shows a list of strings as checkable rows and checks the row equal to the selected value.
 * RecyclerView's create and bind calls forward to createHolder and bindHolder, and bindHolder
 * compares each row's string with the value last given to setSelected.
 */
package com.evdetra.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ChoiceAdapter extends BaseRecyclerAdapter {
    private String selected;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChoiceHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChoiceAdapter(Context context, List<String> it) {
        super(context, it, R.layout.dialog_choice_item);
    }

    public ChoiceHolder createHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder(getContext(), inflateItemView(parent));
    }

    /**
     * Only stores the value, so rows already on screen keep their check state until they are bound
     * again.
     */
    public void setSelected(String value) {
        this. selected = value;
    }

    public void bindHolder(ChoiceHolder holder, int position) {
        String item = (String) getItem(position);
        holder.checkedText.setText(item);
        // Both branches set the state because holders are reused, and a recycled row would
        // otherwise keep a stale check; a null selected value leaves every row unchecked.
        if (item.equals(selected)) {
            holder.checkedText.setChecked(true);
        } else {
            holder.checkedText.setChecked(false);
        }
    }

    class ChoiceHolder extends ItemViewHolder {
        private CheckedTextView checkedText;

        ChoiceHolder(Context context, View itemView) {
            super(context, itemView);
            checkedText = (CheckedTextView) itemView.findViewById(R.id.textName);
        }
    }
}
