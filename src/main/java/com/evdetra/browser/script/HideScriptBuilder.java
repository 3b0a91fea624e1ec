/*
 * Builds a JavaScript snippet that hides one page element, chosen by id or by tag and/or class
 * plus a position. Callers chain create and the setters, then call buildScript. Snippets from
 * several builders are joined, and only the first is passed true so that it declares the shared
 * list variable. The placeholder strings in the templates are replaced with the values that were
 * set.
 */
package com.evdetra.browser.script;

import android.text.TextUtils;

public class HideScriptBuilder {
    private static String ID_PLACEHOLDER = "{$ID}";
    private static String CLASS_PLACEHOLDER = "{$CLASS}";
    private static String TAG_PLACEHOLDER = "{$TAG}";
    private static String INDEX_PLACEHOLDER = "{$INDEX}";
    private static String NEWLINE = "\n";
    private static String SEMICOLON = ";";
    private static String VAR_LIST_DECL = "var list; ";
    private static String LIST_ASSIGN = "list = document";
    private static String BY_TAG_TEMPLATE = ".getElementsByTagName(\""+TAG_PLACEHOLDER+"\")";
    private static String BY_ID_TEMPLATE = ".getElementById(\""+ID_PLACEHOLDER+"\")";
    private static String BY_CLASS_TEMPLATE = ".getElementsByClassName(\""+CLASS_PLACEHOLDER+"\")";
    private static String BY_TAG_AND_CLASS_TEMPLATE = ".querySelectorAll(\""+TAG_PLACEHOLDER+"."+CLASS_PLACEHOLDER+"\")";
    /**
     * Hides the element at the given position of list only when that many exist; offset 2 yields
     * list[2] when list.length > 2.
     */
    private static String HIDE_BY_INDEX_SCRIPT = ""
            + NEWLINE
            + "if (list && list.length > "+INDEX_PLACEHOLDER+") {"
            + NEWLINE
            + "list["+INDEX_PLACEHOLDER+"].style.display = \"none\";"
            + NEWLINE
            + "};"
            + NEWLINE
            +"";
    /**
     * A page without that element is skipped, so the rules after it still run.
     */
    private static String HIDE_BY_ID_SCRIPT = ""
            + NEWLINE
            + "if (document.getElementById(\""+ID_PLACEHOLDER+"\")) document.getElementById(\""+ID_PLACEHOLDER+"\").style.display=\"none\";"
            +"";

    private static String SHOW_BY_INDEX_SCRIPT = ""
            + NEWLINE
            + "if (list && list.length > "+INDEX_PLACEHOLDER+") {"
            + NEWLINE
            + "window.HtmlViewer.showHTML(list["+INDEX_PLACEHOLDER+"].outerHTML);"
            + NEWLINE
            + "} else {"
            + NEWLINE
            + "window.HtmlViewer.showHTML(\"Not found item\");"
            + NEWLINE
            + "}"
            + NEWLINE
            +"";

    /**
     * Position within the matched elements; zero selects the first.
     */
    private int index = 0;
    private String elementId = "";
    private String className = "";
    private String tagName = "";

    private HideScriptBuilder(){
        index = 0;
    }

    public static HideScriptBuilder create() {
        return new HideScriptBuilder();
    }

    public HideScriptBuilder setElementId(String elementId) {
        this.elementId = elementId;
        return this;
    }

    public HideScriptBuilder setClassName(String className) {
        this.className = className;
        return this;
    }

    public HideScriptBuilder setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    public HideScriptBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public String buildScript(boolean first) {
        String result = "";
        // With no id, class or tag set, the builder adds nothing to the joined script.
        if (TextUtils.isEmpty(elementId) && TextUtils.isEmpty(className) && TextUtils.isEmpty(tagName)) {
            return result;
        }

        // An id takes precedence, and tag, class and index are then ignored.
        if (!TextUtils.isEmpty(elementId)) {
            result += HIDE_BY_ID_SCRIPT
                    .replace(ID_PLACEHOLDER, elementId);
        } else {
            // Only the first snippet declares list; later ones reassign it, so the joined snippets
            // share one variable.
            if (first) {
                result += VAR_LIST_DECL;
                result +=LIST_ASSIGN;
            } else {
                result +=LIST_ASSIGN;
            }

            // When both are set, the elements of that tag with that class are taken: "div" and
            // "ad" give document.querySelectorAll("div.ad").
            if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(className)) {
                // Runs of whitespace in the class become dots, so "ad box" gives the compound
                // selector div.ad.box, which needs both classes.
                result += BY_TAG_AND_CLASS_TEMPLATE.replace(TAG_PLACEHOLDER, tagName)
                        .replace(CLASS_PLACEHOLDER, className.trim().replaceAll("\\s+", "."));
            } else {
                // With only one of the two set, a single lookup is appended;
                // getElementsByClassName takes the class text as is, space-separated names
                // included.
                if (!TextUtils.isEmpty(tagName)) {
                    result += BY_TAG_TEMPLATE.replace(TAG_PLACEHOLDER, tagName);
                }

                if (!TextUtils.isEmpty(className)) {
                    result += BY_CLASS_TEMPLATE.replace(CLASS_PLACEHOLDER, className);
                }
            }
            result += SEMICOLON;
            result += HIDE_BY_INDEX_SCRIPT
                    .replace(INDEX_PLACEHOLDER, String.valueOf(index));
        }

        return result;
    }
}
