/*
 * Shows one download's name, URL, size, status and save path, with buttons that copy the name or
 * the URL to the clipboard. Callers build the launch Intent with createIntent, which stores the
 * record in a static field and puts its id in the Intent. onCreate loads the record by that id
 * only when the static field is empty, then binds the views and fills them.
 */
package com.evdetra.browser.home.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.sugar_model.DownloadData;

public class DownloadDetailActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set by createIntent and read by onCreate and onClick. The Intent also carries the record's
     * id, so a screen the system recreates after the process ended loads the download again.
     */
    private static DownloadData currentDownload;
    protected Button copyNameButton;
    protected TextView nameText;
    protected TextView infoText;
    protected Button copyUrlButton;
    protected TextView urlText;

    public static Intent createIntent(Context context, DownloadData data) {
        // The static field outlives any one screen, so each createIntent call replaces it for the
        // next onCreate.
        currentDownload = data;

        return new Intent(context, DownloadDetailActivity.class).putExtra("id", data.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_download_details);

        setActionBarTitle("Details");
        // When the Intent has no id extra, the lookup uses id 0.
        if (currentDownload == null) {
            currentDownload = DownloadData.findById(DownloadData.class, getIntent().getLongExtra("id", 0));
        }
        // Views must be bound before populateDetails, which writes into them.
        bindViews();
        populateDetails();
    }

    private void bindViews() {
        copyNameButton = (Button) findViewById(R.id.buttonCopyFileName);
        copyNameButton.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.textFileName);
        infoText= (TextView) findViewById(R.id.textFileInfo);
        copyUrlButton = (Button) findViewById(R.id.buttonCopyFileURL);
        copyUrlButton.setOnClickListener(this);
        urlText = (TextView) findViewById(R.id.textFileURL);
    }

    private void populateDetails() {
        nameText.setText(currentDownload.getName());
        urlText.setText(currentDownload.getUrl());

        // Size, status and path are joined with newlines into one three-line text, for example
        // "File Size: …", "Status: …" and "Saved in: …".
        String info = "File Size: " + currentDownload.getTotalSize() + "\n";
        info += "Status: " + currentDownload.getStatusString() + "\n";
        info += "Saved in: " + currentDownload.getSavedPath();
        infoText.setText(info);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.buttonCopyFileName) {
            BrowserApp.copyToClipboard(this, currentDownload.getName());
        } else if (v.getId() == R.id.buttonCopyFileURL) {
            BrowserApp.copyToClipboard(this, currentDownload.getUrl());
        }
    }
}
