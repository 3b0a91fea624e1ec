/*
 * A text view that colours chosen keywords by wrapping them in HTML font tags and rendering the
 * result with Html.fromHtml. When inflated from XML, two pipe-separated attribute strings give the
 * keywords and colours, paired by index. At runtime, setColoredText and highlightText colour
 * further keywords. All of these paths edit originalText in place, so tags accumulate across
 * calls.
 */
package com.evdetra.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evdetra.browser.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ColorTextView extends AppCompatTextView {
    private String originalText;
    private int segmentCount;
    private List<String> keywords = new ArrayList<>();
    private List<String> colors = new ArrayList<>();

    /**
     * When built from code, no attributes are read and originalText stays null, so nothing is
     * coloured until setColoredText supplies text.
     */
    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray attrs = getContext().obtainStyledAttributes(attributeSet, ResourceIds.AspectRatioStyleable.ColorTextView, 0, 0);
        // Index 0 holds the keyword list and index 1 the colour list, following the order of the
        // styleable array.
        String keywordList = attrs.getString(0);
        String colorList = attrs.getString(1);
        attrs.recycle();
        parseColorLists(keywordList, colorList);
        applyColors();
    }

    private void parseColorLists(String keywordList, String colorList) {
        try {
            if (!TextUtils.isEmpty(keywordList)) {
                String[] tmp = keywordList.split("\\|");
                for (int i = 0; i < tmp.length; i++) {
                    this.keywords.add(tmp[i]);
                }
            }
            if (!TextUtils.isEmpty(colorList)) {
                String[] tmp = colorList.split("\\|");
                for (int i = 0; i < tmp.length; i++) {
                    this.colors.add(tmp[i]);
                }
            }
            // Keywords and colours pair by position, and any extras on the longer list are
            // ignored; for example, keywords "Save|Exit" with colours "#ff0000" colour only Save.
            segmentCount = Math.min(this.colors.size(), this.keywords.size());
            // The text is captured as set by the layout at inflation, before any colouring.
            originalText = getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyColors() {
        try {
            if (!TextUtils.isEmpty(originalText)) {
                for (int i = 0; i < segmentCount; i++) {
                    String color = colors.get(i);
                    String key = keywords.get(i);
                    // Every occurrence of the keyword is replaced literally, in list order.
                    originalText = originalText.replace(key, wrapColorTag(color, key));
                }
            }
            if (!TextUtils.isEmpty(originalText)) {
                this.setText(Html.fromHtml(originalText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param originalText 要显示的文本
     * @param key          要着色的关键字
     * @param color        关键字的颜色
     */
    public void setColoredText(String originalText, String key, String color) {
        this.originalText = originalText;
        highlightText(key, color);
    }

    public ColorTextView highlightText(String key, String color) {
        try {
            if (!TextUtils.isEmpty(originalText)) {
                // Unlike the literal replace used for attribute keywords, replaceAll treats key as
                // a regular expression.
                originalText = originalText.replaceAll(key, wrapColorTag(color, key));
            }
            if (!TextUtils.isEmpty(originalText)) {
                this.setText(Html.fromHtml(originalText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns this so that calls can be chained to colour several keywords.
        return this;
    }

    public String wrapColorTag(String color, String key) {
        return "<font color=\"" + color + "\">" + key + "</font>";
    }

}
