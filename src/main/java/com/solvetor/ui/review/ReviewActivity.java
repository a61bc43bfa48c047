/*
 * Shows a just-captured picture for review and lets the user keep, edit or retake it. The record
 * is read from Database by the intent's id, and its image is loaded at full resolution with Glide.
 * The preview is resized to the bitmap's aspect, and the buttons become clickable only once the
 * bitmap is shown. Save rewrites the image file as JPEG, stamps a new modification time, then
 * opens the collection; retake and back both delete the record. Failures while scaling and writing
 * during save go to onError, which shows a dialog and closes the screen.
 */
package com.solvetor.ui.review;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.capture.CaptureActivity;
import com.solvetor.ui.collection.CollectionActivity;
import com.solvetor.ui.edit.EditActivity;
import com.solvetor.ui.view.TouchImageView;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

import timber.log.Timber;

public class ReviewActivity extends BaseActivity {
    Toolbar toolbar;
    TouchImageView preview;
    ProgressBar progressBar;
    View dimProgressBar;
    View btnRetake;
    View btnSave;
    View btnModify;
    PictureModel pictureModel;

    public static Intent newIntent(Context context, int id ) {
        return new Intent(context, ReviewActivity.class).putExtra("id",id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The buttons stay inert until onResourceReady, because onSave reads the bitmap from the
        // preview and onEdit reads its zoom.
        btnRetake.setClickable(false);
        btnSave.setClickable(false);
        btnModify.setClickable(false);

        progressBar.setVisibility(View.VISIBLE);

        // A missing extra gives -1; if no record matches, the image never loads and the buttons
        // stay unclickable.
        pictureModel = Database.getPicture(getIntent().getIntExtra("id",-1));

        if(pictureModel != null) {

            // Posting defers the work until the preview has been laid out, so the captured width
            // and height are its real available space.
            preview.post(()-> {
                float desiredHeight = preview.getHeight();
                float desiredWidth = preview.getWidth();

                // Skipping the memory cache and keying on the last modification timestamp means
                // that after onSave rewrites the file and its timestamp, a later load uses a new
                // cache key.
                Glide.with(this).asBitmap()
                        .load(Uri.parse(pictureModel.getImageUri()))
                        .apply(new RequestOptions().dontAnimate().downsample(DownsampleStrategy.NONE))
                        .skipMemoryCache(true).sizeMultiplier(1)
                        .signature(new ObjectKey(pictureModel.getLastModificationTimestamp()))
                        .into(new BitmapImageViewTarget(preview) {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                super.onResourceReady(bitmap, transition);

                                final float scaleAspect = desiredWidth / desiredHeight;

                                // Views wider than 3:4 keep the full height and shrink the width
                                // to the bitmap's aspect; taller views keep the full width. With a
                                // 3000x4000 bitmap, a 1200x1200 view becomes 900x1200, and a
                                // 1080x1920 view (aspect 0.5625) becomes 1080x1440.
                                if(0.75f < scaleAspect) {
                                    float scaleX = desiredHeight * bitmap.getWidth() / bitmap.getHeight();
                                    preview.getLayoutParams().width = (int) scaleX;
                                    preview.getLayoutParams().height = (int) desiredHeight;
                                    Timber.d("PREVIEW SIZE " + scaleX + "x" + desiredHeight + " | " + desiredWidth + "x" + desiredHeight);
                                } else {
                                    float scaleY = desiredWidth * bitmap.getHeight() / bitmap.getWidth();
                                    preview.getLayoutParams().width = (int) desiredWidth;
                                    preview.getLayoutParams().height = (int) scaleY;
                                    Timber.d("PREVIEW SIZE " + desiredWidth + "x" + scaleY);
                                }

                                progressBar.setVisibility(View.GONE);
                                float 	imageX = bitmap.getWidth(),
                                        imageY = bitmap.getHeight();

                                final float 	widthRatio  = imageX/600,
                                                heightRatio = imageY/800;

                                // Unlike the pager page, there is no 2.5 floor: a 1200x1600 bitmap
                                // gets a max zoom of 2, and a 3000x4000 one gets 5.
                                preview.setMaxZoom(Math.min(heightRatio,widthRatio));

                                Timber.d("MAX ZOOM " + preview.getMaxZoom() + " (" + widthRatio + "|" + heightRatio
                                        +") " + preview.getWidth() + "x" + preview.getHeight()
                                        + " " + bitmap.getWidth() + "x" + bitmap.getHeight());

                                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );
                                fadeIn.setDuration(300);
                                preview.setImageBitmap(bitmap);
                                preview.startAnimation(fadeIn);
                                preview.setVisibility(View.VISIBLE);
                                // Only now can the actions run, since the bitmap is set in the
                                // preview.
                                btnRetake.setClickable(true);
                                btnSave.setClickable(true);
                                btnModify.setClickable(true);
                            }
                        }
                        );
            });
        }

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_review,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The modify menu item does the same as the edit button.
        if(item.getItemId() == R.id.menu_modify) {
            onEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_review;
    }

