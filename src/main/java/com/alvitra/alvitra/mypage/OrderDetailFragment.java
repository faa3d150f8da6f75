/*
 * Shows one order: number, status, tracking code and price totals are written from mOrder when the
 * view is built, and its line items go into a vertical list through OrderDetailAdapter. After
 * wiring the list it asks the order for its sub-orders with itself as listener and shows a loading
 * dialog. onRequestComplete closes that dialog and, on success, hands the returned Order to the
 * adapter and refreshes the list.
 */
package com.alvitra.alvitra.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.util.WaitingDialog;

public class OrderDetailFragment extends Fragment implements OnRequestCompleteListener {

  RecyclerView mRecycler;
  TextView textOrderNo, textOrderStatus, textTrackingCode, textSubtotal, textTax, textShipping, textTotal;

  OrderDetailAdapter mAdapter;

  /**
   * Must be set by the caller before onCreateView; every header text and the adapter read it
   * there.
   */
  public Order mOrder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_order_detail, container, false);
    textOrderNo = v.findViewById(R.id.textOrderNo);
    textOrderStatus = v.findViewById(R.id.textOrderStatus);
    textTrackingCode = v.findViewById(R.id.textTracking);
    textSubtotal = v.findViewById(R.id.textSubtotal);
    textShipping = v.findViewById(R.id.textShipping);
    textTax = v.findViewById(R.id.textTax);
    textTotal = v.findViewById(R.id.textTotal);

    mRecycler = v.findViewById(R.id.recycler);

    textOrderNo.setText(mOrder.mPaymentID);
    textOrderStatus.setText(mOrder.getStatus());
    textTrackingCode.setText(mOrder.mTrackingCode);
    // Each amount is formatted by getHumanReadablePrice on the same order.
    textSubtotal.setText(mOrder.getHumanReadablePrice(mOrder.getSubtotal()));
    textShipping.setText(mOrder.getHumanReadablePrice(mOrder.getShippingCost()));
    textTax.setText(mOrder.getHumanReadablePrice(mOrder.getTax()));
    textTotal.setText(mOrder.getHumanReadablePrice(mOrder.getTotalPrice()));

    mAdapter = new OrderDetailAdapter(mOrder, ((Alvitra) getActivity().getApplication()));

    mRecycler.setAdapter(mAdapter);
    mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

    // The adapter already shows whatever sub-orders mOrder holds; the answer to this request
    // replaces them.
    mOrder.getSubOrderList(this);
    WaitingDialog.showLoadingDialog(getActivity());

    return v;
  }


  @Override
  public void onRequestComplete(boolean isSuccessful, Object result, int requestCode) {
    if (getActivity() == null) {
      // Left before the answer came: only the dialog is closed.
      WaitingDialog.dismissLoadingDialog();
      return;
    }

    // Dialog and adapter changes run on the main thread whatever thread delivers the callback.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WaitingDialog.dismissLoadingDialog();
        // A failed request answers no order, and the adapter keeps its own.
        if (!isSuccessful) return;
        // Only the adapter's order is replaced; the fragment's mOrder and the header totals stay
        // as first shown.
        mAdapter.mOrder = (Order) result;
        mAdapter.notifyDataSetChanged();
      }
    });
  }
}
