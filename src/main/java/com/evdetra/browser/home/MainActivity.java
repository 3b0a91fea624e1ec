/*
 * The launcher activity built on HomeActivity: it applies the cookie setting, wipes data on a
 * panic intent, and saves tabs whenever it pauses.
 */
package com.evdetra.browser.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.anthonycr.bonsai.Subscriber;

public class MainActivity extends HomeActivity {

	@Override
	public com.anthonycr.bonsai.Observable<Void> applyCookieSettings() {
		// The Observable emits no values; it only completes once the cookie setting is applied.
		return com.anthonycr.bonsai.Observable.create(new com.anthonycr.bonsai.Action<Void>() {
			@Override
			public void onSubscribe(Subscriber<Void> subscriber) {
				CookieManager cookieManager = CookieManager.getInstance();
				// Before Lollipop the platform needs a CookieSyncManager instance to exist for
				// cookie handling.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.createInstance(MainActivity.this);
				}
				cookieManager.setAcceptCookie(settings.isCookiesEnabled());
				subscriber.onComplete();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A panic intent only wipes; it is not forwarded and super.onNewIntent is not called.
		if (isPanicIntent(intent)) {
			panicWipe();
		} else {
			forwardIntent(intent);
			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs after super on every pause, so tabs are saved each time the activity leaves the
		// foreground.
		saveTabs();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
