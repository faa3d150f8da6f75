/*
 * Lists the sub-orders of one Order, one row per entry in mSuborderList, showing item image, name,
 * option, price label and quantity. mOrder can be replaced by the owning fragment before
 * notifyDataSetChanged, so the count and binds always read the current order's list.
 */
package com.alvitra.alvitra.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.object.SubOrder;

public class OrderDetailAdapter extends RecyclerView.Adapter {

  Order mOrder;
  Alvitra mApp;

  public OrderDetailAdapter(Order order, Alvitra app) {
    mApp = app;
    mOrder = order;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_order_detail, parent, false);
    DViewHolder viewHolder = new DViewHolder(v);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    initView(((DViewHolder) holder), position);
  }

  private void initView(DViewHolder holder, int position) {
    // position indexes mSuborderList directly, which stays in range because getItemCount returns
    // that list's size.
    SubOrder order = mOrder.mSuborderList.get(position);

    mApp.mImageLoader.displayImage(order.itemImage, holder.mImage);
    holder.mOption.setText(order.itemOption);
    holder.mPrice.setText(order.getPriceLabel());
    // Concatenating with "" turns the number into text for setText.
    holder.mQuantity.setText("" + order.mQuantity);
    holder.mItemName.setText(order.itemName);
  }

  @Override
  public int getItemCount() {
    // Read on each call, so swapping mOrder changes the row count; a null list would throw here.
    return mOrder.mSuborderList.size();
  }

  public class DViewHolder extends RecyclerView.ViewHolder {

    ImageView mImage;
    TextView mItemName, mOption, mPrice, mQuantity;

    public DViewHolder(@NonNull View itemView) {
      super(itemView);

      mImage = itemView.findViewById(R.id.imageItem);
      mItemName = itemView.findViewById(R.id.textItemName);
      mOption = itemView.findViewById(R.id.textOption);
      mPrice = itemView.findViewById(R.id.textPrice);
      mQuantity = itemView.findViewById(R.id.textQuantity);
    }
  }
}
