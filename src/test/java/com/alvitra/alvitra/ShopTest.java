/*
 * Exercises the shop, cart, checkout and order pages of the main activity against the test server,
 * with an account whose stored cart holds a single line. The flow goes from the shop list to an
 * item's detail, from the detail to the cart, and from the cart to a checkout web page. From there
 * a payment is confirmed through the page's JavaScript bridge, which either makes an order and
 * empties the stored cart or fails with a toast. Helpers read the stored cart and the order list
 * back through the app's own requests, so the assertions can compare the screen, the app state and
 * the server. Totals add 18 USD shipping and 20% tax once the subtotal passes 150 USD.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.cart.CartFragment;
import com.alvitra.alvitra.mypage.MyOrderFragment;
import com.alvitra.alvitra.mypage.OrderDetailFragment;
import com.alvitra.alvitra.object.Cart;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.payment.FinalCheckoutFragment;
import com.alvitra.alvitra.payment.PaymentBridge;
import com.alvitra.alvitra.shop.ShoppingDetailFragment;
import com.alvitra.alvitra.shop.ShoppingFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends TestSupport {

    @Before
    public void setUp() {
        startMainAs("mina@example.com", "mina1234");
        // Mina's cart, loaded at start: two lip tints.
        await(() -> app.mCart.mItemList.size() == 1);
    }

    /**
     * Switches to the shop page, waits until all four items are bound, then taps the card at the
     * given position and returns the detail fragment that opens. Position 0 is the denim shirt and
     * position 1 the canvas sneakers.
     */
    ShoppingDetailFragment openShopItem(int position) {
        main.setPage(R.id.menu_shopping);
        RecyclerView items = awaitTop(ShoppingFragment.class).getView().findViewById(R.id.recycler);
        await(() -> items.getAdapter().getItemCount() == 4);
        row(items, position).findViewById(R.id.card).performClick();
        return awaitTop(ShoppingDetailFragment.class);
    }

    @Test
    public void shopListsItemsInTheChosenCurrencyAndOpensOne() {
        // The country is set before the page opens, so the list is priced in dirhams from its
        // first bind.
        app.countryCode = "AE";
        main.setPage(R.id.menu_shopping);
        RecyclerView items = awaitTop(ShoppingFragment.class).getView().findViewById(R.id.recycler);
        await(() -> items.getAdapter().getItemCount() == 4);
        View shirt = row(items, 0);
        assertEquals("Denim Pocket Shirt", text(shirt, R.id.textSellerName));
        assertEquals("Blue / M", text(shirt, R.id.textOption));
        // This is the same shirt that reads 45 USD on its detail page, converted and shown to two
        // decimals.
        assertEquals("165.26 AED", text(shirt, R.id.textPrice));
        // The fourth item has no stock, so its price field shows the sold-out label in place of a
        // price.
        assertEquals("Sold Out", text(row(items, 3), R.id.textPrice));

        row(items, 1).findViewById(R.id.card).performClick();
        assertEquals("Canvas Sneakers", awaitTop(ShoppingDetailFragment.class).mItem.mItemName);
    }

    @Test
    public void detailShowsTheItemAddsItToTheCartAndListsItsVideos() {
        ShoppingDetailFragment detail = openShopItem(0);
        View v = detail.getView();
        // Layout passes without a keyboard leave the bottom bar hidden under the detail.
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom navigation bar must stay gone while the detail page is on top.
        assertEquals(View.GONE, main.findViewById(R.id.bottomNavigationView).getVisibility());
        assertEquals("Denim Pocket Shirt", text(v, R.id.textItemName));
        assertEquals("Blue / M", text(v, R.id.textOption));
        assertEquals("Washed denim shirt with two pockets.", text(v, R.id.textDescription));
        assertEquals("45 USD", text(v, R.id.textPrice));

        RecyclerView videos = v.findViewById(R.id.recycler);
        await(() -> videos.getAdapter().getItemCount() == 2);
        assertEquals("The denim shirt in the second scene", text(row(videos, 0), R.id.textInfo));
        // Each linked video is kept as a link whose YouTube ID is parsed from it, in list order.
        assertEquals("aaaaaaaaaa1", detail.mItem.mLinks.get(0).getYoutubeID());
        assertEquals("bbbbbbbbbb2", detail.mItem.mLinks.get(1).getYoutubeID());

        v.findViewById(R.id.buttonAddCart).performClick();
        assertEquals("Added to your cart!", await(ShadowToast::getTextOfLatestToast));
        // The toast is cleared so that the second add waits for a toast of its own instead of the
        // one already shown.
        ShadowToast.reset();
        v.findViewById(R.id.buttonAddCart).performClick();
        await(ShadowToast::getTextOfLatestToast);
        // Items and quantities are kept as comma-joined strings in line order. The shirt's ID 3,
        // added twice, comes first, and the line already held comes after it; each line counts 2.
        assertEquals("3,1", app.mCart.getItemListString());
        assertEquals("2,2", app.mCart.getQuantityListString());

        // The server keeps the cart that was written.
        Cart stored = storedCart();
        // storedCart reads the cart from the server, so the matching strings show that the adds
        // were written there and not only kept in memory.
        assertEquals("3,1", stored.getItemListString());
        assertEquals("2,2", stored.getQuantityListString());
    }

    @Test
    public void cartLinesChangeAndTheTotalsFollow() {
        ShoppingDetailFragment detail = openShopItem(1);
        // One pair of sneakers is added to the lip tint line that is already in the cart.
        detail.getView().findViewById(R.id.buttonAddCart).performClick();
        await(ShadowToast::getTextOfLatestToast);
        // Going back leaves the detail page so that the action bar's basket button can open the
        // cart.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        main.getSupportActionBar().getCustomView().findViewById(R.id.ibuttonBasket).performClick();
        View cart = awaitTop(CartFragment.class).getView();
        RecyclerView lines = cart.findViewById(R.id.recycler);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("Lip Tint", text(row(lines, 0), R.id.textItemName));
        // 2 x 12.50 + 120.00 = 145.00: not above 150, so no tax.
        assertEquals("145 USD", text(cart, R.id.textSubtotal));
        // Shipping is a flat 18 USD here, so the total is 145 + 18 + 0 = 163.
        assertEquals("18 USD", text(cart, R.id.textShipping));
        assertEquals("0 USD", text(cart, R.id.textTax));
        assertEquals("163 USD", text(cart, R.id.textTotal));

        // Two sneakers: 265.00, taxed 20%.
        ((Spinner) row(lines, 1).findViewById(R.id.spinnerQuantity)).setSelection(1);
        // Idling lets the spinner's selection callback run so the totals are recomputed.
        shadowOf(Looper.getMainLooper()).idle();
        // The subtotal is 2 x 120.00 + 25.00 = 265; 20% of that is 53, and 265 + 18 + 53 = 336.
        assertEquals("265 USD", text(cart, R.id.textSubtotal));
        assertEquals("53 USD", text(cart, R.id.textTax));
        assertEquals("336 USD", text(cart, R.id.textTotal));
        // The dollar total reads the same as the total here.
        assertEquals("336 USD", text(cart, R.id.textTotalUSD));

        // Deleting the lip tint line leaves only the two sneakers, so the subtotal becomes 2 x 120
        // = 240.
        row(lines, 0).findViewById(R.id.buttonDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("240 USD", text(cart, R.id.textSubtotal));
        assertEquals("Canvas Sneakers", text(row(lines, 0), R.id.textItemName));

        // Recreated by the system, the cart comes back without a crash.
        mainController.recreate();
        // Idling completes the recreation on the main looper; the test passes only if the cart
        // page rebuilds without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens checkout from the cart, lets the page load and pays through the page's bridge. */
    FinalCheckoutFragment checkoutAndPay(String paymentId) {
        // openCart goes straight to the cart, without the action bar's button.
        main.openCart();
        awaitTop(CartFragment.class).getView().findViewById(R.id.buttonCheckout).performClick();
        FinalCheckoutFragment checkout = awaitTop(FinalCheckoutFragment.class);
        WebView page = checkout.getView().findViewById(R.id.webView);
        // The checkout page loads a bundled asset, and the end of that load is simulated by
        // calling the page's client directly.
        assertEquals("file:///android_asset/test.html", shadowOf(page).getLastLoadedUrl());
        // Finishing the load makes the fragment call setTotal with the total in cents, so 43.00
        // becomes 4300.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/test.html");
        // Mina's two lip tints: 25.00 + 18.00 shipping.
        assertEquals("javascript:setTotal(4300)", shadowOf(page).getLastLoadedUrl());

        ((PaymentBridge) shadowOf(page).getJavascriptInterface("android")).sendResult(paymentId, "approved");
        // The same fragment is returned so that a test can pay again through its bridge.
        return checkout;
    }

    /** The cart as the server holds it, read through the app's own request. */
    static Cart storedCart() {
        // A cart built with null is filled by getCart from the server. The one-element array lets
        // the lambda callback hand back its success flag, and await polls until that flag is set.
        Cart stored = new Cart(null);
        Boolean[] read = new Boolean[1];
        stored.getCart((success, result, code) -> read[0] = success);
        // The expected value is compared with the boxed success flag, so a failed read fails the
        // test here.
        assertEquals(true, await(() -> read[0]));
        return stored;
    }

    /**
     * Collects the fetched order list through the callback in the same way; the cast is unchecked
     * because the result arrives as an Object.
     */
    static ArrayList<Order> orders() {
        Object[] answer = new Object[1];
        Order.fetchOrders((success, result, code) -> answer[0] = result);
        return (ArrayList<Order>) await(() -> answer[0]);
    }

    @Test
    public void unpaidCheckoutFailsAndMakesNoOrder() {
        // The server does not confirm this payment, so the checkout fails. The account keeps only
        // the order it already had, and both the cart page and the checkout page stay on the back
        // stack.
        FinalCheckoutFragment checkout = checkoutAndPay("PAY-2001");
        await(() -> "Checkout Fail!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, orders().size());
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        // With the server out of reach, the confirmation fails the same way.
        ShadowToast.reset();
        server.stop();
        WebView page = checkout.getView().findViewById(R.id.webView);
        ((PaymentBridge) shadowOf(page).getJavascriptInterface("android")).sendResult("PAY-2003", "approved");
        await(() -> "Checkout Fail!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidCheckoutMakesTheOrderAndClosesBothScreens() {
        // The server is made to accept any payment ID, so the confirmation succeeds.
        server.paymentCheck = paymentId -> true;
        checkoutAndPay("PAY-2002");
        await(() -> "Thank you!".equals(ShadowToast.getTextOfLatestToast()));
        // Both pushed pages, cart and checkout, are popped, which leaves an empty back stack.
        await(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        ArrayList<Order> orders = orders();
        assertEquals(2, orders.size());
        // The new order follows the existing one and carries the paid ID and the 4300 total; the
        // stored cart is emptied.
        assertEquals("PAY-2002", orders.get(1).mPaymentID);
        assertEquals(4300, orders.get(1).getTotalPrice());
        assertEquals(0, storedCart().mItemList.size());
    }

    /** Opens a page with a tap and leaves it while the server holds the answer back. */
    void leaveBeforeTheAnswer(View tap, Class<? extends Fragment> page) {
        // The tap, the wait for the page and the back press all run while this thread holds the
        // server object's monitor. The wait after the block then requires that the page's loading
        // dialog has closed.
        synchronized (server) {
            tap.performClick();
            awaitTop(page);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ordersListAndDetailShowTheOrderAndItsLines() throws Exception {
        main.setPage(R.id.menu_mypage);
        // The my-page recycler is polled until the fragment on top has a view to search.
        RecyclerView mypage = await(() -> top().getView() == null ? null : (RecyclerView) top().getView().findViewById(R.id.recyclerView));
        // Out of reach, the orders page closes its loading dialog and lists nothing.
        server.stop();
        row(mypage, 1).findViewById(R.id.layoutMyOrder).performClick();
        RecyclerView none = awaitTop(MyOrderFragment.class).getView().findViewById(R.id.recycler);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, none.getAdapter().getItemCount());
        main.onBackPressed();
        // The server is started again and a new sign-in follows, because the restarted server
        // holds no session.
        startServer();
        login(app, "mina@example.com", "mina1234");

        // Left before the server answers, each page only closes its loading dialog.
        leaveBeforeTheAnswer(row(mypage, 1).findViewById(R.id.layoutMyOrder), MyOrderFragment.class);
        // After the early exit, the same entry is opened again and left to load normally.
        row(mypage, 1).findViewById(R.id.layoutMyOrder).performClick();

        RecyclerView list = awaitTop(MyOrderFragment.class).getView().findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 1);
        View card = row(list, 0);
        assertEquals("PAY-1001", text(card, R.id.textOrderNo));
        assertEquals("Shipped", text(card, R.id.textStatus));
        // 190 + 38 + 18 = 246, the same total that the detail page breaks down below.
        assertEquals("246 USD", text(card, R.id.textPrice));

        leaveBeforeTheAnswer(card.findViewById(R.id.card), OrderDetailFragment.class);
        card.findViewById(R.id.card).performClick();
        View detail = awaitTop(OrderDetailFragment.class).getView();
        assertEquals("TRK-555", text(detail, R.id.textTracking));
        // Tax is 20% of the 190 subtotal.
        assertEquals("190 USD", text(detail, R.id.textSubtotal));
        assertEquals("38 USD", text(detail, R.id.textTax));
        assertEquals("18 USD", text(detail, R.id.textShipping));
        assertEquals("246 USD", text(detail, R.id.textTotal));
        RecyclerView lines = detail.findViewById(R.id.recycler);
        await(() -> lines.getAdapter().getItemCount() == 2);
        View tint = row(lines, 1);
        assertEquals("Lip Tint", text(tint, R.id.textItemName));
        assertEquals("8", text(tint, R.id.textQuantity));
        // 8 lip tints at 12.50 each make 100.
        assertEquals("100 USD", text(tint, R.id.textPrice));
    }

    @Test
    public void cartLoadIsTriedFiveTimesAtMostWhileTheServerRefusesIt() throws Exception {
        // A server that holds no session for this client answers the cart with ack 0.
        server.stop();
        startServer();
        // The counter and the cart are reset so that only the requests from the new activity are
        // counted.
        app.cartReqCount = 0;
        app.mCart = new Cart(null);
        // A new main activity starts the cart load, which the server refuses and the app then
        // retries.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> app.cartReqCount == 5);
        // After the fifth try, the pause and the idle give any sixth attempt time to happen; the
        // count must still be 5 and the cart still empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, app.cartReqCount);
        assertTrue(app.mCart.mItemList.isEmpty());
    }
}
