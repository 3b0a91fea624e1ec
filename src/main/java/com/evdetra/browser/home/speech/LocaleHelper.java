/*
 * Gives a language tag from the app's locale for speech recognition. A single instance is made on
 * the first call and the tag is computed once in its constructor, so later calls, even with
 * another context, return that same tag.
 */
package com.evdetra.browser.home.speech;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {

	private Context appContext;
	private String languageTag;
	private static LocaleHelper instance;

	public static LocaleHelper getInstance(Context appContext) {
		if (instance == null) {
			instance = new LocaleHelper(appContext);
		}
		return instance;
	}

	private LocaleHelper(Context appContext) {
		this.appContext = appContext;		
		detectLanguage();
	}

	public String getLanguageTag() {
		return languageTag;
	}

	private void detectLanguage() {
		// Used when there is no context, locale or language. A language with no country gives just
		// the language, e.g. "fr"; with a country it gives language-country, e.g. "en-GB".
		languageTag = "en-US";

		if (appContext != null) {
			final Locale appLocale = appContext.getResources().getConfiguration().locale;
			if (appLocale != null) {
				final String language = appLocale.getLanguage();
				final String country = appLocale.getCountry();
				if (!TextUtils.isEmpty(language)) {
					if (!TextUtils.isEmpty(country)) {
						languageTag = String.format("%s-%s", language, country);
					} else {
						languageTag = language;
					}
				}
			}
		}
	}
}
