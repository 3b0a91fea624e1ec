package com.evdetra.browser.network2;

import a.a.a.a.e_2;

public class HttpHelper {

    private static com.b.a.a.a_2 createClient() {
        return new com.b.a.a.a_2();
    }

    public static void get(final String url, final ResponseCallback callback) {

        com.b.a.a.a_2 client = createClient();
        try {
            client.a(url, new com.b.a.a.c_2() {
                @Override
                public void a(int statusCode, e_2[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    callback.onSuccess(response);
                }

                @Override
                public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
                    // Requests to the primary server are retried once through the redirect relay
                    if (url.contains(ApiKeys.serverUrl)) {
                        com.b.a.a.a_2 client = createClient();
                        try {
                            client.a(ApiKeys.redirectUrl + url.replace("?", "&"), new com.b.a.a.c_2() {
                                @Override
                                public void a(int statusCode, e_2[] headers, byte[] responseBody) {
                                    String response = new String(responseBody);
                                    callback.onSuccess(response);
                                }

                                @Override
                                public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
                                    callback.onFailure(statusCode);
                                }

                                @Override
                                public void a() {
                                    super.a();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(0);
                        }
                    } else {
                        callback.onFailure(statusCode);

                    }
                }

                @Override
                public void a() {
                    super.a();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0);
        }
    }

    public interface ResponseCallback {
        void onSuccess(String content);

        void onFailure(int statusCode);
    }
}
