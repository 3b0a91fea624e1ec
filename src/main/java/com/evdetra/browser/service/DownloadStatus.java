/*
 * Maps a numeric download status code to display text; codes 0 through 7 each have a label, and
 * any other value keeps the starting "Not Download" text, the same as 0.
 */
package com.evdetra.browser.service;

import java.io.Serializable;

public class DownloadStatus implements Serializable {

    /**
     * Used by DownloadData.toString; DownloadData.getStatusString keeps its own uppercase table
     * for the same codes, with different text for 2 and 7.
     */
    public static String getStatusText(int value) {
        String text = "Not Download";

        switch (value) {
            case 0:
                text = "Not Download";

                break;

            case 1:
                text = "Connecting";
                break;

            case 2:
                text = "Connect Error";
                break;

            case 3:
                text = "Downloading";
                break;

            case 4:
                text = "Pause";
                break;

            case 5:
                text = "Download Error";
                break;

            case 6:
                text = "Complete";
                break;

            case 7:
                text = "Installed";
                break;
        }

        return text;
    }

}
