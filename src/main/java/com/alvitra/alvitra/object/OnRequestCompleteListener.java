/*
 * Callback for async requests: a success flag, a result object and a numeric code naming the
 * request.
 */
package com.alvitra.alvitra.object;

public interface OnRequestCompleteListener {

    public void onRequestComplete(boolean success, Object result, int requestCode);
}
