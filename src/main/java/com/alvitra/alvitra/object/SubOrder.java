/*
 * Holds one line of an order, filled from JSON keys in mixed capitalised and upper-case forms, and
 * formats its total price.
 */
package com.alvitra.alvitra.object;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class SubOrder {

    public int mSuborderID;
    public int mItemID;
    public int mQuantity;
    public int mPrice;
    public String itemName;
    public String itemOption;
    public String itemImage;

    public SubOrder(JSONObject object) {
        parseJson(object);
    }

    /**
     * The first missing key ends parsing, so fields read after it keep their defaults.
     */
    void parseJson(JSONObject object) {
        try {
            itemName = object.getString("ItemName");
            itemOption = object.getString("ItemOption");
            itemImage = object.getString("ItemImage");
            mSuborderID = object.getInt("SUBORDERID");
            mItemID = object.getInt("ITEMID");
            mQuantity = object.getInt("Quantity");
            mPrice = object.getInt("Price");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies quantity by unit price and divides by 100, e.g. 3 × 1250 = 3750 shows as "37.5
     * USD"; the currency is always USD.
     */
    public String getPriceLabel() {
        float effectivePrice = mQuantity * mPrice;

        DecimalFormat formatter = new DecimalFormat("#,###.##");
        String priceLabel = formatter.format(effectivePrice/100);

        priceLabel += " USD";
        return priceLabel;
    }
}
