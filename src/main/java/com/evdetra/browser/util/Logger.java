/*
 * Writes info-level log lines only when AppConstants.DEBUG is set, and can split long text into
 * pieces for the log.
 */
package com.evdetra.browser.util;

import android.util.Log;

import com.evdetra.browser.AppConstants;

public class Logger {

    public static void logInfo(String tag, String desc){
        if (AppConstants.DEBUG) {
            Log.i(tag, desc);
        }
    }

    /**
     * Logs one entry per line of desc and splits any line longer than 4000 chars; empty lines are
     * logged as empty strings and empty desc logs nothing.
     */
    public static void logLong(String tag, String desc){
        if (AppConstants.DEBUG) {
            int maxLogSize = 4000; //max chars per log line
            int i = 0;
            int length = desc.length();
            // log line by line, splitting lines longer than maxLogSize
            while (i < length) {
                int newline = desc.indexOf('\n', i);
                if (newline == -1) {
                    newline = length;
                }
                // Example: a 9000-char line with no newline logs 0–4000, 4000–8000 and 8000–9000,
                // then i becomes 9001 and the outer loop ends. end + 1 skips the newline character
                // itself.
                while (true) {
                    int end = Math.min(newline, i + maxLogSize);
                    logInfo(tag, desc.substring(i, end));
                    if (end >= newline) {
                        i = end + 1;
                        break;
                    }
                    i = end;
                }
            }
        }
    }
}
