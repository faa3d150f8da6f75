package com.alvitra.alvitra.watch;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.object.VideoLink;

import java.util.ArrayList;

/**
 * Lists only the links whose available flag is set. count holds how many there are, and only
 * updateLinkList and setLink change it. mLinks and mApp must be set before any row is bound.
 */
public class WatchingItemAdapter extends RecyclerView.Adapter {
    public OnItemClickListener mListener;
    ArrayList<VideoLink> mLinks;
    private int count;

    public Alvitra mApp;

    public interface OnItemClickListener {
        void onItemClick(ShoppingItem item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_shopping_item_small, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        initHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count follows count rather than mLinks.size(), so links that are not available
        // take no row.
        return this.count;
    }

    // Binds the position-th available link; falls back to the last link when none matches.
    private void initHolder(ItemViewHolder holder, int position) {

        int index = 0;

        int row = 0;
        // Maps the row position to the position-th available link. Example: flags [false, true,
        // true] with position 1 bind index 2. mLinks must not be empty, because mLinks.get(index)
        // is always read afterwards.
        for (int i=0; i<mLinks.size(); i++) {
            if (mLinks.get(i).available) {
                if (row==position) {
                    index = i;
                    break;
                }
                row++;
            }
            index=i;
        }

        ShoppingItem item = mLinks.get(index).item;
        mApp.mImageLoader.displayImage(item.mImage, holder.itemImage);
        holder.itemNameText.setText(item.mItemName);
        if (!item.mItemOption.contentEquals("null"))
            holder.itemOptionText.setText(item.mItemOption);
        else
            holder.itemOptionText.setText("");
        holder.itemPriceText.setText(item.getPriceLabel(mApp.countryCode));

        holder.mCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the item captured when this row was bound.
                mListener.onItemClick(item);
            }
        });
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView mCard;
        ImageView itemImage;
        TextView itemNameText;
        TextView itemOptionText;
        TextView itemPriceText;
        ConstraintLayout mLayout;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mCard = itemView.findViewById(R.id.card);
            itemImage = itemView.findViewById(R.id.imageItem);
            itemNameText = itemView.findViewById(R.id.textSellerName);
            itemOptionText = itemView.findViewById(R.id.textOption);
            itemPriceText = itemView.findViewById(R.id.textPrice);
            mLayout = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Keeps the caller's list itself. updateLinkList later writes the available flags on these
     * same VideoLink objects.
     */
    public void setLink(ArrayList<VideoLink> links) {
        mLinks = links;
        // count follows the available flags of the new list.
        count = 0;
        for (VideoLink link : links) if (link.available) count++;
        notifyDataSetChanged();
    }

    // Marks links active within 500 ms of the given time and returns whether any are active.
    public boolean updateLinkList(long time) {
        int countChange = 0;
        for (int i=0; i<mLinks.size(); i++) {
            VideoLink link = mLinks.get(i);
            Log.w(Alvitra.TAG, "current time : " + time + ", link starttime:" + link.time + " endtime: " + link.endtime);
            // Example: with time 10000, a link is active if it starts at or before 10500 and ends
            // at or after 9500. Only a flag that flips moves countChange, so a second call with the
            // same time leaves count as it is.
            if (link.time<=time+500 && link.endtime>=time-500) {
                if (!link.available) {
                    link.available = true;
                    countChange++;
                }
            } else {
                if (link.available) {
                    link.available = false;
                    countChange--;
                }
            }
        }
        count += countChange;
        Log.i(Alvitra.TAG, "???!! : " + count + ", " + countChange);
        // True while at least one link has a row.
        return count > 0;
    }
}
