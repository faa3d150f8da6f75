/*
 * Holds one seller's offer for an item; ShoppingItem builds one per entry of its sellers array.
 */
package com.alvitra.alvitra.object;

import org.json.JSONObject;

import java.io.Serializable;

public class Seller implements Serializable {

    public String mReference;
    public String mCurrency;
    public double mPrice;
    public String mName;
    public double mShippingCost;
    public String mCountryCode;

    /**
     * Keys are read in order and the first missing one ends parsing, leaving later fields at 0 or
     * null.
     */
    public Seller(JSONObject object) {
        try {
            mPrice = object.getDouble("price");
            mShippingCost = object.getDouble("shippingCost");
            mCurrency = object.getString("currency");
            mReference = object.getString("reference");
            mName = object.getString("name");
            mCountryCode = object.getString("countryCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
