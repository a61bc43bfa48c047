/*
 * Feeds a list of PictureModel items to a RecyclerView. Each cell loads its picture's image
 * through Glide, shows a marker when the item is selected and reports taps and long presses to the
 * OnItemClickListener given at construction. setItems replaces the whole list and redraws every
 * cell.
 */
package com.solvetor.ui.collection;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.solvetor.R;
import com.solvetor.database.model.PictureModel;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionViewHolder> {

    Context context;
    OnItemClickListener onItemClickListener;
    /**
     * Starts empty so getItemCount works before setItems; setItems keeps the list it is given
     * rather than a copy.
     */
    List<PictureModel> items = new ArrayList<>();

    /**
     * Callback for cell interactions; the adapter only forwards the touched item and leaves any
     * mode handling to the implementer.
     */
    public interface OnItemClickListener {

        void onItemClick(PictureModel item);

        void onItemLongClick(PictureModel item);
    }

    public CollectionAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<PictureModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_item_collection, viewGroup, false);

        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {

        // The modification timestamp as signature makes Glide reload edited images
        Glide.with(context)
                .load(Uri.parse(items.get(position).getImageUri()))
                .signature(new ObjectKey(items.get(position).getLastModificationTimestamp()))
                .into(holder.imageView);

        // Listeners are set again on each bind, replacing those of the item the recycled holder
        // showed before; a null listener makes touches do nothing.
        holder.clickView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(items.get(position));
            }
        });

        holder.clickView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(items.get(position));
            }

            // Returning true consumes the long press, so a normal click does not follow it.
            return true;
        });

        // Both states are set explicitly because holders are recycled and would otherwise keep the
        // previous item's marker.
        holder.selectView.setVisibility(items.get(position).isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PictureModel getItem(int position) {
        return items.get(position);
    }
}
