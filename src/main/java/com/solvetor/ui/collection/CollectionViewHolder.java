/*
 * Holds the three views of one grid cell, which ButterKnife fills from the item view as soon as
 * the holder is built.
 */
package com.solvetor.ui.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class CollectionViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View clickView;
    public View selectView;

    public CollectionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
