/*
 * Shows one stored picture at full size inside a zoomable image view, as one page of a pager. The
 * picture id travels in the fragment arguments. Once the activity exists, the fragment fetches the
 * PictureModel from Database and asks Glide for the bitmap. When the bitmap arrives, the fragment
 * hides the progress bar and fades the image in. getPictureModel writes the view's current zoom
 * and focus back to the record before returning it, so any caller that fetches the model also
 * saves the on-screen position.
 */
package com.solvetor.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.BaseFragment;
import com.solvetor.ui.view.TouchImageView;

import io.realm.Realm;

import timber.log.Timber;

public class PageFragment extends BaseFragment {
    TouchImageView preview;
    ProgressBar progressBar;
    PictureModel pictureModel;

    public PageFragment() {
    }

    /**
     * Builds an intent for PagesActivity, not for this fragment, carrying the picture id under the
     * same "id" key that the pager activity reads.
     */
    public static Intent newIntent(Context context, int id) {
        return new Intent(context, PagesActivity.class).putExtra("id",id);
    }

    /**
     * The id goes into the arguments bundle so it survives the fragment being recreated;
     * onActivityCreated reads it back.
     */
    public static PageFragment newInstance(int id){
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        // A missing "id" argument yields -1. When no picture matches, the model is null, nothing
        // is loaded and the progress bar stays visible.
        pictureModel = Database.getPicture(getArguments().getInt("id",-1));
        if(pictureModel != null) {
            // Posting waits until the preview has been attached and laid out. The memory cache is
            // skipped and the signature is the last modification timestamp, so a picture whose
            // timestamp was updated, as ReviewActivity.onSave does, gets a new cache key. The NONE
            // downsample strategy keeps full resolution.
            preview.post(() ->
                            Glide.with(this).asBitmap()
                                    .load(Uri.parse(pictureModel.getImageUri()))
                                    .apply(new RequestOptions().dontAnimate().downsample(DownsampleStrategy.NONE))
                                    .skipMemoryCache(true).sizeMultiplier(1)
                                    .signature(new ObjectKey(pictureModel.getLastModificationTimestamp()))
                                    .into(new BitmapImageViewTarget(preview) {

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed (errorDrawable);
                                        }
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            super.onResourceReady(resource, transition);
                                            progressBar.setVisibility(View.GONE);
                                            float 	imageX = resource.getWidth(),
                                                    imageY = resource.getHeight();

                                            final float 	widthRatio  = imageX/600,
                                                    heightRatio = imageY/800;

                                            // Max zoom is the smaller of width/600 and height/800,
                                            // but never below 2.5. A 3000x4000 bitmap gives ratios
                                            // 5 and 5, so max zoom 5; a 1200x1600 bitmap gives 2
                                            // and 2, raised to 2.5.
                                            preview.setMaxZoom(Math.max(2.5f,Math.min(heightRatio,widthRatio)));

                                            Timber.d("MAX ZOOM " + preview.getMaxZoom() + " (" + widthRatio + "|" + heightRatio
                                                    +") " + preview.getWidth() + "x" + preview.getHeight()
                                                    + " " + resource.getWidth() + "x" + resource.getHeight());

                                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );
                                            fadeIn.setDuration(300);
                                            preview.setImageBitmap(resource);
                                            preview.startAnimation(fadeIn);
                                            preview.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    )
            );
        }
    }

    /**
     * The three setters run between beginTransaction and commitTransaction, so the zoom and both
     * focus coordinates are committed together before the model is returned.
     */
    public PictureModel getPictureModel() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        pictureModel.setZoom(preview.getCurrentZoom());
        pictureModel.setFocusX(preview.getScrollPosition().x);
        pictureModel.setFocusY(preview.getScrollPosition().y);
        realm.commitTransaction();
        realm.close();
        return pictureModel;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_page;
    }
}
