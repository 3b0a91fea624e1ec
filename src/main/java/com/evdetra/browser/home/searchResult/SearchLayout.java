/*
 * Full-screen search panel with a search bar and live suggestions, a button whose label is its
 * mode, and, for engine type 0, the filter bar. show opens the panel with a starting text and
 * picks the mode from the current engine, and typing fetches suggestions from the engine's suggest
 * URL. Picking a suggestion, submitting, or pressing the button while it reads "Search" passes a
 * string from buildUrl to the TitleSetter listener. hide closes the bar and keyboard at once, then
 * after 400 ms shows the home view and hides this panel.
 */
package com.evdetra.browser.home.searchResult;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.core.KSearchBar;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.core.base.TSearchLinearLayout;
import com.evdetra.browser.core.callback.TitleSetter;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.network2.HttpHelper;
import com.evdetra.browser.util.AnimationHelper;
import com.evdetra.browser.util.DensityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchLayout extends KRelateLayout implements View.OnClickListener
{
    protected KSearchBar searchBar;
    protected Button cancelButton;
    protected View rootView;
    protected SearchFilterLayout filterLayout;

    private RecyclerView suggestionList;
    private TextAdapter suggestionAdapter;
    private TitleSetter searchListener;
    private TSearchLinearLayout addressContainer;
    /**
     * True for engines other than type 0; when false, clearing the text leaves the button on
     * "Search", because filters alone can make a search.
     */
    boolean searchMode = true;
    /**
     * Set by applyTheme, while incognitoMode is set by setIncognitoMode; setupTheme goes dark if
     * either is true, so clearing one while the other is set keeps the dark theme.
     */
    boolean privateBrowsing = false;
    boolean incognitoMode = false;

    public SearchLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    @Override
    public void applyTheme(boolean privateBrowsing)
    {
        super.applyTheme(privateBrowsing);
        // Errors from setupTheme are printed rather than thrown, and the base theme above has
        // already been applied.
        try
        {
            this.privateBrowsing = privateBrowsing;
            setupTheme();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setupTheme()
    {
        boolean pb = this.privateBrowsing || this.incognitoMode;
        searchBar.setIncognitoMode(pb);
        addressContainer.applyTheme(pb);
    }

    public void setOnSearchListener(TitleSetter listener)
    {
        searchListener = listener;
    }

    private void init(Context context)
    {
        rootView = inflate(context, R.layout.search_layout, this);
        bindViews(rootView);
    }

    private void bindViews(View view)
    {
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        searchBar = (KSearchBar) view.findViewById(R.id.searchBar);
        // The bar's animation size is 56 dp converted to pixels for the current screen density.
        searchBar.setAnimSize(DensityUtils.dpToPx(56));
        // The suggestion list starts empty, and each query response replaces its items.
        suggestionAdapter = new TextAdapter(getContext(), new ArrayList<String>(), R.layout.search_layout_list_item);
        suggestionList = setupRecycler( R.id.recyclerView, createDivider(0));
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                final String suggestion = (String) suggestionAdapter.getItem(position);
                // hide defers its visible part by 400 ms, so the listener below runs while this
                // panel is still shown.
                hide();
                if (searchListener != null)
                    searchListener.showTitle(buildUrl(suggestion));
            }
        });

        searchBar.setOnTextChangedListener(searchBarListener);
        addressContainer = (TSearchLinearLayout) view.findViewById(R.id.layoutContainerAddress);
        filterLayout = (SearchFilterLayout) view.findViewById(R.id.filterLayout);
    }

    public void show(String url)
    {
        setVisibility(VISIBLE);
        searchBar.setActivity(getActivity());
        searchBar.show();
        // For type 0 the filter bar slides in and the button is fixed on "Search". For other
        // engines the button reads "Cancel" when the starting text is empty and "Search"
        // otherwise, and the filter bar is hidden.
        if (getEngine().getType() == 0)
        {
            AnimationHelper.animateIn(getContext(), filterLayout, AnimationHelper.AnimationDirection.BOTTOM);
            searchMode = false;
            cancelButton.setText("Search");
        } else
        {
            searchMode = true;
            cancelButton.setText(TextUtils.isEmpty(url) ? "Cancel" : "Search");
            filterLayout.setVisibility(GONE);
        }

        searchBar.setText(url);
        toggleKeyboard(this,true);
    }

    public void hide()
    {
        searchBar.hide();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                ((HomeActivity)getActivity()).showHomeView();
                setVisibility(GONE);
            }
        },400);



        toggleKeyboard(this,false);
    }

    public void resetSearch()
    {
        searchBar.updateEngineIcon();
        if (getEngine().getType() == 0)
        {
            AnimationHelper.animateIn(getContext(), filterLayout, AnimationHelper.AnimationDirection.BOTTOM);
            cancelButton.setText("Search");
            searchMode = false;
        } else
        {
            searchMode = true;
            cancelButton.setText(TextUtils.isEmpty(searchBar.getText()) ? "Cancel" : "Search");
            filterLayout.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.buttonCancel)
        {
            // The label itself is the state: "Search" sends the current text through getParam and
            // then hides, and "Cancel" only hides.
            if (cancelButton.getText().toString().equals("Search"))
            {
                if (searchListener != null)
                    searchListener.showTitle(getParam());
            }
            hide();
        }
    }

    public void setIncognitoMode(boolean incognitoMode)
    {
        this.incognitoMode = incognitoMode;
        setupTheme();
    }

    private String getParam()
    {
        String keyword = searchBar.getText();
        return buildUrl(keyword);
    }

    // Engine type 0 takes a query plus the filter parameters instead of a plain keyword.
    private String buildUrl(String keyword)
    {
        // Example for type 0: keyword "cat" gives "query=cat&genre=0&country=0&year=All", the
        // keyword URL-encoded; an empty keyword gives only the filter part. Other engines get the
        // keyword unchanged.
        return getEngine().getType() == 0 ?
                (
                    (!TextUtils.isEmpty(keyword) ? "query=" + Uri.encode(keyword) + "&" : "")
                        + filterLayout.getParam()
                )
                : keyword;
    }

    private KSearchBar.SearchBarListener searchBarListener = new KSearchBar.SearchBarListener()
    {
        @Override
        public void onQueryChanged(String text)
        {
            // Any text change switches the button to "Search", even for keyword engines; onClear
            // switches it back.
            cancelButton.setText("Search");
            final ArrayList<String> items = new ArrayList<>();
            // The reply is read as a JSON array whose second element is the list of strings; for
            // example ["cat",["cat videos","cats"]] gives two suggestions, a shorter array gives
            // none, and text that is not an array clears the list.
            HttpHelper.get(getEngine().getSuggestUrl(text), new HttpHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        if(jsonArray.length() >= 2)
                        {
                            jsonArray = jsonArray.getJSONArray(1);
                            for(int i = 0; i < jsonArray.length(); i++)
                                items.add(jsonArray.getString(i));
                        }
                        suggestionAdapter.setItems(items);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        suggestionAdapter.setItems(new ArrayList<String>());
                    }
                }

                @Override
                public void onFailure(int status) {

                }
            });
        }

        @Override
        public void onSubmit(String text)
        {
            // The listener is told before hide, so it gets the built string while the panel is
            // still visible.
            if (searchListener != null)
                searchListener.showTitle(buildUrl(text));

            hide();
        }

        @Override
        public void onClear()
        {
            if (searchMode)
                cancelButton.setText("Cancel");

            // Clearing the text always empties the suggestions, whatever the mode.
            suggestionAdapter.setItems(new ArrayList<String>());
        }
    };
}
