/*
 * A home-screen search bar that binds a logo, an arrow, a search button, a text input and a voice
 * button, and sends all their clicks to one OnSearchViewListener. The logo and the arrow both
 * trigger onLogoClick. The button and the input both trigger onSearchClick. The voice button
 * triggers onVoiceClick. updateLogo loads the current engine's logo into the logo view.
 */
package com.evdetra.browser.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.custom.view.ToolbarButton;
import com.evdetra.browser.view.ColorImageView;

public class HomeSearchView extends KRelateLayout implements View.OnClickListener {

    protected ColorImageView logoView;
    protected TextView searchInput;
    protected ImageButton searchButton;
    protected ImageView voiceButton;

    private ToolbarButton arrowButton;

    /**
     * Read at click time; while it is null every click is ignored.
     */
    private OnSearchViewListener searchViewListener;

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        this.searchViewListener = listener;
    }

    public HomeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        View view = inflate(context, R.layout.widget_home_search_view, this);

        bindViews(view);
    }

    private void bindViews(View view) {
        // Any binding failure is printed and swallowed; views after the failing step stay null.
        try {
            logoView = (ColorImageView) view.findViewById(R.id.homeSearchLogo);
            arrowButton = (ToolbarButton) view.findViewById(R.id.homeSearchArrow);

            logoView.setOnClickListener(this);
            arrowButton.setOnClickListener(this);

            searchButton = (ImageButton) view.findViewById(R.id.homeSearchButton);
            searchButton.setOnClickListener(this);

            searchInput = (TextView) view.findViewById(R.id.homeSearchInput);
            searchInput.setOnClickListener(this);
            // Cast to ImageButton but kept as an ImageView, which is enough for click and
            // visibility calls.
            voiceButton = (ImageButton) view.findViewById(R.id.buttonVoice);
            // Made visible here whatever the layout sets.
            voiceButton.setVisibility(VISIBLE);
            voiceButton.setOnClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this after the search engine changes so the logo matches it.
     */
    public void updateLogo() {

        BrowserApp.getLogoLoader().loadImage(logoView, getEngine().getLogoUrl());

    }

    @Override
    public void onClick(View view) {
        if (searchViewListener != null) {
            // The view id alone picks the callback; an id not listed here does nothing.
            if (view.getId() == R.id.homeSearchLogo || view.getId() == R.id.homeSearchArrow) {
                searchViewListener.onLogoClick();
            }
            else if (view.getId() == R.id.homeSearchButton) {
                searchViewListener.onSearchClick();
            }
            else if (view.getId() == R.id.homeSearchInput) {
                searchViewListener.onSearchClick();
            }
            else if (view.getId() == R.id.buttonVoice) {
                searchViewListener.onVoiceClick();
            }
        }
    }

    public interface OnSearchViewListener {
        void onLogoClick();
        void onSearchClick();
        void onVoiceClick();
    }

}
