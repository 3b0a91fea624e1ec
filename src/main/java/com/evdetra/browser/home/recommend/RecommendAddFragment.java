/*
 * Form tab that saves a custom site from a name and a URL, then reports it through the activity's
 * static listener. On the add button it checks the name first, then the URL. It saves only when no
 * stored record has the same name, so duplicates are matched by name alone and the URL is never
 * compared.
 */
package com.evdetra.browser.home.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.fragment.BaseFragment;
import com.evdetra.browser.network2.ApiKeys;
import com.evdetra.browser.sugar_model.Recommend;

public class RecommendAddFragment extends BaseFragment implements View.OnClickListener
{
    private RecommendActivity activity;

    public static RecommendAddFragment newInstance(RecommendActivity activity)
    {
        RecommendAddFragment fragment = new RecommendAddFragment();
        fragment.activity = activity;
        return fragment;
    }

    protected Button addButton;
    protected EditText nameEdit, urlEdit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        createView(inflater, container, R.layout.recommend_custom_add);
        bindViews();
        return getRootView();
    }

    private void bindViews()
    {
        nameEdit = (EditText)rootView.findViewById(R.id.textTitle);
        urlEdit = (EditText)rootView.findViewById(R.id.textAddress);
        addButton = (Button)rootView.findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.buttonAdd)
        {
            String name = nameEdit.getText().toString();
            String url = urlEdit.getText().toString();
            // The name is checked first, so when both fields are empty only the name toast shows
            // and focus goes to the name field.
            if(TextUtils.isEmpty(name))
            {
                showToast("Please add name");
                nameEdit.requestFocus();
            }
            else if(TextUtils.isEmpty(url))
            {
                showToast("Please add URL");
                urlEdit.requestFocus();
            }
            else
            {
                // Every custom site gets the same fixed icon path under ApiKeys.assetsUrl,
                // whatever URL was typed.
                final Recommend model = new Recommend(name, url, ApiKeys.assetsUrl + "recommend/Twitter.png");
                // The count looks for an exact name match with the name bound as a query argument;
                // any match, even with a different URL, leads to the "added already" toast and
                // nothing is saved.
                if(Recommend.count(Recommend.class, "name=?", new String[]{name}) == 0)
                {
                    model.save();
                    // The listener is told only after save; unlike the list tab, this screen stays
                    // open after adding. A screen restored without its caller has no listener.
                    if (RecommendActivity.pickListener != null) {
                        RecommendActivity.pickListener.onRecommendPicked(model);
                    }
                    showToast("Adding top site successfully");
                }
                else
                    showToast("The site was added already.");

            }
        }
    }
}
