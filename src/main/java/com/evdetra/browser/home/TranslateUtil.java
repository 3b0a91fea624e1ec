/*
 * Builds Google Translate proxy URLs that show a page translated into a given language, with the
 * source language detected automatically. translate first unwraps a URL that already points at the
 * proxy host back to its original page, so translating a translated page does not nest proxies.
 * getLanguageCode maps display names to codes taken from two parallel string arrays, loaded lazily
 * on first use.
 */
package com.evdetra.browser.home;

import android.content.res.Resources;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class TranslateUtil {
    private static HashMap<String, String> languageCodes = null;
    private static String translateUrlFormat = "http://translate.googleusercontent.com/translate_c?depth=1&nv=1&rurl=translate.google.com&hl=%s&sl=%s&tl=%s&u=%s";
    private static String translateHost = "//translate.googleusercontent.com/";


    public static String buildTranslateUrl(String originUrl, String hl, String sl, String tl) {
        String res = "";
        try {
            // The original URL is percent-encoded as UTF-8 so it fits into the u= query parameter.
            // On an encoding error the result stays "".
            res = String.format(translateUrlFormat, hl, sl, tl, URLEncoder.encode(originUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void loadLanguageCodes() {
        languageCodes = new HashMap<>();
        Resources res = BrowserApp.getAppContext().getResources();
        if (res != null) {
            String[] languages = res.getStringArray(R.array.language_list);
            String[] codes = res.getStringArray(R.array.language_code);
            // Names and codes are paired by index. If the arrays differ in length, nothing is
            // added and every lookup returns null.
            if (languages.length == codes.length) {
                for (int i = 0; i < languages.length; i++) {
                    languageCodes.put(languages[i], codes[i]);
                }
            }
        }
    }

    public static String getLanguageCode(String language) {
        // The map is built on the first call and reused afterwards.
        if (languageCodes == null) {
            loadLanguageCodes();
        }
        return languageCodes.get(language);
    }

    public static String translate(String originCurrentUrl, String languageName) {
        String res = "";
        if (originCurrentUrl != null) {
            // unwrap an already translated page to its original url
            if (originCurrentUrl.indexOf(translateHost) != -1) {
                int indexU = originCurrentUrl.indexOf("u=");
                if (indexU != -1) {
                    int indexAnd = originCurrentUrl.indexOf("&", indexU) != -1 ? originCurrentUrl.indexOf("&", indexU) : originCurrentUrl.length();
                    if (indexAnd != -1 && indexU + 2 != originCurrentUrl.length() - 1) {
                        String encodedUrl = originCurrentUrl.substring(indexU + 2, indexAnd);
                        try {
                            originCurrentUrl = URLDecoder.decode(encodedUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The language value goes in as the target, while hl and sl are both "auto". A null
            // URL yields "".
            res = buildTranslateUrl(originCurrentUrl, "auto", "auto", languageName);
        }
        return res;
    }

}
