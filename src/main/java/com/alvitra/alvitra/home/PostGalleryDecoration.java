/*
 * Adds the same pixel gap on all four sides of every RecyclerView item. Neighbouring items
 * therefore sit twice that far apart, and outer items sit that far from the edge; an offset of 8
 * gives 16 pixels between cells.
 */
package com.alvitra.alvitra.home;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PostGalleryDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;


    public PostGalleryDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public PostGalleryDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever offsets super wrote into the rect.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
