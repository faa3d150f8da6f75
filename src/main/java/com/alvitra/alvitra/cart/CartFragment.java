/*
 * Shows the app-wide cart as a list with price totals and a checkout button. onCreateView takes
 * the Alvitra application object, attaches a CartListAdapter over its cart, and fills the
 * subtotal, shipping, tax and total fields. The adapter calls back through onCartUpdated whenever
 * a quantity changes or an item is removed, and that recomputes the fields. Cart supplies amounts
 * as integers, which are converted per country for display, and the total is repeated in US
 * dollars. Checkout is handed to MainActivity, so that must be the host activity.
 */
package com.alvitra.alvitra.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Cart;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.util.GAHelper;

import java.text.DecimalFormat;

public class CartFragment extends Fragment implements OnRequestCompleteListener, CartListAdapter.CartUpdateListener {

    // data
    Alvitra mApp;

    // components
    RecyclerView mRecyclerView;
    CartListAdapter mAdapter;
    TextView mSubtotalText, mShippingText, mTotalText, mTaxText, mTotalUSDText;
    Button mCheckoutButton;

    /**
     * mApp is set through this factory, and again in onCreateView for a fragment the system
     * recreates.
     */
    public static CartFragment getInstance(Alvitra app) {
        CartFragment f = new CartFragment();
        f.mApp = app;
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays 0 when the cart's item list is null, so the page is reported with a price of "0"
        // instead of reading an absent list.
        int price = 0;
        if(mApp.mCart.mItemList != null) {
            price = mApp.mCart.getTotalPrice();
        }
        GAHelper.initPage(mApp, "Cart", "" + price);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Taken from the hosting activity's application, which must be an Alvitra instance or the
        // cast fails.
        mApp = (Alvitra) getActivity().getApplication();
        initUI(view);
        initItemList();

        // Runs after initItemList so the totals match the cart when it is first shown, before any
        // adapter callback.
        updateTotalPrice(mApp.mCart);

        return view;
    }

    private void initItemList() {
        mAdapter = new CartListAdapter(getActivity(), mApp.mCart, mApp, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initUI(View view) {
        mRecyclerView = view.findViewById(R.id.recycler);
        // Keeps up to 12 off-screen rows bound, so scrolling back to them does not rebind their
        // quantity spinners.
        mRecyclerView.setItemViewCacheSize(12);

        mTaxText = view.findViewById(R.id.textTax);
        mSubtotalText = view.findViewById(R.id.textSubtotal);
        mShippingText = view.findViewById(R.id.textShipping);
        mTotalText = view.findViewById(R.id.textTotal);
        mTotalUSDText = view.findViewById(R.id.textTotalUSD);
        mCheckoutButton = view.findViewById(R.id.buttonCheckout);
        mCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).openCheckout();
            }
        });
    }

    private void updateTotalPrice(Cart cart) {
        int subtotalprice = cart.getTotalPrice();
        mSubtotalText.setText(getHumanReadablePrice(subtotalprice, mApp.countryCode) + " " + getCurrency(mApp.countryCode));
        mShippingText.setText(getHumanReadablePrice(cart.getShippingCost(), mApp.countryCode) + " " + getCurrency(mApp.countryCode));

        int tax = cart.getTax();
        int totalprice = cart.getTotal();
        mTaxText.setText(getHumanReadablePrice(tax, mApp.countryCode) + " " + getCurrency(mApp.countryCode));
        mTotalText.setText(getHumanReadablePrice(totalprice, mApp.countryCode) + " " + getCurrency(mApp.countryCode));

        // Applies the "US" multiplier to the same integer total, so the USD line is its own
        // conversion of that amount, not of the local figure.
        mTotalUSDText.setText(getHumanReadablePrice(totalprice, "US") + " USD");

    }


    /**
     * Scales the integer amount by the country's multiplier and divides by 100, then formats it
     * with grouping and at most two decimals, dropping trailing zeros; with a multiplier of 1,
     * 123456 becomes "1,234.56" and 1200 becomes "12".
     */
    private String getHumanReadablePrice(int price, String countryCode) {
        float humanReadble = price * Cart.getMultiplier(countryCode) / 100.0f;
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        String s = formatter.format(humanReadble);
        return s;
    }

    /**
     * Maps five country codes to currency codes; any other code is shown as USD.
     */
    private String getCurrency(String countryCode) {
        if(countryCode.contentEquals("AE"))
            return "AED";
        else if(countryCode.contentEquals("EG"))
            return "EGP";
        else if(countryCode.contentEquals("SA"))
            return "SAR";
        else if(countryCode.contentEquals("KR"))
            return "KRW";
        else if(countryCode.contentEquals("OM"))
            return "OMR";
        return "USD";
    }

    @Override
    public void onCartUpdated() {
        updateTotalPrice(mApp.mCart);
    }

    @Override
    public void onRequestComplete(boolean response, Object data, int id) {

    }
}
