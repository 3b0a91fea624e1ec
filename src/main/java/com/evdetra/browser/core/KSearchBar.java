/*
 * Provides an editable search field with a search engine icon and a delete button, and reports
 * typing, IME search submits and clears to one SearchBarListener. show and hide run a
 * WidthAnimation on the whole bar, and the target width is the cached width minus animSize when
 * showing. The theme depends on the dark and incognito flags, which setIncognitoMode applies;
 * applyTheme changes dark only while autoUpdate is true. setText shortens a leading default-engine
 * prefix before showing the query, and then selects it all.
 */
package com.evdetra.browser.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KLinearLayout;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.home.searchResult.animation.WidthAnimation;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.util.AnimationHelper;

public class KSearchBar extends KLinearLayout implements View.OnClickListener {
    protected LinearLayout engineLayout;
    protected EditText addressEdit;
    protected ImageView engineIcon;
    protected ImageButton deleteButton;
    private SearchBarListener listener;
    /**
     * Set only inside the one-shot layout listener in show, and used by animateVisibility as its
     * base target width.
     */
    private int width;
    /**
     * Subtracted from width when showing; for example, a width of 1080 and an animSize of 120
     * animate to 960.
     */
    int animSize = 0;
    boolean incognito = false, dark;
    /**
     * When false, applyTheme ignores theme changes and the colours stay as setIncognitoMode last
     * set them.
     */
    boolean autoUpdate = true;

    public KSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    public void applyTheme(boolean darkMode) {
        try {
            if (autoUpdate) {
                this.dark = darkMode;
                // Reapplies the stored incognito flag so the new dark value goes through the
                // single colour path in setIncognitoMode.
                setIncognitoMode(incognito);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setOnTextChangedListener(SearchBarListener l) {
        this.listener = l;
    }

    private void inflateView(Context context) {
        View view = inflate(context, R.layout.search_address_bar, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        try {
            engineLayout = (LinearLayout) view.findViewById(R.id.layoutSearchEngine);
            engineLayout.setOnClickListener(this);
            addressEdit = (EditText) view.findViewById(R.id.editAddress);
            deleteButton = (ImageButton) view.findViewById(R.id.buttonDelete);
            engineIcon = (ImageView) view.findViewById(R.id.imageSearchEngine);
            addressEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String query = String.valueOf(s);
                    // Runs on every edit, including programmatic setText, so setText("") also
                    // reaches onClear here.
                    if (TextUtils.isEmpty(query)) {
                        if (listener != null) {
                            listener.onClear();
                        }
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        if (listener != null) {
                            listener.onQueryChanged(query);
                        }
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String query = addressEdit.getText().toString();
                        if (listener != null) {
                            listener.onSubmit(query);
                        }
                    }
                    // Returning false leaves the action unconsumed, so the IME's default handling
                    // still runs after onSubmit.
                    return false;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText("") already runs the TextWatcher, which calls onClear and hides the
                    // button, and the lines below repeat both steps, so a listener sees onClear
                    // twice per tap.
                    addressEdit.setText("");
                    if (listener != null) {
                        listener.onClear();
                    }
                    deleteButton.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAnimSize(int animSize) {
        this.animSize = animSize;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // A width of zero means the bar has not been laid out yet, so the listener waits for the
        // first layout, removes itself so it runs once, and caches the real width before
        // animating.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    width = getWidth();
                    animateVisibility(true);
                }
            });
        } else {
            animateVisibility(true);
        }
        updateEngineIcon();

        // The 400 ms delay equals the WidthAnimation duration, so focus, and any keyboard that
        // comes with it, arrives after the bar has grown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addressEdit.requestFocus();
            }
        }, 400);
    }

    public void updateEngineIcon() {
        // The icon is loaded only while getActivity returns non-null.
        if (getActivity() != null)
            BrowserApp.getImageLoader().loadImage(engineIcon, getEngine().getIconUrl());
    }

    public void hide() {
        animateVisibility(false);
    }

    private void animateVisibility(boolean visibility) {
        int toWidth = width;
        // Cancels any width animation still running, so a quick show and hide do not overlap.
        this.clearAnimation();

        if (visibility) {
            toWidth = toWidth - animSize;
            AnimationHelper.animateIn(getContext(), engineLayout,
                    AnimationHelper.AnimationDirection.RIGHT);
        } else {
            // Hiding collapses the engine layout at once and targets the full cached width, with
            // no animSize subtracted.
            engineLayout.setVisibility(View.GONE);
        }
        WidthAnimation animation = new WidthAnimation(this, toWidth);
        animation.setDuration(400);
        this.setAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the hosting activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        if (v.getId() == R.id.layoutSearchEngine) {
            ((HomeActivity) this.getActivity()).showSearchEngineDialog();
        }
    }

    public String getText() {
        return addressEdit.getText().toString();
    }

    public void setText(String query) {
        String searchEngine = SearchEngine.getDefault();
        // Only a query that starts with the engine string is rewritten, but replace then swaps
        // every occurrence in it.
        if (searchEngine != null && query.startsWith(searchEngine)) {
            query = query.replace(searchEngine, AppConstants.SEARCH_PREFIX_REPLACEMENT);
        }
        addressEdit.setText(query);
        // Selecting all lets the next keystroke replace the whole query.
        addressEdit.selectAll();
    }

    public EditText getEditAddress() {
        return addressEdit;
    }

    public void setIncognitoMode(boolean incognito) {
        this.incognito = incognito;
        // Both branches use the same hint colour; only the text colour and the delete icon tint
        // change with the theme.
        if (incognito || dark) {
            addressEdit.setHintTextColor(getContext().getResources().getColor(R.color.gray_light));
            addressEdit.setTextColor(getContext().getResources().getColor(R.color.white));
            deleteButton.setColorFilter(getContext().getResources().getColor(R.color.white));
        } else {
            addressEdit.setHintTextColor(getContext().getResources().getColor(R.color.gray_light));
            addressEdit.setTextColor(getContext().getResources().getColor(R.color.gray));
            deleteButton.setColorFilter(null);
        }
    }

    public interface SearchBarListener {
        public void onQueryChanged(String text);

        public void onSubmit(String text);

        public void onClear();
    }
}
