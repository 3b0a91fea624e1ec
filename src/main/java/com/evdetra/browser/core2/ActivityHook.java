/*
 * Receives activity lifecycle callbacks and, on resume, checks the injected settings before
 * applying preferences to the activity. Its settings and bus fields are filled by the app
 * component when it is constructed.
 */
package com.evdetra.browser.core2;

import android.app.Activity;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.inject.AppSettings;

public class ActivityHook {

	AppSettings     settings;
	com.squareup.otto.Bus     bus;

    /**
     * The inject call sets settings here, so onActivityResumed can read it without a null check.
     */
    public ActivityHook() {
        BrowserApp.getAppComponent().inject(this);
    }

	/**
	 * Accepts every activity.
	 */
	public boolean isEnabledFor(Activity activity) {
		return true;
	}

	public void onActivityResumed(Activity activity) {
		if (settings.shouldApplyPreferences()) {
			applyPreferences(activity);
		}
	}

	public void onActivityStopped() {
	}

	private void applyPreferences(Activity activity) {
		int mode = settings.getPreferenceMode();

		switch (mode) {
		}
	}

	public void onActivityStarted(Activity activity) {

	}

    public void onActivityCreated(Activity activity) {
    }

}
