/*
 * onCreate reads an optional page address from the intent and shows the language names as a
 * single-choice list, with the stored name selected. A pick saves the name, opens the translated
 * page when a page was given, and closes the screen. createIntent is the way the browser screen
 * supplies that page; any other caller gets the default-language mode only.
 */
package com.evdetra.browser.home.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.ChoiceAdapter;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.TranslateUtil;
import com.evdetra.browser.inject.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * Translation language list (arrays language_list / language_code). The stored language is
 * checked. A pick is saved as the default translate language; when the screen was opened for a
 * page (createIntent from the browser menu), that page is then opened translated into the picked
 * language.
 */
public class SettingTranslateActivity extends BaseActivity2 {

    static final String EXTRA_URL = "translate_url";

    AppSettings settings;

    protected RecyclerView languageList;
    private List<String> languages;
    private String pageUrl;

    /**
     * From the browser screen, the current tab's page travels in the intent as the page to
     * translate. Without a valid tab the screen only picks the default language.
     */
    public static Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, SettingTranslateActivity.class);
        // Only a HomeActivity caller can supply a tab; any other activity gets an intent without a
        // page.
        if (activity instanceof HomeActivity) {
            FindActionListener tab = ((HomeActivity) activity).getValidTab();
            if (tab != null) {
                // A null address is stored as a null extra, which onCreate treats the same as
                // having no page.
                intent.putExtra(EXTRA_URL, tab.getUrl());
            }
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before settings is read a few lines below.
        BrowserApp.getAppComponent().inject(this);
        super.setContentView(R.layout.setting_translate_activity);
        pageUrl = getIntent().getStringExtra(EXTRA_URL);
        // The title tells the two modes apart: choosing a default language, or translating a page.
        setToolbarTitle(pageUrl == null ? "Default translate language" : "Translate");

        // The list holds display names, and both the adapter's selection and the saved setting use
        // these names, not the codes.
        languages = Arrays.asList(getResources().getStringArray(R.array.language_list));
        ChoiceAdapter adapter = new ChoiceAdapter(context, languages);
        adapter.setSelected(settings.getTranslateLanguage());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same array the adapter was given, so it maps straight to
                // the name on that row.
                onLanguagePicked(languages.get(position));
            }
        });
        languageList = (RecyclerView) findViewById(R.id.recyclerView);
        languageList.setLayoutManager(new LinearLayoutManager(context));
        languageList.setAdapter(adapter);
    }

    /**
     * The language is kept by its name; the translate URL takes its code. The translated page is
     * handed to the browser screen as a VIEW intent, like a link from another app.
     */
    void onLanguagePicked(String language) {
        // The choice is saved before anything else, so it is kept even when no page is translated.
        settings.setTranslateLanguage(language);
        if (pageUrl != null) {
            // The name is turned into its code only here, when the translate address is built.
            String url = TranslateUtil.translate(pageUrl, TranslateUtil.getLanguageCode(language));
            // Naming MainActivity explicitly makes this VIEW intent go to the browser and not to
            // any other app that handles the address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity.class));
        }
        // The screen closes in both modes, leaving MainActivity on top after a translation.
        finish();
    }
}
