package com.solvetor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image at zoom 1, zooms with a pinch between 1 and the max zoom around
 * the fingers and pans with a drag inside the image's edges. A listener given to
 * setOnTouchListener that returns true gets the touches instead, as View dispatches them to it
 * before onTouchEvent. Focus points are fractions of the image: 0.5/0.5 is its centre.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;

    private float maxZoom = 3f;
    private float zoom = 1f;
    private int viewWidth, viewHeight;

    // A setZoom that came before the view had a size and an image, applied once it has both.
    private boolean pending;
    private float pendingFocusX = .5f, pendingFocusY = .5f;

    // Drag state: the centroid of the pointers at the last event, how many there were, and the
    // down time of the gesture it belongs to.
    private final PointF last = new PointF();
    private int lastPointerCount;
    private long lastDownTime = -1;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only a two-finger pinch zooms; a double-tap-and-drag would fight the pan.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * Sets the zoom and puts the image point at (focusX, focusY), given as fractions of the image,
     * at the view's centre as far as the image's edges allow. Before the view has a size and an
     * image, the values are kept and applied once it has both.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        zoom = clampZoom(scale);
        pendingFocusX = focusX;
        pendingFocusY = focusY;
        pending = true;
        applyPending();
    }

    /** The image point at the view's centre, as fractions of the image's width and height. */
    public PointF getScrollPosition() {
        if (!ready()) {
            return new PointF(pendingFocusX, pendingFocusY);
        }
        PointF p = transformCoordTouchToBitmap(viewWidth / 2f, viewHeight / 2f, true);
        p.x /= imageWidth();
        p.y /= imageHeight();
        return p;
    }

    /** The visible part of the image, as fractions of its width and height. */
    public RectF getZoomedRect() {
        if (!ready()) {
            return new RectF(0, 0, 1, 1);
        }
        PointF topLeft = transformCoordTouchToBitmap(0, 0, true);
        PointF bottomRight = transformCoordTouchToBitmap(viewWidth, viewHeight, true);
        float w = imageWidth(), h = imageHeight();
        return new RectF(topLeft.x / w, topLeft.y / h, bottomRight.x / w, bottomRight.y / h);
    }

    /**
     * Maps a point in view coordinates to image (bitmap) pixels. With clipToBitmap the result is
     * kept inside the image.
     */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        Matrix inverse = new Matrix();
        float[] pts = {x, y};
        if (matrix.invert(inverse)) {
            inverse.mapPoints(pts);
        }
        if (clipToBitmap && getDrawable() != null) {
            pts[0] = Math.min(Math.max(pts[0], 0), imageWidth());
            pts[1] = Math.min(Math.max(pts[1], 0), imageHeight());
        }
        return new PointF(pts[0], pts[1]);
    }

    /** A new image is fitted at zoom 1, unless a setZoom is still waiting to be applied. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (!pending) {
            zoom = MIN_ZOOM;
            pendingFocusX = pendingFocusY = .5f;
            pending = true;
        }
        applyPending();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zoom and the centred image point are kept across a size change (before the first
        // size, getScrollPosition gives the centre).
        if (!pending) {
            PointF focus = getScrollPosition();
            pendingFocusX = focus.x;
            pendingFocusY = focus.y;
            pending = true;
        }
        viewWidth = w;
        viewHeight = h;
        applyPending();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        // The pointer going up is left out of the centroid and the count.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count == 0) {
            lastPointerCount = 0;
            return true;
        }
        float x = sumX / count, y = sumY / count;
        // A move of the same pointers pans; anything else (also a gesture whose start went to a
        // touch listener) only restarts the drag from here.
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount
                && event.getDownTime() == lastDownTime) {
            matrix.postTranslate(x - last.x, y - last.y);
            fixTranslation();
        }
        last.set(x, y);
        lastPointerCount = count;
        lastDownTime = event.getDownTime();
        return true;
    }

    /** Lets a parent such as a ViewPager leave horizontal drags to a zoomed image that can still pan. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!ready()) {
            return false;
        }
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float scaledWidth = imageWidth() * values[Matrix.MSCALE_X];
        if (scaledWidth <= viewWidth) {
            return false;
        }
        return direction < 0 ? transX < -0.5f : transX + scaledWidth > viewWidth + 0.5f;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float newZoom = clampZoom(zoom * factor);
        float f = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(f, f, focusX, focusY);
        fixTranslation();
    }

    /** Zoom is kept between 1 and the max zoom; a max zoom under 1 leaves the image fitted. */
    private float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(z, Math.max(MIN_ZOOM, maxZoom)));
    }

    private void applyPending() {
        if (!pending || !ready()) {
            return;
        }
        pending = false;
        float scale = fitScale() * zoom;
        matrix.setScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f - pendingFocusX * imageWidth() * scale,
                viewHeight / 2f - pendingFocusY * imageHeight() * scale);
        fixTranslation();
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps its edges out. */
    private void fixTranslation() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float dx = fix(values[Matrix.MTRANS_X], viewWidth, imageWidth() * scale);
        float dy = fix(values[Matrix.MTRANS_Y], viewHeight, imageHeight() * scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        float min = viewSize - contentSize;
        if (trans < min) return min - trans;
        if (trans > 0) return -trans;
        return 0;
    }

    private float fitScale() {
        return Math.min(viewWidth / imageWidth(), viewHeight / imageHeight());
    }

    private boolean ready() {
        Drawable d = getDrawable();
        return viewWidth > 0 && viewHeight > 0 && d != null
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    private float imageWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    private float imageHeight() {
        return getDrawable().getIntrinsicHeight();
    }
}
