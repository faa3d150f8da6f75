/*
 * Represents a shop item parsed from server JSON, with its sellers, category and linked video
 * posts. The constructor fills fields from a JSON object, builds a Seller per sellers entry, and
 * records each normalised category in a static map shared by all instances. requestRelatedPosts
 * fetches linked VideoLink entries into mLinks and then notifies a listener, and getPriceLabel
 * formats the price for a country using Cart's multiplier and a per-country currency code.
 */
package com.alvitra.alvitra.object;

import androidx.annotation.Nullable;

import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.JsonResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingItem implements Serializable {
    public int mItemID;
    public String mItemName;
    public String mItemOption, mDescription, mImage, mDetailImage;
    public int mPrice;
    public String mCategory, mSubCategory;
    public ArrayList<VideoLink> mLinks;
    public List<Timing> mRelatedPostsTiming;
    public ArrayList<Seller> mSellers;
    public String mItemBrand;

    /* Categories collected from parsed items */

    public static HashMap<String, String> categories = new HashMap<>();

    /**
     * Name, brand and option are preset to empty so they stay usable if an early key such as
     * itemId is missing, because any exception ends parsing and skips every later key.
     */
    public ShoppingItem(JSONObject object) {
        mPrice = 0;
        mItemName = "";
        mItemBrand = "";
        mItemOption = "";
        try {
            mItemID = object.getInt("itemId");
            mItemName = object.getString("itemName");

            // Optional keys are checked with has() so their absence gives a default instead of
            // throwing and ending the parse.
            if (object.has("itemOption"))
                mItemOption = object.getString("itemOption");
            else
                mItemOption = "";

            if (object.has("description"))
                mDescription = object.getString("description");
            else
                mDescription = "";

            if (object.has("itemImage"))
                mImage = object.getString("itemImage");
            else
                mImage = null;

            if (object.has("detailImage"))
                mDetailImage = object.getString("detailImage");
            else
                mDetailImage = null;

            // Required; if absent, the exception skips sellers, category and subcategory, and
            // mPrice stays 0, which getPriceLabel shows as Sold Out.
            mPrice = object.getInt("price");

            if (object.has("sellers")) {
                JSONArray sellersArray = object.getJSONArray("sellers");
                // mSellers stays null when the JSON has no sellers key.
                mSellers = new ArrayList<>();

                for (int i = 0; i < sellersArray.length(); i++) {
                    JSONObject sellerObject = sellersArray.getJSONObject(i);
                    Seller seller = new Seller(sellerObject);
                    mSellers.add(seller);
                }
            }

            if (object.has("category")) {
                mCategory = object.getString("category");
                // A JSON null read as the string "null", or an empty value, becomes "", which also
                // keeps the substring below from running on an empty string.
                if (mCategory.contentEquals("null") || mCategory.isEmpty())
                    mCategory = "";
                else {
                    mCategory = mCategory.toLowerCase();
                    // This capitalises the category, so "SHOES" becomes "Shoes".
                    mCategory = mCategory.substring(0, 1).toUpperCase() + mCategory.substring(1);
                    // Key and value are the same name, so the map works as a set of distinct
                    // categories across every item parsed so far.
                    categories.put(mCategory, mCategory);
                }
            }
            else
                mCategory = "";

            if (object.has("subCategory"))
                mSubCategory = object.getString("subCategory");
            else
                mSubCategory = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Post requests, no ack is checked: a response without a result array fails in the
     * catch. mLinks is replaced before parsing, so a failure part way leaves a partial list; every
     * outcome uses code 0.
     */
    public void requestRelatedPosts (final OnRequestCompleteListener handler) {
        RequestParams params = new RequestParams();
        params.put("itemid", mItemID);
        HttpRequestHelper.post("item/itemtopost", params, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    mLinks = new ArrayList<>();
                    JSONArray result = response.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject linkObject = result.getJSONObject(i);
                        VideoLink videoLink = VideoLink.parseJson(linkObject);
                        mLinks.add(videoLink);
                    }
                    handler.onRequestComplete(true, ShoppingItem.this, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onRequestComplete(false, ShoppingItem.this, 0);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.onRequestComplete(false, ShoppingItem.this, 0);
            }
        });
    }

    /**
     * A stored price of 0 means Sold Out in any country; otherwise e.g. price 123456 with a
     * multiplier of 1 and code "AE" gives "1,234.56 AED".
     */
    public String getPriceLabel(String countryCode) {
        if (mPrice == 0)
            return "Sold Out";
        return getHumanReadablePrice(mPrice, countryCode) + " " + getCurrency(countryCode);
    }

    private String getHumanReadablePrice(int price, String countryCode) {
        float effectivePrice = price * Cart.getMultiplier(countryCode);

        DecimalFormat formatter = new DecimalFormat("#,###.##");
        // The stored integer is divided by 100 for display; the pattern adds grouping commas and
        // at most two decimals, dropping trailing zeros, so 1250 shows as 12.5.
        String priceLabel = formatter.format(effectivePrice/100);

        return priceLabel;
    }

    /**
     * Five country codes map to their own currency; any other code falls back to USD.
     */
    private String getCurrency(String countryCode) {
        if (countryCode.contentEquals("AE"))
            return "AED";
        else if (countryCode.contentEquals("EG"))
            return "EGP";
        else if (countryCode.contentEquals("SA"))
            return "SAR";
        else if (countryCode.contentEquals("KR"))
            return "KRW";
        else if (countryCode.contentEquals("OM"))
            return "OMR";
        return "USD";
    }

    /**
     * Items are equal when their ids match, ignoring every other field.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        ShoppingItem rawItem = (ShoppingItem)obj;
        return rawItem.mItemID == mItemID;
    }
}
