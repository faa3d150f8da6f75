/*
 * Models one order's money totals, status and tracking data, parsed from a server JSON object,
 * plus its list of SubOrder lines. fetchOrders downloads all orders as a list with request code
 * 3000. getSubOrderList then fills one order's lines using its mOrderID, so it needs an order
 * built from JSON. The price getters return stored values and getSubtotal derives the rest, while
 * getHumanReadablePrice and getStatus turn amounts and status codes into display text.
 */
package com.alvitra.alvitra.object;

import android.util.Log;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public int mOrderID;
    public int mShippingCost;
    public int mTax;
    public int mTotalPrice;
    public int mStatus;
    public String currency;
    public String mPaymentID;
    public String mTrackingCode;
    public int mSubtotalPrice;

    String TAG = Alvitra.TAG;

    public ArrayList<SubOrder> mSuborderList = new ArrayList<>();

    public Order(String orderID) {

    }


    public Order(JSONObject jsonObject) {
        super();

        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {

        // Keys are read in order inside one try, so a missing or mistyped key leaves that field
        // and every later one at its default (0 or null); the log line below runs either way.
        try {
            mTotalPrice = jsonObject.getInt("TotalPrice");
            mOrderID = jsonObject.getInt("ORDERID");
            mShippingCost= jsonObject.getInt("ShippingCost");
            mTax = jsonObject.getInt("Tax");
            mTotalPrice = jsonObject.getInt("TotalPrice");
            mStatus = jsonObject.getInt("Status");
            mPaymentID = jsonObject.getString("PAYMENTID");
            mTrackingCode = jsonObject.getString("TrackingCode");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Alvitra", "Successfully Parsed Order! : " + mOrderID);
    }

    public int getSubtotal(){
        // Derived, not read from JSON: a total of 25800 with tax 4000 and shipping 1800 gives
        // 20000.
        return mTotalPrice-mTax-mShippingCost;
    }
    public int getShippingCost() {

        return mShippingCost;
    }

    public int getTax() {
        return mTax;
    }

    public int getTotalPrice() {
        return mTotalPrice;
    }

    public String getHumanReadablePrice(int price) {
        // Amounts are in hundredths: 123456 formats as "1,234.56 USD", and 150000 as "1,500 USD"
        // because # digits drop trailing zeros.
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        String answer = formatter.format(price / 100f);

        answer += " USD";
        return answer;
    }

    public String getStatus() {
        // Codes 1 to 4 map to stages; 0, negatives and anything above 4 read "Unknown".
        switch (mStatus) {
            case 1:
                return "Processing";
            case 2:
                return "Confirmed";
            case 3:
                return "Shipped";
            case 4:
                return "Arrived";
            default:
                return "Unknown";
        }
    }
    public static void fetchOrders(final OnRequestCompleteListener listener){
        // Sends no parameters; on ack 1 the result is an ArrayList<Order>, otherwise it is null
        // with success false.
        RequestParams params = new RequestParams();

        // Making HTTP Request
        HttpRequestHelper.post("order/get_order", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ack = response.getInt("ack");

                    if (ack == 1) {
                        // Successfully fetched order
                        JSONArray orderArray = response.getJSONArray("orders");
                        ArrayList<Order> orderArrayList = new ArrayList<>();
                        for (int i = 0; i < orderArray.length(); i++) {
                            JSONObject orderObject = orderArray.getJSONObject(i);
                            // The Order constructor swallows its own parse errors, so a bad entry
                            // still yields an Order with default fields and does not fail the
                            // fetch.
                            orderArrayList.add(new Order(orderObject));
                        }
                        listener.onRequestComplete(true, orderArrayList, 3000);

                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onRequestComplete(false, null, 3000);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listener.onRequestComplete(false, null, 3000);
            }

        });
    }
    /**
     * Each successful call replaces the lines in mSuborderList. Request code 3001.
     */
    public void getSubOrderList(final OnRequestCompleteListener listener){
        RequestParams params = new RequestParams();
        // Uses this order's id, so mOrderID must be set before the call.
        params.put("ORDERID", mOrderID);

        // Making HTTP Request
        HttpRequestHelper.post("order/get_suborder", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ack = response.getInt("ack");

                    if (ack == 1) {
                        // Successfully fetched suborders
                        JSONArray orderArray = response.getJSONArray("suborders");
                        // Cleared only after ack 1 is seen and the array is read, so a failed
                        // request keeps the old lines; a JSON error partway through leaves just
                        // the lines added before it.
                        mSuborderList.clear();
                        for (int i = 0; i < orderArray.length(); i++) {
                            SubOrder suborder = new SubOrder(orderArray.getJSONObject(i));
                            mSuborderList.add(suborder);
                        }
                        Log.e(TAG, "onSuccess1: " + orderArray.length());

                        listener.onRequestComplete(true, Order.this, 3001);
                        return;
                    } else {
                        listener.onRequestComplete(false, null, 3001);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onRequestComplete(false, null, 3001);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                listener.onRequestComplete(false, null, 3001);
            }

        });
    }
}
