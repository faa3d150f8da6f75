package com.alvitra.alvitra.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * A JSON handler whose failures all reach onFailure(int, Header[], String, Throwable). loopj reports
 * a request that got no answer, or an error with a JSON body, through the JSONObject variant; this
 * hands it on with the body as text, null when there was none.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }
}
