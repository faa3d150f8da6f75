/*
 * Shows the user's orders. onCreateView builds the list, starts Order.fetchOrders with this
 * fragment as callback and shows a loading dialog. onRequestComplete closes the dialog in every
 * case and hands the orders to the adapter only when the fetch succeeded. Tapping an order opens
 * its details through MainActivity.
 */
package com.alvitra.alvitra.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.util.WaitingDialog;

import java.util.ArrayList;

public class MyOrderFragment extends Fragment implements MyOrderAdapter.OrderClickListener, OnRequestCompleteListener {
    RecyclerView mRecycler;
    MyOrderAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_order, container, false);

        mRecycler = v.findViewById(R.id.recycler);

        mAdapter = new MyOrderAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The answer comes back through onRequestComplete.
        Order.fetchOrders(this);
        WaitingDialog.showLoadingDialog(getActivity());

        return v;
    }

    @Override
    public void onOrderClicked(Order order) {
        ((MainActivity) getActivity()).openOrderDetails(order);
    }



    @Override
    public void onRequestComplete(boolean result, final Object arg,int code) {
        if (getActivity() == null) {
            // Left before the answer came: only the dialog is closed.
            WaitingDialog.dismissLoadingDialog();
            return;
        }

        // Switched to the UI thread because the adapter and dialog are view work, whatever thread
        // delivered the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitingDialog.dismissLoadingDialog();
                // A failed fetch answers no list, and the adapter keeps its own.
                if (!result) return;
                // On success, arg must be an ArrayList of orders; any other type fails at this
                // cast.
                ArrayList<Order> orders = (ArrayList<Order>) arg;
                mAdapter.setMyOrders(orders);
            }
        });
    }
}
