/*
 * Wraps an asynchronous HTTP GET so that the caller receives the body as a string. A new client is
 * created for each request. On failure, URLs on the primary server are retried once through the
 * redirect relay, while other URLs report failure straight away. Status 0 means the request could
 * not be started.
 */
package com.evdetra.browser.network2;

import cz.msebera.android.httpclient.Header;

public class HttpHelper {

    private static com.loopj.android.http.AsyncHttpClient createClient() {
        return new com.loopj.android.http.AsyncHttpClient();
    }

    public static void get(final String url, final ResponseCallback callback) {

        com.loopj.android.http.AsyncHttpClient client = createClient();
        try {
            client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Bytes are decoded with the platform default charset.
                    String response = new String(responseBody);
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Requests to the primary server are retried once through the redirect relay
                    if (url.contains(ApiKeys.serverUrl)) {
                        com.loopj.android.http.AsyncHttpClient client = createClient();
                        try {
                            // The relay receives the original URL as the value of its redirect
                            // parameter. Turning '?' into '&' makes the original query parameters
                            // separate parameters of the relay request, so "a.php?x=1" becomes
                            // redirect=a.php&x=1. A relay failure is reported with its own status
                            // and is not retried.
                            client.get(ApiKeys.redirectUrl + url.replace("?", "&"), new com.loopj.android.http.AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = new String(responseBody);
                                    callback.onSuccess(response);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    callback.onFailure(statusCode);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A relay request that cannot be started is reported as status 0.
                            callback.onFailure(0);
                        }
                    } else {
                        callback.onFailure(statusCode);

                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while starting the first request are reported as status 0, and no
            // relay attempt is made.
            callback.onFailure(0);
        }
    }

    /**
     * Results arrive through onSuccess with the body text, or through onFailure with the HTTP
     * status, or 0 when the request never started.
     */
    public interface ResponseCallback {
        void onSuccess(String content);

        void onFailure(int statusCode);
    }
}
