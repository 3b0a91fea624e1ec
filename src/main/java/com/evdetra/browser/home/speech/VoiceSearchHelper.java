/*
 * Starts the platform speech recognizer and reads back its first result. startVoiceSearch begins
 * with defaults (free-form model, a fixed prompt, the LocaleHelper tag, one result), and the
 * activity's searchable configuration overrides each one whose resource id is not zero. The answer
 * returns to the calling activity's onActivityResult under requestCode, where extractSpeechResult
 * takes the first string. isSpeechAvailable checks that an installed activity handles the
 * recognize-speech intent.
 */
package com.evdetra.browser.home.speech;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class VoiceSearchHelper {
	public static boolean isSpeechAvailable(Context context){
		return context.getPackageManager()
		          .queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0 )
		          .size() != 0;
	}
	
	public static void startVoiceSearch(Context context, int requestCode) {
		final SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		// The context is cast to Activity here and again when launching, so it must be an
		// Activity; any other context makes the cast throw ClassCastException.
		final SearchableInfo searchableInfo = searchManager.getSearchableInfo(((Activity) context).getComponentName());
		String callingPackage = null;
		final ComponentName searchActivity;
		if (searchableInfo != null) {
			searchActivity = searchableInfo.getSearchActivity();
		} else {
			searchActivity = null;
		}

		String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
		String prompt = "Speak Now";
		String languageTag = LocaleHelper.getInstance(context.getApplicationContext()).getLanguageTag();
		int maxResults = 1;

		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		final Resources resources = context.getResources();

		if (searchableInfo != null) {
			// Each override is checked on its own; a zero id keeps that default.
			if (searchableInfo.getVoiceLanguageModeId() != 0) {
				languageModel = resources.getString(searchableInfo.getVoiceLanguageModeId());
			}

			if (searchableInfo.getVoicePromptTextId() != 0) {
				prompt = resources.getString(searchableInfo.getVoicePromptTextId());
			}

			if (searchableInfo.getVoiceLanguageId() != 0) {
				languageTag = resources.getString(searchableInfo.getVoiceLanguageId());
			}

			// A non-zero max results value overrides the count and also launches from inside this
			// branch. The code after the block builds the same extras for the case where it is
			// zero or there is no searchable info.
			if (searchableInfo.getVoiceMaxResults() != 0) {
				maxResults = searchableInfo.getVoiceMaxResults();

				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);

				// calling_package is the searchable activity's short component name, or null when
				// there is none.
				callingPackage = searchActivity == null? callingPackage : searchActivity.flattenToShortString();
				intent.putExtra("calling_package", callingPackage);
				((Activity) context).startActivityForResult(intent, requestCode);
				return;
			}
		}

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
		callingPackage = searchActivity == null? callingPackage : searchActivity.flattenToShortString();
		intent.putExtra("calling_package", callingPackage);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns null when the intent is null or has no results; otherwise only the first string in
	 * the result list.
	 */
	public static String extractSpeechResult(Intent data){
		String query = null;
		if (data != null) {
			final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && results.size() > 0) {
				query = results.get(0);				
			}			
		}		
		return query;
	}
}
