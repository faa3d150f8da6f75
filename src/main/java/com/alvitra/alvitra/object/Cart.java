/*
 * Keeps a shopping cart as three parallel lists, where index i holds one item, its unit price and
 * its quantity, and computes totals from them. putItem changes the lists locally and then sends
 * the whole cart to the server through modifyCart, while getCart replaces the lists with the
 * server's copy. Results come back through OnRequestCompleteListener with code 2001 for modify and
 * 2000 for fetch. getMultiplier maps a country code to a fixed factor.
 */
package com.alvitra.alvitra.object;

import android.util.Log;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart {
    /**
     * Parallel lists: the methods index all three together, so they must stay the same length.
     */
    public ArrayList<Integer> mPriceList;
    public ArrayList<Integer> mQuantityList;
    public ArrayList<ShoppingItem> mItemList;
    public String currency;
    String TAG = Alvitra.TAG;

    /**
     * Tax is 20% of the subtotal, truncated to int, and applies only when the subtotal exceeds
     * 15000: 20000 gives 4000, and exactly 15000 gives 0.
     */
    public int getTax(){
        if (getTotalPrice() > 15000)
            return (int)(0.2f*getTotalPrice());
        return 0;
    }

    public int getShippingCost() {
        return 1800;
    }

    /**
     * Shipping is a flat 1800, so a 20000 subtotal totals 1800 + 4000 + 20000 = 25800.
     */
    public int getTotal(){
        return getShippingCost() + getTax() + getTotalPrice();
    }

    public int getTotalPrice() {
        int totalPrice = 0;
        for (int i = 0; i < mPriceList.size(); i++) {
            // Sums unit price times quantity: prices [500, 1200] with quantities [2, 1] give 2200.
            totalPrice += (mPriceList.get(i) * mQuantityList.get(i));
        }
        return totalPrice;
    }

    public Cart(String customerID) {
        mPriceList = new ArrayList<>();
        mQuantityList = new ArrayList<>();
        mItemList = new ArrayList<>();
    }

    public synchronized void putItem(final ShoppingItem item, final OnRequestCompleteListener listener, final String countryCode) {
        // The lookup relies on ShoppingItem.equals; a matching item has its quantity raised by
        // one, and a new item is appended with quantity 1 at its current price.
        if (mItemList.contains(item)) {
            int pos = mItemList.indexOf(item);
            int total = (mQuantityList.get(pos) + 1);
            mQuantityList.set(pos, total);
        } else {
            mPriceList.add(item.mPrice);
            mQuantityList.add(1);
            mItemList.add(item);
        }

        // Runs after the local change, so the local lists already hold the item even if the server
        // request fails.
        modifyCart(countryCode,listener);
    }

    public String getItemListString() {
        String answer = "";
        // Joins the ids with commas and no trailing comma, so ids 4, 7 and 9 give "4,7,9"; the
        // cart must hold at least one item, since the last entry is read at index size - 1.
        for (int i = 0; i < mPriceList.size() - 1; i++) {
            answer += mItemList.get(i).mItemID + ",";
        }
        answer += mItemList.get(mPriceList.size() - 1).mItemID;
        return answer;
    }

    public String getQuantityListString() {
        String answer = "";
        // Uses the same layout as the item string, so the nth quantity lines up with the nth id.
        for (int i = 0; i < mPriceList.size() - 1; i++) {
            answer += mQuantityList.get(i) + ",";
        }
        answer += mQuantityList.get(mPriceList.size() - 1);
        return answer;
    }

    public void modifyCart(String countryCode, final OnRequestCompleteListener listener) {

        // Sends the full cart, not just the changed item; the listener may be null, and on success
        // it receives this Cart.
        RequestParams params = new RequestParams();
        params.put("countryCode", countryCode);
        params.put("items", getItemListString());
        params.put("quantities", getQuantityListString());

        // Making HTTP Request
        JsonHttpResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.getInt("ack") == 1) {

                        if (listener != null)
                            listener.onRequestComplete(true, Cart.this, 2001);

                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (listener != null)
                    listener.onRequestComplete(false, null, 2001);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (listener != null)
                    listener.onRequestComplete(false, null, 2001);
            }

        };
        HttpRequestHelper.post("cart/modify_item", params, handler);

    }

    public void getCart(final OnRequestCompleteListener listener) {
        // Creating new request params
        RequestParams params = new RequestParams();

        // Making HTTP Request
        HttpRequestHelper.post("cart/get_cart", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ack = response.getInt("ack");

                    if (ack == 1) {
                        // Successfully fetched cart
                        JSONArray cartArray = response.getJSONArray("cart");
                        Log.e(TAG, "onSuccess1: " + cartArray.length());
                        // Fresh lists replace the old ones wholesale, and each cart entry fills
                        // all three from its "price" and "quantity" values and the entry object
                        // itself.
                        mPriceList = new ArrayList<>();
                        mQuantityList = new ArrayList<>();
                        mItemList = new ArrayList<>();

                        for (int i = 0; i < cartArray.length(); i++) {
                            JSONObject shoppingItemObject = cartArray.getJSONObject(i);
                            mPriceList.add(shoppingItemObject.getInt("price"));
                            mQuantityList.add(shoppingItemObject.getInt("quantity"));
                            mItemList.add(new ShoppingItem(shoppingItemObject));
                        }
                        Log.e(TAG, "onSuccess: "+cartArray.length());
                        Log.e(TAG, "onSuccess: "+mQuantityList );
                        // Unlike in modifyCart, this listener is called without a null check, so
                        // it must be non-null.
                        listener.onRequestComplete(true, Cart.this, 2000);
                        return;
                    } else {
                        listener.onRequestComplete(false, null, 2000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onRequestComplete(false, null, 2000);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listener.onRequestComplete(false, null, 2000);
            }

        });

    }

    /**
     * Returns a fixed factor for the listed codes and 1 for any other; countryCode must be
     * non-null, since contentEquals is called on it.
     */
    public static float getMultiplier(String countryCode) {
        if (countryCode.contentEquals("EG")) {
            return 17.935f;
        } else if (countryCode.contentEquals("AE")) {
            return 3.6725f;
        } else if (countryCode.contentEquals("SA")) {
            return 3.75f;
        } else if (countryCode.contentEquals("BH")) {
            return 0.376f;
        } else if (countryCode.contentEquals("OM")) {
            return 0.3845f;
        } else if (countryCode.contentEquals("JO")) {
            return 0.709f;
        } else if (countryCode.contentEquals("LB")) {
            return 1507.5f;
        }else if (countryCode.contentEquals("KR")) {
            return 1100.0f;
        }
        return 1;
    }

    public void deleteCart(final OnRequestCompleteListener listener) {
    }

}