    /**
     * Retaking discards this record before opening the capture screen, and finish removes the
     * review screen.
     */
    public void onRetake(){
        Database.removePicture(pictureModel.getId());
        startActivity(CaptureActivity.newIntent(this));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving with back deletes the record, the same as retake but without opening the capture
        // screen.
        super.onBackPressed();
        Database.removePicture(pictureModel.getId());
        finish();
    }

    public void onEdit(){
        // The zoom and focus are committed together before EditActivity starts with the record's
        // id; this activity stays open underneath.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        pictureModel.setZoom(preview.getCurrentZoom());
        pictureModel.setFocusX(preview.getScrollPosition().x);
        pictureModel.setFocusY(preview.getScrollPosition().y);
        realm.commitTransaction();
        realm.close();
        startActivity(EditActivity.newIntent(this,pictureModel.getId().intValue()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onSave() {
        // The indeterminate, non-cancelable dialog and the fading dim overlay stay up while the
        // file is rewritten; every exit path below dismisses the dialog.
        MaterialDialog dlg = new MaterialDialog.Builder(this)
                                                .progress(true,0)
                                                .content(R.string.label_wait)
                                                .cancelable(false)
                                                .show();
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );
        fadeIn.setDuration(300);
        dimProgressBar.startAnimation(fadeIn);
        dimProgressBar.setVisibility(View.VISIBLE);

        // A missing drawable or bitmap is reported as a NullPointerException, which onError turns
        // into the unexpected-error message.
        if(preview.getDrawable()==null) { dlg.dismiss(); onError(new NullPointerException());return; }

        BitmapDrawable drawable = (BitmapDrawable) preview.getDrawable();

        if (drawable.getBitmap()==null) {
            dlg.dismiss(); onError(new NullPointerException());return;
        }
        Bitmap bmp = drawable.getBitmap();

        Rect srcScaledORect = new Rect();
        srcScaledORect.left = Math.round(Math.abs(preview.getDrawable().getBounds().width())*preview.getZoomedRect().left);
        srcScaledORect.top = Math.round(Math.abs(preview.getDrawable().getBounds().height())*preview.getZoomedRect().top);
        srcScaledORect.right = Math.round(Math.abs(preview.getDrawable().getBounds().width())*preview.getZoomedRect().right);
        srcScaledORect.bottom = Math.round(Math.abs(preview.getDrawable().getBounds().height())*preview.getZoomedRect().bottom);
        // Copying to a mutable ARGB_8888 bitmap leaves the bitmap shown in the preview untouched
        // by the scaling and compression below.
        Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888,true);

        Timber.d("BMPS " + bmp.getWidth() + "x" + bmp.getHeight() + " " + bmp2.getWidth() + "x" + bmp2.getHeight());

        try {
            // Large images are scaled down before being written back
            if(bmp2.getWidth()>1536) {
                // The target is 1536 wide and keeps the source aspect, so a 2000x2000 bitmap is
                // written at 1536x1536. Bitmaps 1536 wide or narrower are written at their own
                // size.
                bmp2 = Bitmap.createScaledBitmap(bmp2,1536,bmp2.getHeight()*1536/bmp2.getWidth(),true);
            }
            // The JPEG at quality 100 overwrites the file at the path of the record's image URI;
            // try-with-resources closes the stream even if compression throws.
            try (FileOutputStream out = new FileOutputStream(new File(Uri.parse(pictureModel.getImageUri()).getPath()))) {
                bmp2.compress(Bitmap.CompressFormat.JPEG,100,out);
            }

            // The new timestamp changes the Glide signature used by this screen and the pager
            // page, so the rewritten file is not served from an old cache entry.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            pictureModel.setLastModificationTimestamp(Calendar.getInstance().getTimeInMillis());
            realm.commitTransaction();
            realm.close();
            dimProgressBar.setVisibility(View.GONE);
            // The collection screen is started and the dialog dismissed before finish closes this
            // screen.
            startActivity(CollectionActivity.newIntent(this,false));
            dlg.dismiss();
            finish();
        }catch(FileNotFoundException e) {
            dlg.dismiss();
            onError(e);
        } catch(Throwable t) {
            dlg.dismiss();
            onError(t);
        }

    }

    /**
     * Whatever the error, confirming the dialog finishes the activity.
     */
    private void onError(Throwable t){
        String message;
        if (t instanceof OutOfMemoryError) {
            message = getString(R.string.label_out_of_memory);
        } else {
            message = getString(R.string.label_unexpected_error);
        }
        new MaterialDialog.Builder(this).content(message).positiveText(R.string.label_ok).onPositive((dlg,which) -> {finish();}).show();
    }
}
