/*
 * Provides an in-page find bar that slides in and out and passes the typed query and next/previous
 * taps to a FindActionListener set through setTab. Construction inflates the bar's layout into
 * this view and wires the controls. show and hide run the animations and the keyboard, and
 * applyStatus shows the current match position. Until setTab is called, typing and the arrow
 * buttons do nothing, while the close button still asks the hosting HomeActivity to hide the bar.
 */
package com.evdetra.browser.home.find;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.core.callback.TitleSetter;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.util.AnimationHelper;

public class FindLayout extends KRelateLayout implements View.OnClickListener {
	protected TextView closeButton;
	protected android.widget.ImageView nextIcon;
	protected RelativeLayout nextLayout;
	protected android.widget.ImageView lastIcon;
	protected RelativeLayout lastLayout;
	protected TextView matchCountText;
	protected EditText searchInput;
	private TitleSetter searchListener;
	protected RelativeLayout searchLayout;
	protected RelativeLayout findView;
	/**
	 * Receives find, findNext and findPrevious calls; every use checks for null, so it may stay
	 * unset.
	 */
	private FindActionListener findActionListener;
	protected View rootView;

	public void setOnSearchListener(TitleSetter searchListener) {
		this.searchListener = searchListener;
	}

	public FindLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		// Passing this as the root attaches the inflated views as children of this layout, and the
		// same root is searched for every control below.
		rootView = View.inflate(context, R.layout.browser_find_layout, this);
		bindViews(rootView);

	}

	private void bindViews(View view) {
		closeButton = (TextView) view.findViewById(R.id.webpage_find_close);
		// Clicks on the close text and on both arrow layouts all land in onClick, which tells them
		// apart by view id; the layouts, not the icons inside them, are the click targets.
		closeButton.setOnClickListener(this);

		nextIcon = (android.widget.ImageView) view.findViewById(R.id.webpage_find_next);
		nextLayout = (RelativeLayout) view.findViewById(R.id.webpage_find_next_layout);
		nextLayout.setOnClickListener(this);

		lastIcon = (android.widget.ImageView) view.findViewById(R.id.webpage_find_last);
		lastLayout = (RelativeLayout) view.findViewById(R.id.webpage_find_last_layout);
		lastLayout.setOnClickListener(this);

		matchCountText = (TextView) view.findViewById(R.id.webpage_search_item);

		searchInput = (EditText) view.findViewById(R.id.webpage_search_input);
		searchLayout = (RelativeLayout) view.findViewById(R.id.webpage_search_layout);
		findView = (RelativeLayout) view.findViewById(R.id.webpage_find_view);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty string is skipped here, so clearing the field sends nothing from this
				// callback.
				String query = String.valueOf(s);
				if (!TextUtils.isEmpty(query) && findActionListener != null) {
					findActionListener.find(query);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole field, so an emptied field still reaches the listener as an
				// empty query.
				String find = searchInput.getText().toString();
				if (findActionListener != null) {
					findActionListener.find(find);
				}

			}
		});

	}

	public void setTab(FindActionListener tab) {
		this.findActionListener = tab;
	}

	public void show() {

		// Enters from the bottom, raises the keyboard and focuses the input so typing goes
		// straight into it.
		AnimationHelper.animateIn(getContext(), FindLayout.this, AnimationHelper.AnimationDirection.BOTTOM);
		toggleKeyboard(FindLayout.this, true);
		searchInput.requestFocus();
	}

	public void hide() {
		// The keyboard is dismissed at once, while the slide-out toward the top starts 400 ms
		// later; handler comes from the base layout.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnimationHelper.animateOut(getContext(), FindLayout.this, AnimationHelper.AnimationDirection.TOP);
			}
		}, 400);
		toggleKeyboard(FindLayout.this, false);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.webpage_find_close) {
			// The cast requires this view to sit inside a HomeActivity; any other host throws
			// ClassCastException here.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.hideFindBar();
		} else if (v.getId() == R.id.webpage_find_next_layout) {
			if (findActionListener != null) {
				findActionListener.findNext();
			}
		} else if (v.getId() == R.id.webpage_find_last_layout) {
			if (findActionListener != null) {
				findActionListener.findPrevious();
			}

		}

	}

	@Override
	public void applyStatus(int location, int match) {
		// location is zero-based and shown one-based: location 0 with 3 matches reads "1/3".
		matchCountText.setText((location + 1) + "/" + match);

	}

}
