/*
 * Lets the user edit one stored picture. The picture is looked up by the id passed in the intent
 * and loaded at full resolution into a zoomable DrawTouchImageView. The user can switch between
 * the crop button's non-drawing mode and drawing mode, choose pen, marker or eraser and a colour,
 * undo strokes, and save the result back over the picture's own file. The action buttons stay
 * unclickable until the bitmap arrives. Saving also updates the picture's Realm record, then opens
 * the collection screen and closes this one. Any failure while saving is shown in a dialog whose
 * OK button also closes the activity.
 */
package com.solvetor.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CustomColorChooserDialog;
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
import com.solvetor.ui.collection.CollectionActivity;
import com.solvetor.ui.view.DrawTouchImageView;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class EditActivity extends BaseActivity implements CustomColorChooserDialog.ColorCallback {

    /**
     * onCreate reads this extra with a default of -1 when it is absent.
     */
    public static Intent newIntent(Context context, int pictureId) {

        return new Intent(context, EditActivity.class)
                .putExtra("id", pictureId);
    }

    /**
     * These view fields are assigned by EditActivity$$ViewBinder and must be set by the time
     * super.onCreate returns, because onCreate uses them right after that call.
     */
    Toolbar toolbar;

    DrawTouchImageView draw;

    ImageView pencilColor;

    ImageView pencil;

    ProgressBar progressBar;

    View dimProgressBar;

    /**
     * Looked up in onCreate; onSave reads its image URI and writes its timestamp, zoom and focus.
     */
    PictureModel pictureModel;

    View btnUndo;

    View btnDraw;

    View btnCrop;

    View btnSave;

    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        progressBar.setVisibility(View.VISIBLE);

        // Undo, draw, crop and save stay unclickable until onResourceReady has a bitmap to work
        // on.
        btnUndo.setClickable(false);
        btnDraw.setClickable(false);
        btnCrop.setClickable(false);
        btnSave.setClickable(false);

        // The screen starts in non-drawing mode, so the crop button is shown as selected.
        btnCrop.setSelected(true);

        pictureModel = Database.getPicture(getIntent().getIntExtra("id", -1));

        // If no record is found, nothing is loaded: the progress bar stays visible and the buttons
        // stay unclickable. Posting to the view defers the load until the view's pending work has
        // run.
        if (pictureModel != null)

            draw.post(() -> {

                // Skipping the memory cache and disabling downsampling gives the editor the
                // full-size image. The last-modification timestamp is the cache signature, so each
                // save produces a new cache key even though the file URI stays the same.
                Glide.with(EditActivity.this)
                        .asBitmap()
                        .load(Uri.parse(pictureModel.getImageUri()))
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .downsample(DownsampleStrategy.NONE))
                        .skipMemoryCache(true)
                        .sizeMultiplier(1f)
                        .signature(new ObjectKey(pictureModel.getLastModificationTimestamp()))
                        .into(new BitmapImageViewTarget(draw) {

                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    Transition<? super Bitmap> transition) {

                                // Set first, so that the view can report a failure to show
                                // the bitmap.
                                draw.setActivity(EditActivity.this);

                                super.onResourceReady(resource, transition);

                                progressBar.setVisibility(View.GONE);

                                // Max zoom is the smaller of the width/600 and height/800 ratios,
                                // but never below 2.5. For example, 3000×4000 gives ratios of 5
                                // and 5, so the max zoom is 5; 1200×1600 gives 2 and 2, so it is
                                // raised to 2.5.
                                float dx = resource.getWidth() / 600f;
                                float dy = resource.getHeight() / 800f;
                                draw.setMaxZoom(Math.max(2.5f, Math.min(dy, dx)));

                                // Restores the zoom and focus stored in the record; onSave resets
                                // them to 1 and the centre.
                                draw.setZoom(pictureModel.getZoom(),
                                        pictureModel.getFocusX(),
                                        pictureModel.getFocusY());

                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                                alphaAnimation.setDuration(300);
                                draw.startAnimation(alphaAnimation);

                                draw.setVisibility(View.VISIBLE);

                                // Editing actions only become clickable once the image is
                                // displayed.
                                btnUndo.setClickable(true);
                                btnDraw.setClickable(true);
                                btnCrop.setClickable(true);
                                btnSave.setClickable(true);
                            }
                        });
            });

        setSupportActionBar(toolbar);

        // Keeps the crop and draw button highlights in step when the view changes its own mode;
        // drawn points are not handled here.
        draw.setListener(
                new DrawTouchImageView.DrawingPanelListener() {

                    @Override
                    public void onDrawModeChanged(
                            boolean drawMode) {

                        btnCrop.setSelected(!draw.isDrawMode());
                        btnDraw.setSelected(draw.isDrawMode());
                    }

                    @Override
                    public void onPointDrawn(
                            int x,
                            int y,
                            int lineId,
                            boolean line) {
                    }
                });
    }

    @Override
    public int getLayout() {

        return R.layout.activity_edit;
    }

    /**
     * Shows a non-cancelable wait dialog around the call to draw.undo().
     */
    public void onUndo() {

        final MaterialDialog dialog = new MaterialDialog.Builder(EditActivity.this)
                .progress(true, 0)
                .content(R.string.label_wait)
                .cancelable(false)
                .show();

        draw.undo();

        dialog.dismiss();
    }

    /**
     * The first tap switches into drawing mode. A tap while already drawing opens the tool and
     * colour chooser, whose choice comes back through onColorSelection.
     */
    public void onDraw() {

        if (!draw.isDrawMode()) {

            draw.setDrawMode(true);

            btnCrop.setSelected(!draw.isDrawMode());
            btnDraw.setSelected(draw.isDrawMode());
        }

        else {

            // The chooser offers sixteen fixed colours with no custom input, and preselects the
            // view's current tool and colour.
            new CustomColorChooserDialog.Builder(this, R.string.label_draw)
                    .titleSub(R.string.label_draw)
                    .accentMode(false)
                    .drawTypeSelected(draw.getDrawType())
                    .customColors(new int[]{
                            Color.parseColor("#000000"), Color.parseColor("#808080"),
                            Color.parseColor("#c0c0c0"), Color.parseColor("#ffffff"),
                            Color.parseColor("#008080"), Color.parseColor("#00ffff"),
                            Color.parseColor("#0000ff"), Color.parseColor("#000080"),
                            Color.parseColor("#800080"), Color.parseColor("#f000f0"),
                            Color.parseColor("#f00000"), Color.parseColor("#800000"),
                            Color.parseColor("#808000"), Color.parseColor("#ffff00"),
                            Color.parseColor("#00ff00"), Color.parseColor("#008000")
                    }, null)
                    .preselect(draw.getColor())
                    .allowUserColorInputAlpha(false)
                    .allowUserColorInput(false)
                    .doneButton(R.string.md_done_label)
                    .cancelButton(R.string.md_cancel_label)
                    .backButton(R.string.md_back_label)
                    .dynamicButtonColor(false)
                    .show();
        }
    }

    /**
     * Leaves drawing mode, so touches go back to the view's non-drawing handling, and updates the
     * button highlights.
     */
    public void onCrop() {

        draw.setDrawMode(false);

        btnCrop.setSelected(!draw.isDrawMode());
        btnDraw.setSelected(draw.isDrawMode());
    }

    /**
     * The colour and tool type are always applied to the view. The icons change only for PEN,
     * MARKER or ERASER, and ERASER hides the colour swatch. Drawing mode is turned on afterwards
     * whatever the type.
     */
    @Override
    public void onColorSelection(
            CustomColorChooserDialog dialog,
            int color,
            CustomColorChooserDialog.DrawType type) {

        draw.setColor(color);
        draw.setDrawType(type);
        pencilColor.setImageDrawable(new ColorDrawable(color));

        switch (type) {

            case PEN:
                pencil.setImageResource(R.drawable.ic_pencil);
                pencilColor.setVisibility(View.VISIBLE);
                break;

            case MARKER:
                pencil.setImageResource(R.drawable.ic_marker);
                pencilColor.setVisibility(View.VISIBLE);
                break;

            case ERASER:
                pencil.setImageResource(R.drawable.ic_eraser);
                pencilColor.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
            }

        draw.setDrawMode(true);

        btnCrop.setSelected(!draw.isDrawMode());
        btnDraw.setSelected(draw.isDrawMode());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Writes the edited bitmap over the picture's file, stamps the record, then leaves for the
     * collection screen. Any failure goes to onError.
     */
    public void onSave() {

        final MaterialDialog dialog = new MaterialDialog.Builder(EditActivity.this)
                .progress(true, 0)
                .content(R.string.label_wait)
                .cancelable(false)
                .show();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(300);
        dimProgressBar.startAnimation(alphaAnimation);

        dimProgressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = draw.getEditedImage();

        // The catch below takes any Throwable, including an OutOfMemoryError from scaling or
        // compressing. Scaling example: 3072×4096 becomes 1536 × (4096·1536/3072) = 1536×2048. The
        // height is multiplied before the integer division, so little precision is lost.
        try {

            // Images wider than 1536 px are stored scaled to 1536 px wide, keeping their shape
            if (bitmap.getWidth() > 1536)

                bitmap = Bitmap.createScaledBitmap(bitmap, 1536, bitmap.getHeight() * 1536 / bitmap.getWidth(), true);

            // Overwrites the file at the URI's path with a quality-100 JPEG. try-with-resources
            // closes the stream before the record is updated.
            try (FileOutputStream outputStream =
                         new FileOutputStream(new File(Uri.parse(pictureModel.getImageUri()).getPath()))) {

                bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        outputStream);
            }

            // The record's setters run inside a write transaction on the default Realm, which is
            // closed after the commit.
            Realm realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            // A new timestamp changes the Glide signature used in onCreate, so the next load reads
            // the rewritten file instead of a cached copy.
            pictureModel.setLastModificationTimestamp(Calendar.getInstance().getTimeInMillis());

            // Zoom 1 with focus at (0.5, 0.5) makes the next edit of this picture open unzoomed
            // and centred.
            pictureModel.setZoom(1f);
            pictureModel.setFocusX(.5f);
            pictureModel.setFocusY(.5f);

            realm.commitTransaction();
            realm.close();

            dimProgressBar.setVisibility(View.GONE);

            // The wait dialog is dismissed only on success, just before this screen finishes.
            startActivity(CollectionActivity.newIntent(this, false));

            dialog.dismiss();

            finish();

        }

        catch (Throwable throwable) {

            onError(throwable);
        }
    }

    public void onCancel() {

        finish();
    }

    /**
     * OutOfMemoryError gets its own message and every other error a generic one. In both cases,
     * pressing OK finishes the activity.
     */
    public void onError(
            Throwable error) {

        String message;

        if (error instanceof OutOfMemoryError)

            message = getString(R.string.label_out_of_memory);

        else message = getString(R.string.label_unexpected_error);

        new MaterialDialog.Builder(EditActivity.this)
                .content(message)
                .positiveText(R.string.label_ok)
                .onPositive(
                        (
                                dialog,
                                which) -> finish())
                .show();
    }
}
