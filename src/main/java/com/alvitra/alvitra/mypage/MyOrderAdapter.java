/*
 * Lists orders as cards showing payment ID, status and formatted total price, and passes the
 * tapped order to the OrderClickListener given at construction.
 */
package com.alvitra.alvitra.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Order;

import java.util.ArrayList;

public class MyOrderAdapter extends RecyclerView.Adapter{

    /**
     * Starts empty, so the list shows no rows before setMyOrders is called. A list passed there
     * must not be null, since getItemCount calls size on it.
     */
    ArrayList<Order> mOrders = new ArrayList<>();

    OrderClickListener mListener;

    public MyOrderAdapter(OrderClickListener listener){
        mListener = listener;
    }

    public void setMyOrders(ArrayList<Order> orders){
        mOrders = orders;
        // Redraws every row because the whole list may have changed.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_order, parent, false);
        tViewHolder holder = new tViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        initHolder((tViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    private void initHolder(tViewHolder holder, int position){
        Order order = mOrders.get(position);
        holder.mOrderNo.setText(order.mPaymentID);
        holder.mOrderStatus.setText(order.getStatus());
        // Cleared on every bind so a reused card never keeps text from an earlier order.
        holder.mOrderDate.setText("");
        // The total is formatted for display by the order itself.
        holder.mPrice.setText(order.getHumanReadablePrice(order.getTotalPrice()));

        holder.mCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured order is the one bound at this position when the listener was set;
                // rebinding the card replaces the listener.
                mListener.onOrderClicked(order);
            }
        });
    }

    public class tViewHolder extends RecyclerView.ViewHolder {

        CardView mCard;
        TextView mOrderNo, mOrderStatus, mOrderDate, mPrice;

        public tViewHolder(@NonNull View itemView) {
            super(itemView);

            mPrice = itemView.findViewById(R.id.textPrice);
            mOrderNo = itemView.findViewById(R.id.textOrderNo);
            mOrderStatus= itemView.findViewById(R.id.textStatus);
            mOrderDate = itemView.findViewById(R.id.textOrderDate);
            mCard = itemView.findViewById(R.id.card);
        }
    }

    public interface OrderClickListener{
        public void onOrderClicked(Order order);
    }
}
