/*
 * Binds each cart entry to a row with an image, name, option, price, quantity spinner and delete
 * button. Cart keeps three parallel lists (items, quantities and prices) indexed by the same
 * position. A quantity change writes into the quantity list, and a delete removes the same index
 * from all three. Either one then notifies the listener so the host can refresh its totals. The
 * row count is read from the price list, so the three lists must stay the same length.
 */
package com.alvitra.alvitra.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.Cart;
import com.alvitra.alvitra.object.ShoppingItem;

import java.util.ArrayList;

public class CartListAdapter extends RecyclerView.Adapter {

    public Context mContext;
    public Cart mCart;
    public Alvitra mApp;
    /**
     * Spinner choices "1" to "10"; choice index i stands for quantity i+1.
     */
    public ArrayList<String> numbers;
    CartUpdateListener mListener;

    class CartViewHolder extends RecyclerView.ViewHolder {

        ImageView mImage;
        TextView mItemName, mItemOption, mItemPrice;
        Spinner mQuantitySpinner;
        Button mDeleteButton;
        ArrayAdapter<String> mAdapter;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.imageItem);
            mItemName = itemView.findViewById(R.id.textItemName);
            mItemOption = itemView.findViewById(R.id.textOption);
            mItemPrice = itemView.findViewById(R.id.textPrice);
            mQuantitySpinner = itemView.findViewById(R.id.spinnerQuantity);
            mDeleteButton = itemView.findViewById(R.id.buttonDelete);
        }
    }

    public CartListAdapter(Context context, Cart cart, Alvitra app, CartUpdateListener listener) {
        mContext = context;
        mCart = cart;
        mApp = app;
        mListener = listener;
        numbers = new ArrayList<>();
        for(int i=1; i<11; i++)
            numbers.add(String.valueOf(i));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_cart, viewGroup, false);
        RecyclerView.ViewHolder viewholder = new CartViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        initViewHolder((CartViewHolder)viewHolder, i);
    }

    void initViewHolder(CartViewHolder viewHolder, final int pos) {
        final ShoppingItem item = mCart.mItemList.get(pos);

        mApp.mImageLoader.displayImage(item.mImage, viewHolder.mImage);
        viewHolder.mItemPrice.setText(item.getPriceLabel(mApp.countryCode));
        // An option stored as the literal text "null" is shown blank instead of being printed.
        if(!item.mItemOption.contentEquals("null"))
            viewHolder.mItemOption.setText(item.mItemOption);
        else
            viewHolder.mItemOption.setText("");
        viewHolder.mItemName.setText(item.mItemName);

        viewHolder.mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_selectable_list_item, numbers);
        viewHolder.mQuantitySpinner.setAdapter(viewHolder.mAdapter);
        // Quantity 1 maps to spinner index 0, so a stored quantity must lie between 1 and 10 to
        // match an entry.
        viewHolder.mQuantitySpinner.setSelection(mCart.mQuantityList.get(pos)-1);

        viewHolder.mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking "3" gives index 2, which stores quantity 3 at this row's position.
                mCart.mQuantityList.set(pos, i+1);
                mListener.onCartUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        viewHolder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three removals happen under the cart's lock, so other code that locks on the
                // same cart sees the lists change together.
                synchronized (mCart) {
                    mCart.mItemList.remove(pos);
                    mCart.mQuantityList.remove(pos);
                    mCart.mPriceList.remove(pos);
                }
                mListener.onCartUpdated();
                // Refreshes every row, which rebinds each one with its new position after the
                // shift.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts rows by the price list, which deletes keep the same length as the item and
        // quantity lists.
        return mCart.mPriceList.size();
    }

    /**
     * Implemented by the host to recompute the displayed totals after any quantity change or
     * removal.
     */
    public interface CartUpdateListener {
        public void onCartUpdated();
    }
}
