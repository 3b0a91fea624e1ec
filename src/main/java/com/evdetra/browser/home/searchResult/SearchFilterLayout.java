/*
 * Filter bar with three drop-downs, for genre, country and year, filled from the app state, each
 * with an "All" entry at the front with id 0. getParam turns the current picks into a query
 * fragment. Each NamedItem list and its spinner's adapter share indexes, so a spinner position
 * picks the list entry directly.
 */
package com.evdetra.browser.home.searchResult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KLinearLayout;
import com.evdetra.browser.model.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterLayout extends KLinearLayout
{
    ArrayList<NamedItem> genres = new ArrayList<>();
    ArrayList<NamedItem> years = new ArrayList<>();
    ArrayList<NamedItem> countries = new ArrayList<>();

    protected Spinner genreSpinner;

    protected Spinner countrySpinner;

    protected Spinner yearSpinner;


    public SearchFilterLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        View view = inflate(context, R.layout.search_res_filter_layout, this);
        bindViews(view);
    }

    private void bindViews(View view)
    {
        // Any exception here stops the remaining steps and is only printed, which can leave later
        // spinners without an adapter while the layout itself stays inflated.
        try
        {
            genreSpinner = (Spinner)view.findViewById(R.id.spinnerGenre);
            countrySpinner = (Spinner)view.findViewById(R.id.spinnerCountry);
            yearSpinner = (Spinner)view.findViewById(R.id.spinnerYear);
            genres.addAll(BrowserApp.getAppState().getGenres());
            countries.addAll(BrowserApp.getAppState().getCountries());
            years.addAll(BrowserApp.getAppState().getYears());

            // The "All" entries go in after the app state items are added, so position 0 is always
            // "All" and every loaded item shifts up by one.
            genres.add(0, new NamedItem(0, "All"));
            countries.add(0, new NamedItem(0, "All"));
            years.add(0, new NamedItem(0, "All"));
            setupSpinner(genreSpinner, toNames(genres));
            setupSpinner(countrySpinner, toNames(countries));
            setupSpinner(yearSpinner, toNames(years));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupSpinner(Spinner spinner, List<String> items)
    {
        ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, items);
        // The closed spinner uses the app's item layout, while the open list uses the platform
        // drop-down layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private List<String> toNames(ArrayList<NamedItem> items)
    {
        List<String> list = new ArrayList<>();
        // The order is kept so that spinner position i shows the name of items.get(i).
        for (NamedItem item : items) {list.add(item.getName());}
        return list;
    }

    public String getParam()
    {
        String param = "";
        try
        {
            // Genre and country send their ids, but year sends its name; with every spinner on
            // position 0 the result is "genre=0&country=0&year=All".
            int genre = genres.get(genreSpinner.getSelectedItemPosition()).getId();
            int country = countries.get(countrySpinner.getSelectedItemPosition()).getId();
            String year = years.get(yearSpinner.getSelectedItemPosition()).getName();
            param = String.format("genre=%d&country=%d&year=%s", genre, country, year);
        }
        catch (Exception e)
        {
            // A failed lookup, for example a spinner with no selection returning position -1,
            // falls back to the same all-"All" string as the default picks.
            param =String.format("genre=%d&country=%d&year=%s", 0, 0, "All");
        }

        return param;
    }
}
