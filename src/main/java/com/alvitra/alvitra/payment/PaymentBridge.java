/*
 * Connects the payment page's JavaScript to the app. The page calls sendResult, which forwards the
 * payment id and result to the listener, and setItems pushes the cart amounts into the page by
 * loading javascript: URLs.
 */
package com.alvitra.alvitra.payment;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.object.Cart;

public class PaymentBridge {
    Alvitra mApp;

    public interface PaymentResultListener {
        public void onResult(String paymentID, String result);
    }

    PaymentResultListener mListener;

    public PaymentBridge(Alvitra app, PaymentResultListener listener) {
        mListener = listener;

        mApp = app;
    }

    /**
     * Only methods with this annotation can be called from the page, and the WebView calls them on
     * a thread other than the UI thread.
     */
    @JavascriptInterface
    public void sendResult(String paymentID, String result) {
        mListener.onResult(paymentID, result);
    }

    /**
     * Each value is joined into a function call, so a subtotal of 25.5 runs setSubtotal(25.5). The
     * page must already define these functions.
     */
    public void setItems(Cart cart, WebView webView) {
        webView.loadUrl("javascript:setSubtotal("+cart.getTotalPrice()+");");
        webView.loadUrl("javascript:setShipping("+cart.getShippingCost()+")");
        webView.loadUrl("javascript:setTax("+cart.getTax()+")");
        webView.loadUrl("javascript:setTotal("+cart.getTotal()+")");

        Log.i("Alvitra", "???");
    }
}
