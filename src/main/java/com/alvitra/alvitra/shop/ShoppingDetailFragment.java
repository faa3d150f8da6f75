/*
 * Shows one shop item and lets the user add it to the cart. mItem and mApp must be set before
 * onCreateView, which reads them at once to fill the views and to start the related-video request.
 * The cart write and the video request report to the same onRequestComplete, told apart by request
 * code. The adapter reads mItem.mLinks directly, so its list stays empty until the request
 * succeeds and onRequestComplete refreshes it.
 */
package com.alvitra.alvitra.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.object.VideoLink;

/**
 * One item: its picture, name, option, description and price, a button that puts it in the cart,
 * and the videos that show it. mItem and mApp are set by MainActivity.openItem.
 */
public class ShoppingDetailFragment extends Fragment implements OnRequestCompleteListener {

    public ShoppingItem mItem;
    public Alvitra mApp;

    /**
     * Created with the fragment; it reads the item's links when bound, not a copy of them.
     */
    RelatedVideoAdapter mAdapter = new RelatedVideoAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shopping_detail, container, false);

        // The price label follows the app's current country code.
        mApp.mImageLoader.displayImage(mItem.mImage, (ImageView) v.findViewById(R.id.imageItem));
        ((TextView) v.findViewById(R.id.textItemName)).setText(mItem.mItemName);
        ((TextView) v.findViewById(R.id.textOption)).setText(mItem.mItemOption);
        ((TextView) v.findViewById(R.id.textDescription)).setText(mItem.mDescription);
        ((TextView) v.findViewById(R.id.textPrice)).setText(mItem.getPriceLabel(mApp.countryCode));

        v.findViewById(R.id.buttonAddCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart reports back to this fragment with request code 2001.
                mApp.mCart.putItem(mItem, ShoppingDetailFragment.this, mApp.countryCode);
            }
        });

        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(mAdapter);
        // The request runs each time the view is created; its answer refreshes mAdapter.
        mItem.requestRelatedPosts(this);

        return v;
    }

    @Override
    public void onRequestComplete(boolean success, Object result, int requestCode) {
        // The answer may come after the fragment has left its activity; a Toast then has no
        // context, so the answer is dropped.
        if (getActivity() == null) return;

        // 2001: the cart was written; 0: the related videos arrived.
        if (requestCode == 2001) {
            Toast.makeText(getActivity(), success ? "Added to your cart!" : "Sorry, the cart could not be updated.", Toast.LENGTH_SHORT).show();
        } else if (success) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class RelatedVideoAdapter extends RecyclerView.Adapter<RelatedVideoViewHolder> {
        @NonNull
        @Override
        public RelatedVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RelatedVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.component_related_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RelatedVideoViewHolder holder, int position) {
            VideoLink link = mItem.mLinks.get(position);
            // The thumbnail is fetched from YouTube's image host by the link's video ID at
            // hqdefault size.
            mApp.mImageLoader.displayImage("https://img.youtube.com/vi/" + link.getYoutubeID() + "/hqdefault.jpg", holder.image);
            holder.info.setText(link.tag);
        }

        @Override
        public int getItemCount() {
            // mLinks is null until the related videos load, which gives an empty list instead of a
            // crash.
            return mItem.mLinks == null ? 0 : mItem.mLinks.size();
        }
    }

    static class RelatedVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView info;

        RelatedVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageItem);
            info = itemView.findViewById(R.id.textInfo);
        }
    }
}
