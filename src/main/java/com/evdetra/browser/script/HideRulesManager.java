/*
 * Hides page elements by injecting JavaScript built from per-domain rules. The rules are parsed
 * from the app's adblock rules text and cached in a static map from host to HideScriptBuilder
 * lists. injectRules loads that cache, looks up the page's host, joins the builders' scripts
 * through buildScript, and runs the result with runScript.
 */
package com.evdetra.browser.script;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.util.ObjectUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HideRulesManager {
    /**
     * Filled only by loadRules; while it stays empty, every injectRules call parses the rules text
     * again.
     */
    private static HashMap<String, ArrayList<HideScriptBuilder>> rulesByDomain = new HashMap<>();

    /**
     * evaluateJavascript exists from KitKat on; older versions run the script by loading a
     * javascript: URL, which is why injectRules adds that prefix.
     */
    public static void runScript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }
    }

    private static void loadRules() {
        if (!ObjectUtils.isEmpty(rulesByDomain)) {
            return;
        }
        String adblockRules = BrowserApp.getAppState().getAdblockRules();
        // Hide rules are a JSON array placed after the "#{##}" marker
        int index = adblockRules.indexOf("#{##}");
        if (index >= 0) {
            // substring keeps everything from the marker on and replace removes the marker, so
            // "abc#{##}[...]" becomes "[...]"; the remaining text must be a single JSON array.
            adblockRules = adblockRules.substring(index)
                    .replace("#{##}", "");

            try {
                JSONArray rulesArray = new JSONArray(adblockRules);
                for (int i = 0; i < rulesArray.length(); i++) {
                    // Each entry needs a domain string and a rules array; if either is missing,
                    // the outer catch ends parsing for this entry and all later ones, while
                    // entries already stored stay.
                    JSONObject data = rulesArray.getJSONObject(i);
                    String host = data.getString("domain");
                    JSONArray rules = data.getJSONArray("rules");
                    ArrayList<HideScriptBuilder> builders = new ArrayList<>();
                    for (int j = 0; j < rules.length(); j++) {
                        // Each field is read separately, so a bad value only leaves that field at
                        // its default; a rule that is not an object is skipped.
                        try {
                            JSONObject rule = rules.getJSONObject(j);
                            String elementId = "";
                            String className = "";
                            String tagName = "";
                            int offset = 0;
                            try {
                                elementId = rule.has("id") ? rule.getString("id") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                tagName = rule.has("tag") ? rule.getString("tag") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                className = rule.has("class") ? rule.getString("class") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                offset = rule.has("offset") ? rule.getInt("offset") : 0;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            HideScriptBuilder builder = HideScriptBuilder.create()
                                    .setTagName(tagName)
                                    .setElementId(elementId)
                                    .setClassName(className)
                                    .setIndex(offset);
                            builders.add(builder);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A domain with no rules or an empty name is not stored, and a repeated domain
                    // replaces the earlier list.
                    if (!ObjectUtils.isEmpty(builders) && !TextUtils.isEmpty(host)) {
                        rulesByDomain.put(host, builders);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void injectRules(WebView webView, String url) {
        loadRules();
        String host = "";
        try {
            host = HostFilter.extractHost(url);
        } catch (URISyntaxException e) {
            return;
        }
        // The map is keyed by the domain strings as written in the rules, so rules are found only
        // when the extracted host equals one of them exactly.
        ArrayList<HideScriptBuilder> scripts = rulesByDomain.get(host);
        if (!ObjectUtils.isEmpty(scripts)) {
            String script = buildScript(scripts);
            if (!TextUtils.isEmpty(script)) {
                script = "javascript:" + script;
                HideRulesManager.runScript(webView, script);
            }
        }
    }

    /**
     * Concatenates the builders' scripts in list order and passes true only for the first, so the
     * list variable is declared once. In debug builds the page's HTML is sent to the HtmlViewer
     * object first.
     */
    private static String buildScript(ArrayList<HideScriptBuilder> scripts) {
        String result = "";
        if (AppConstants.DEBUG) {
            result = "var html = document.getElementsByTagName('html')[0].innerHTML;window.HtmlViewer.showHTML('<html>'+ html+'</html>');";
        }
        for (int i = 0; i < scripts.size(); i++) {
            HideScriptBuilder builder = scripts.get(i);
            result += builder.buildScript(i == 0);
        }
        return result;
    }
}
