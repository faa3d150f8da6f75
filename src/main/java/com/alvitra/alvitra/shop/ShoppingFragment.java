/*
 * Shows the shop's items in a two-column staggered grid. onCreateView takes the app, wires the
 * RecyclerView to the adapter and posts item/list to the server; the response handler replaces
 * mItems and refreshes the adapter. Each row prices its item in the app's country code at bind
 * time, and a tap passes the item to MainActivity.openItem, so the fragment must sit inside
 * MainActivity. A new request runs each time the view is created.
 */
package com.alvitra.alvitra.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.MainActivity;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop tab: the shop's items in a two-column grid, priced in the chosen country's currency.
 * Tapping an item opens its detail screen.
 */
public class ShoppingFragment extends Fragment {

    /**
     * Set in onCreateView, before any row binds, since binding reads its image loader and country
     * code.
     */
    Alvitra mApp;
    /**
     * Filled by the response handler and read by the adapter; each good answer replaces its whole
     * content.
     */
    ArrayList<ShoppingItem> mItems = new ArrayList<>();
    ItemAdapter mAdapter = new ItemAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (Alvitra) getActivity().getApplication();

        // The layout's root is the RecyclerView itself, hence the cast and returning it as the
        // fragment's view.
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_shopping, container, false);
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycler.setAdapter(mAdapter);

        requestItems();
        return recycler;
    }

    private void requestItems() {
        // Only the JSONObject success callback is overridden, so failed requests or other response
        // shapes leave the grid unchanged.
        HttpRequestHelper.post("item/list", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // An answer whose ack is not 1 keeps the items already shown.
                    if (response.getInt("ack") != 1) return;

                    JSONArray items = response.getJSONArray("items");
                    // Clearing first keeps a repeated request from listing items twice.
                    mItems.clear();
                    for (int i = 0; i < items.length(); i++)
                        mItems.add(new ShoppingItem(items.getJSONObject(i)));
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.component_shopping_item_small, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final ShoppingItem item = mItems.get(position);
            mApp.mImageLoader.displayImage(item.mImage, holder.itemImage);
            holder.itemNameText.setText(item.mItemName);
            holder.itemOptionText.setText(item.mItemOption);
            // The label is made at bind time, so a changed countryCode shows once rows are bound
            // again.
            holder.itemPriceText.setText(item.getPriceLabel(mApp.countryCode));
            // A new listener is set on each bind so a reused card opens the item now at its
            // position.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).openItem(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView itemImage;
        TextView itemNameText, itemOptionText, itemPriceText;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            itemImage = itemView.findViewById(R.id.imageItem);
            itemNameText = itemView.findViewById(R.id.textSellerName);
            itemOptionText = itemView.findViewById(R.id.textOption);
            itemPriceText = itemView.findViewById(R.id.textPrice);
        }
    }
}
