/*
 * A full-screen camera screen that turns one shot into a stored picture and opens it for review.
 * onCreate sets the window flags and, once camera permission is held, startCamera installs a
 * CaptureFragment that writes to a fresh timestamped JPEG. The shutter calls the fragment's
 * takePicture and shows a blocking progress dialog. The fragment's background work then calls
 * onProcessingComplete, which stores the record, shrinks the file to at most 1536x2048 if needed,
 * updates the record's timestamp, opens ReviewActivity and finishes. On Lollipop and later, a
 * Handler hides the navigation bar again three seconds after it appears.
 */
package com.solvetor.ui.capture;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.commonsware.cwac.cam2.ImageContext;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.BaseActivity;
import com.solvetor.ui.review.ReviewActivity;
import com.solvetor.ui.util.StorageUtil;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import timber.log.Timber;

public class CaptureActivity extends BaseActivity{
    public static final String EXTRA_CONFIRM="cwac_cam2_confirm";
    public static final String EXTRA_CONFIRMATION_QUALITY="cwac_cam2_confirmation_quality";
    /**
     * This holds the layout's own bottom padding, so each inset update adds to this base instead
     * of to the previous padding.
     */
    int mInitialPadding;
    LinearLayout mLayout;
    DismissNavbarRunnable mDismissRunnable;
    /**
     * mLayout, mDismissRunnable and mHandler are created only on Lollipop and later, and code that
     * uses them checks the version first.
     */
    Handler mHandler;
    /**
     * This stays null until the first shutter press that starts processing.
     */
    MaterialDialog progressDialog;
    /**
     * Set by startCamera, which runs only after the camera permission is held.
     */
    CaptureFragment captureFragment;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, CaptureActivity.class);
    }

    /**
     * Filled in by CaptureActivity$$ViewBinder.
     */
    ImageView capturedView;

    /**
     * The request code passed when asking for the camera permission.
     */
    private static final int CAM_REQUEST=1854;

    /**
     * Builds a file URI for a new "<millis>.jpg" inside the directory chosen by StorageUtil, so
     * each camera start writes to a different file.
     */
    private Uri getImageUri(){
        String filename = Calendar.getInstance().getTimeInMillis() + ".jpg";

        return Uri.fromFile(StorageUtil.getDiskFilesDir(this, filename));
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onClose() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * takePicture returns false when no frame has been captured yet, and then nothing happens. The
     * dialog cannot be cancelled, so it stays up until onProcessingComplete dismisses it.
     */
    public void onTakePhoto() {
        if (captureFragment.takePicture()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content(R.string.label_wait)
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Called from CaptureFragment's background thread. All work is posted to the UI thread because
     * it touches dialogs, views, Realm and Glide. On failure, or once the screen is gone, no record
     * is stored.
     */
    public void onProcessingComplete(final boolean wasSuccessful, final Uri processedImgUri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                if (!wasSuccessful) {
                    // onTakePhoto assigns the dialog on the UI thread before this posted runnable
                    // can run there, so progressDialog is set at this point.
                    progressDialog.dismiss();

                    new MaterialDialog.Builder(CaptureActivity.this)
                            .title("Problem Capturing Image")
                            .content("Please try again")
                            .positiveText("Continue")
                            .show();
                    return;
                }
                // insertPicture assigns the id and the first timestamp in its own transaction.
                final PictureModel pictureModel = Database.insertPicture(processedImgUri.toString());

                // This first load shows the picture in the view. The memory cache is skipped, and
                // the signature is keyed on the timestamp, so a file rewritten under the same URI
                // gets a new cache key.
                Glide.with(CaptureActivity.this)
                        .asBitmap()
                        .load(Uri.parse(pictureModel.getImageUri()))
                        .apply(new RequestOptions().dontAnimate())
                        .skipMemoryCache(true)
                        .sizeMultiplier(1)
                        .signature(new ObjectKey(pictureModel.getLastModificationTimestamp()))
                        .into(capturedView);


                // This second load decodes at full resolution so the true pixel size can be
                // checked. onResourceReady does not call super, so this bitmap is never put into
                // the view.
                Glide.with(CaptureActivity.this)
                        .asBitmap()
                        .load(Uri.parse(pictureModel.getImageUri()))
                        .apply(new RequestOptions().dontAnimate().downsample(DownsampleStrategy.NONE))
                        .skipMemoryCache(true)
                        .sizeMultiplier(1)
                        .signature(new ObjectKey(pictureModel.getLastModificationTimestamp()))
                        .into(new BitmapImageViewTarget(capturedView) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                Timber.d("PICTURE LOADED ");
                                float width = bitmap.getWidth();
                                float height = bitmap.getHeight();
                                Timber.d("SIZE " + width +  "x" + height);
                                float maxWidth = 1536;
                                float maxHeight = 2048;
                                float newWidth = width;
                                float newHeight = height;
                                // Oversized images are rescaled to fit the maximum size, keeping
                                // their shape
                                if (width/height > .75 ? width > maxWidth : height > maxHeight) {
                                    float scale = width/height > .75 ? maxWidth/width : maxHeight/height;
                                    newWidth = Math.round(width * scale);
                                    newHeight = Math.round(height * scale);
                                }
                                // The file is rewritten only when the size changed, so images
                                // already within the limits are left untouched.
                                if (newWidth != bitmap.getWidth() || newHeight != bitmap.getHeight()) {
                                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, true);
                                    // The scaled image overwrites the same file as JPEG at quality
                                    // 100.
                                    try (FileOutputStream outputStream = new FileOutputStream(new File(Uri.parse(pictureModel.getImageUri()).getPath()))) {
                                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        // pictureModel is a managed object, so the timestamp must
                                        // change inside a write transaction. The new timestamp
                                        // gives later loads a new Glide signature.
                                        Realm r = Realm.getDefaultInstance();
                                        r.beginTransaction();
                                        pictureModel.setLastModificationTimestamp(Calendar.getInstance().getTimeInMillis());
                                        r.commitTransaction();
                                        r.close();
                                    } catch (IOException e) {
                                        // If writing fails, the stack trace is printed and the
                                        // flow still goes on to review with the old timestamp.
                                        e.printStackTrace();
                                    }
                                }

                                if(progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Finishing after the start removes the camera screen from the
                                // back stack.
                                startActivity(ReviewActivity.newIntent(CaptureActivity.this, pictureModel.getId()));
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Only a failed request closes the screen, and a successful one does nothing here.
     */
    public void completeRequest(ImageContext ctxt, boolean isOK) {
        if (!isOK) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate. The findViewById call below relies on the content view existing after
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.backgroundCaptureNavigationBar));

            mLayout = (LinearLayout) findViewById(R.id.capture_fragment_button_layout);
            mInitialPadding = mLayout.getPaddingBottom();
            mDismissRunnable = new DismissNavbarRunnable();
            mHandler = new Handler();

            // The bottom system inset is added to the button row's padding, so a base of 16 with
            // an inset of 48 gives 64. While the bar shows, a hide is scheduled for three seconds
            // later, and when the bar is gone any pending hide is cancelled. Consuming the insets
            // keeps them from reaching child views.
            mLayout.setOnApplyWindowInsetsListener((view, windowInsets) -> {
                int paddingBottom = windowInsets.getSystemWindowInsetBottom();

                mLayout.setPadding(0, 0, 0, mInitialPadding + paddingBottom);
                if (paddingBottom > 0) {
                    mHandler.postDelayed(mDismissRunnable, 3000);
                } else {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                return windowInsets.consumeSystemWindowInsets();
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop, KitKat makes the navigation bar translucent instead of coloring it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The result arrives in onRequestPermissionsResult, which starts the camera if the
            // permission was granted.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAM_REQUEST);
        } else {
            startCamera();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive flags are reapplied each time the window regains focus. On focus loss, any
        // pending hide is dropped, and that step is guarded because the Handler exists only on
        // Lollipop and later.
        if (hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mHandler.removeCallbacks(mDismissRunnable);
            }
        }
    }

    private void startCamera()
    {
        // Arguments: update the media store, quality 1, no zoom style, exact facing match, and no
        // skipping of orientation normalization.
        captureFragment = CaptureFragment.newPictureInstance(getImageUri(),
                true, 1, null, true, false);

        // replace swaps out any fragment already in the container.
        getFragmentManager().beginTransaction().replace(R.id.capture_fragment_container, captureFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The real permission state is checked, not grantResults, so every result for any request
        // code ends up here. When the permission is still denied, the dialog either asks again,
        // which comes back to this method, or closes the screen.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            new MaterialDialog.Builder(this)
                    .title(R.string.label_camera)
                    .content(R.string.label_intro_permissions_short)
                    .theme(Theme.LIGHT)
                    .positiveText(R.string.label_access)
                    .positiveColor(getResources().getColor(R.color.red_btn))
                    .negativeText(R.string.label_cancel)
                    .negativeColor(getResources().getColor(R.color.text_dark))
                    .onPositive((MaterialDialog dialog, DialogAction action) -> {
                        ActivityCompat.requestPermissions(CaptureActivity.this,
                                new String[] {Manifest.permission.CAMERA}, CAM_REQUEST);
                    })
                    .onNegative((MaterialDialog dialog, DialogAction action) -> {
                        CaptureActivity.this.finish();
                    })
                    .show();
        } else {
            startCamera();
        }
    }

    private boolean normalizeOrientation() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_capture;
    }

    /**
     * Applies the same immersive flags as onWindowFocusChanged and is posted by the inset
     * listener.
     */
    class DismissNavbarRunnable implements Runnable {
        @Override public void run() {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
