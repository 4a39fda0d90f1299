package com.jd.onekey.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same small gap (2dp) around every cell of a grid.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacingDecoration(Context context) {
        space = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
