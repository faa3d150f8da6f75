/*
 * Shows a local HTML payment page in a WebView and relays the payment result to the server.
 * PaymentBridge is exposed to the page's JavaScript as "android", and once the page finishes
 * loading the cart's subtotal, shipping, tax and total are pushed into it. When the page calls
 * sendResult, onResult posts the payment id and the cart contents to paypal/paypal_confirm, and on
 * ack 1 it navigates back. The loading dialog opened in onCreateView is closed in onPageFinished.
 */
package com.alvitra.alvitra.payment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.util.GAHelper;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.alvitra.alvitra.util.WaitingDialog;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalCheckoutFragment extends Fragment implements PaymentBridge.PaymentResultListener {
    Alvitra mApp;
    WebView mWebView;

    PaymentBridge mPaymentBridge;

    /**
     * The factory hands over the application object, which onResume needs to read the cart price.
     */
    public static FinalCheckoutFragment getInstance(Alvitra mApp) {
        FinalCheckoutFragment frag = new FinalCheckoutFragment();
        frag.mApp = mApp;
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page view and an entry event, both carrying the cart's total price.
        GAHelper.initPage(mApp, "CheckoutFragment", "price:"+mApp.mCart.getTotalPrice());
        GAHelper.event(mApp, "CheckoutFragment", "price", "entry", mApp.mCart.getTotalPrice());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_final_checkout, container, false);
        // Set again for a fragment the system recreates, which the factory did not make.
        mApp = (Alvitra) getActivity().getApplication();

        mWebView = view.findViewById(R.id.webView);
        mPaymentBridge = new PaymentBridge(mApp, this);
        mWebView.addJavascriptInterface(mPaymentBridge, "android"); // Expose to JavaScript.
        // JavaScript must be enabled both for the page's own script and for the javascript: calls
        // that setItems makes.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadUrl("file:///android_asset/test.html");

        // The dialog stays up until onPageFinished dismisses it.
        WaitingDialog.showLoadingDialog(getActivity());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitingDialog.dismissLoadingDialog();

                // The cart values are injected by calling page functions, which exist only once
                // the page has loaded, so this runs here rather than right after loadUrl.
                mPaymentBridge.setItems(mApp.mCart, mWebView);

            }
        });
        
        return view;
    }

    /**
     * Called from the page through PaymentBridge.sendResult, which the WebView runs on a
     * background thread rather than the UI thread. The result string is only logged. The
     * confirmation request sends the cart's item list, quantities, shipping, tax and total as they
     * are at this moment.
     */
    @Override
    public void onResult(String paymentId, String result) {
        Toast.makeText(getActivity(), "Payment success! : ", Toast.LENGTH_SHORT).show();

        Log.e("Alvitra", "got payment res: "+paymentId+", "+result);
        try {
            Log.e("Alvitra", "got payment ID: "+paymentId);

            RequestParams params = new RequestParams();
            params.put("userID", mApp.myProfile.mUserIdInternal);
            params.put("paymentID", paymentId);
            params.put("itemList", mApp.mCart.getItemListString());
            params.put("quantityList", mApp.mCart.getQuantityListString());
            params.put("shipping", mApp.mCart.getShippingCost());
            params.put("tax", mApp.mCart.getTax());
            params.put("total", mApp.mCart.getTotal());

            HttpRequestHelper.post("paypal/paypal_confirm", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        // Only ack 1 confirms the order; any other value shows the failure toast.
                        if (response.getInt("ack") == 1) {
                            Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_SHORT).show();
                            // Navigation has to run on the UI thread; the two back presses leave
                            // both this screen and the one before it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).onBackPressed();
                                    ((MainActivity) getActivity()).onBackPressed();

                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), "Checkout Fail!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Toast.makeText(getActivity(), "Checkout Fail!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
