/*
 * Pins the shop models' price rules using JSON built in the test, with no server involved. It
 * covers the cart's tax threshold and fixed shipping, per-country price labels, and the sold-out
 * and default values for zero or missing fields. It also covers order amounts and status labels.
 * Amounts are in hundredths, so 12300 is 123.00.
 */
package com.alvitra.alvitra.object;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

    /**
     * org.json's lenient parser accepts the unquoted keys and values used throughout these tests.
     */
    static ShoppingItem item(String json) throws Exception {
        return new ShoppingItem(new JSONObject(json));
    }

    static Cart cartOf(int... prices) throws Exception {
        Cart cart = new Cart(null);
        // The three lists are filled in parallel, so index i of each describes the same line: its
        // price, quantity 1 and the item.
        for (int i = 0; i < prices.length; i++) {
            cart.mPriceList.add(prices[i]);
            cart.mQuantityList.add(1);
            cart.mItemList.add(item("{itemId:" + i + ",itemName:x,price:" + prices[i] + "}"));
        }
        return cart;
    }

    @Test
    public void taxIsTwentyPercentOnlyAboveOneHundredFiftyAndShippingIsFixed() throws Exception {
        // A subtotal of 15000 is not above the threshold, so no tax is charged; the total is the
        // subtotal plus 1800 shipping.
        assertEquals(0, cartOf(10000, 5000).getTax());
        assertEquals(15000 + 1800, cartOf(10000, 5000).getTotal());
        // One hundredth more, 15001, crosses the threshold. Twenty percent of it is 3000.2, which
        // is expected as 3000.
        assertEquals(3000, cartOf(10000, 5001).getTax());
        assertEquals(15001 + 3000 + 1800, cartOf(10000, 5001).getTotal());
        // An empty cart still pays shipping.
        assertEquals(1800, cartOf().getTotal());
    }

    @Test
    public void priceLabelsUseTheCountrysRateAndCurrency() throws Exception {
        ShoppingItem shirt = item("{itemId:1,itemName:Shirt,price:12300}");
        // 12300 becomes 123 dollars, with zero cents left off the label.
        assertEquals("123 USD", shirt.getPriceLabel("US"));
        // 135,300 is 123 times 1100, printed with a thousands separator.
        assertEquals("135,300 KRW", shirt.getPriceLabel("KR"));
        assertEquals("2,206 EGP", shirt.getPriceLabel("EG"));
        assertEquals("47.29 OMR", shirt.getPriceLabel("OM"));
        // A country with a rate but no currency of its own is labelled USD; an unknown one has rate 1.
        assertEquals("46.25 USD", shirt.getPriceLabel("BH"));
        // FR has no rate of its own, so the label is the same as the US one.
        assertEquals("123 USD", shirt.getPriceLabel("FR"));
    }

    @Test
    public void aFreeOrUnparsedItemIsSoldOut() throws Exception {
        // A price of 0 gives the sold-out label whatever the country.
        assertEquals("Sold Out", item("{itemId:4,itemName:Coat,price:0}").getPriceLabel("KR"));
        ShoppingItem broken = item("{itemId:5,itemName:Bag}");
        // Without a price field the item still constructs and is sold out.
        assertEquals("Sold Out", broken.getPriceLabel("US"));
        assertEquals("", broken.mItemOption);
    }

    @Test
    public void categoriesAreCapitalisedAndNullIsEmpty() throws Exception {
        // The category keeps its first letter upper case and lower-cases the rest.
        assertEquals("Shoes", item("{itemId:2,itemName:a,price:1,category:SHOES}").mCategory);
        // An unquoted null in the JSON gives an empty category, not the word null.
        assertEquals("", item("{itemId:2,itemName:a,price:1,category:null}").mCategory);
    }

    @Test
    public void orderAmountsAreDollarsAndStatusesHaveLabels() throws Exception {
        Order order = new Order(new JSONObject("{ORDERID:7,PAYMENTID:P,Status:2,TotalPrice:24600,ShippingCost:1800,Tax:3800,TrackingCode:T}"));
        // The subtotal is the total less shipping and tax: 24600 - 1800 - 3800 = 19000.
        assertEquals(19000, order.getSubtotal());
        assertEquals("246 USD", order.getHumanReadablePrice(order.getTotalPrice()));
        // Non-zero cents are kept, and a comma goes every three digits.
        assertEquals("1,234.56 USD", order.getHumanReadablePrice(123456));
        // Status 2 has the label Confirmed; 9 has none, so it shows as Unknown.
        assertEquals("Confirmed", order.getStatus());
        order.mStatus = 9;
        assertEquals("Unknown", order.getStatus());

        SubOrder line = new SubOrder(new JSONObject("{ItemName:a,ItemOption:b,ItemImage:c,SUBORDERID:1,ITEMID:2,Quantity:3,Price:250}"));
        // Price 250 times quantity 3 is 750 hundredths, shown as 7.5 with the trailing zero
        // dropped.
        assertEquals("7.5 USD", line.getPriceLabel());
    }
}
