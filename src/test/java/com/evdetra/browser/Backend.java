/*
 * Starts the local backend on a free port and rewrites the app's static server fields to point at
 * its address. It must run before the app builds any request from those fields; coreUrl is derived
 * from the server URL and AppConstants.apiVersion, and dataUrl is derived from coreUrl.
 */
package com.evdetra.browser;

import com.evdetra.browser.network2.ApiKeys;
import com.evdetra.browser.util.IconFetcher;

import backend.BackendServer;

/** Starts the backend stand-in (stubs/backend) on 127.0.0.1 and points the app's server settings at it. */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs don't clash.
        BackendServer server = BackendServer.start(0);
        String url = server.getUrl();
        ApiKeys.serverUrl = url;
        ApiKeys.coreUrl = url + "core/v" + AppConstants.apiVersion + "/";
        ApiKeys.assetsUrl = url + "assets/";
        ApiKeys.dataUrl = ApiKeys.coreUrl + "get_data.php?last_updated_time=";
        ApiKeys.redirectUrl = url + "redirect.php?redirect=";
        IconFetcher.lookupUrl = url + "allicons.json?pretty=true&url=";
        return server;
    }
}
