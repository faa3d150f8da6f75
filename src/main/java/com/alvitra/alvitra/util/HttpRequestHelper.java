package com.alvitra.alvitra.util;

import com.alvitra.alvitra.Alvitra;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

/**
 * Posts form requests to the app's server. One client serves every request, so the session cookie
 * that login sets goes with the later ones.
 */
public class HttpRequestHelper {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setCookieStore(new BasicCookieStore());
    }

    /**
     * The path may come with or without a leading "/"; one slash joins it to the server address.
     */
    public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
        client.post(Alvitra.serverAddr + (url.startsWith("/") ? url.substring(1) : url), params, handler);
    }
}
