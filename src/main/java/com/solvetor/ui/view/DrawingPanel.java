/*
 * A custom Android view that turns touch input into freehand strokes, drawn into an offscreen
 * bitmap that is stretched to fill the view. onTouch passes each event to touch_start, touch_move
 * or touch_up. These scale view coordinates into bitmap coordinates, record the points in a
 * DrawingPanelLine kept in lines, and report each point to an optional listener tagged with a
 * per-stroke id. Each onDraw adds only the newest dot or segment to the bitmap, so the picture
 * builds up in the bitmap rather than being replayed from lines. setSize and clear replace the
 * bitmap with a blank one of sizeX by sizeY.
 */
package com.solvetor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvetor.R;

import java.util.ArrayList;
import java.util.List;

public class DrawingPanel extends View implements View.OnTouchListener {
    DrawingPanelListener listener;

    public interface DrawingPanelListener {
        /**
         * x and y are in bitmap coordinates, truncated to int. begin is false for the down and
         * move calls, and true only on the up of a touch that never passed the move tolerance.
         */
        void onPointDrawn(int x, int y, int lineId, boolean begin);
    }
    /**
     * Incremented on every touch down, so the first stroke reports id 1.
     */
    int lineId = 0;
    /**
     * Bitmap dimensions from setSize. Only sizeX is used for scaling, and its ratio to the view
     * width scales both axes.
     */
    float sizeX, sizeY;
    public static final int PENCIL_SIZE = 3;
    public static final int BRUSH_SIZE = 6;
    public static final int ERASER_SIZE = 80;
    int width = BRUSH_SIZE;

    private Paint mPaint, mPaintC;
    int lastColor;
    private float mX, mY;
    /**
     * A value of -1 here means the stroke has no previous point yet, so onDraw draws a dot instead
     * of a segment.
     */
    private float lastmX, lastmY;
    private float mSize;
    /**
     * Compared against deltas after scaling, so the tolerance is in bitmap units rather than view
     * pixels.
     */
    private static final float TOUCH_TOLERANCE = 4;

    DrawingPanelLine lastLine;
    List<DrawingPanelLine> lines = new ArrayList<>();
    private boolean moved = false;
    public DrawingPanel(Context context) {
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        lastColor = getResources().getColor(R.color.colorAccent);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(lastColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        width = BRUSH_SIZE;
        mPaint.setStrokeWidth(width);

        mPaintC = new Paint();
        mPaintC.setAntiAlias(true);
        mPaintC.setDither(true);

        mPaintC.setColor(lastColor);
        mPaintC.setStyle(Paint.Style.FILL);
    }



    Bitmap mBitmap;
    Canvas mCanvas;


    public DrawingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The bitmap starts at 600 by 400 and stays that size until setSize or clear replaces it.
        mBitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas(mBitmap);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        lastColor = getResources().getColor(R.color.colorAccent);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(lastColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        width = BRUSH_SIZE;
        mPaint.setStrokeWidth(width);

        mPaintC = new Paint();
        mPaintC.setAntiAlias(true);
        mPaintC.setDither(true);
        mPaintC.setColor(lastColor);
        mPaintC.setStyle(Paint.Style.FILL);
        // Integer division: the default width 6 gives a stroke width of 3.
        mPaintC.setStrokeWidth(width/2);
    }

    private boolean pathCompleted = false;

    public void setListener(DrawingPanelListener listener) {
        this.listener = listener;
    }

    /**
     * ERASER_SIZE is recognised by value and paints white. Any other size restores lastColor,
     * which also ends eraser mode.
     */
    public void setLineWidth(int size){
        mPaint.setStrokeWidth(size);
        mPaintC.setStrokeWidth(size/2);

        if(size!=ERASER_SIZE) {
            mPaint.setColor(lastColor);
            mPaintC.setColor(lastColor);
        }else {
            mPaint.setColor(Color.WHITE);
            mPaintC.setColor(Color.WHITE);
        }
    }

    public void setLineColor(int color){
        mPaint.setColor(color);
        mPaintC.setColor(color);
        lastColor = color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    private int mColor;



    @Override
    protected void onDraw(Canvas canvas) {


        Log.d("CANVAS", canvas.getClipBounds().toString());

        Paint pd = new Paint();
        pd.setAntiAlias(true);
        pd.setDither(true);
        // mColor and mSize are taken at touch_start, so paint changes made in the middle of a
        // stroke only apply to the next stroke.
        pd.setColor(mColor);
        pd.setStrokeJoin(Paint.Join.ROUND);
        pd.setStrokeCap(Paint.Cap.ROUND);
        pd.setStrokeWidth(mSize);
        pd.setStyle(Paint.Style.FILL);



        // A new stroke starts with a dot; later points are joined by line segments
        if(lastmX == -1){
            mCanvas.drawCircle(mX, mY, mSize/2, pd);
        } else if(mX!=-1){
            mCanvas.drawLine(lastmX, lastmY, mX, mY, pd);
        }

        // The bitmap is shown after the newest segment went into it, so that segment shows at once.
        if (mBitmap != null) {
            // The whole bitmap is scaled into the view's bounds, and the filter flag smooths that
            // scaling.
            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));

        }

    }

    private void touch_start(float x, float y) {
        int cw = this.getWidth();
        float sx = this.sizeX;

        // Scale factor from view coordinates to bitmap coordinates
        float scale = sx / cw;

        // Cleared here so touch_up can tell a tap from a drag.
        moved = false;

        mX = x * scale;
        mY = y * scale;

        // Marks the start of a stroke so the next onDraw draws a dot at the touch point.
        lastmX = -1;
        lastmY = -1;

        // The id is bumped before the first point is reported, so every point of one stroke shares
        // it.
        lineId++;

        lastLine = new DrawingPanelLine();
        lastLine.color = mPaint.getColor();
        lastLine.width = mPaint.getStrokeWidth();

        mColor = mPaint.getColor();
        mSize = mPaint.getStrokeWidth();

        lastLine.points = new ArrayList<>();
        lastLine.points.add(new PointF(mX, mY));

        lines.add(lastLine);
        invalidate();

        if(listener!=null){
            listener.onPointDrawn((int)mX, (int) mY, lineId, false);
        }
    }


    private void touch_move(float x, float y) {
        int cw = this.getWidth();

        float sx = this.sizeX;
        float scale = sx / cw;

        float x2 = x * scale;
        float y2 = y * scale;

        float dx = Math.abs(x2 - mX);
        float dy = Math.abs(y2 - mY);

        // With a scale of 2, a finger move of 1.5 view pixels on each axis gives a delta of 3 and
        // is ignored. A move of 2 pixels gives 4 and is accepted.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

            moved = true;
            invalidate();

            // The old point is kept so onDraw can join it to the new one with a segment.
            lastmX = mX;
            lastmY = mY;

            mX = x * scale;
            mY = y * scale;

            // This stores the position this move reached, so the stroke keeps its final point.
            lastLine.points.add(new PointF(mX, mY));
            Log.d("DRAW_POINT", mX+","+mY);

            if(listener!=null){
                listener.onPointDrawn((int)mX, (int) mY, lineId, false);
            }
        }
    }

    private void touch_up() {
        // Only a touch with no accepted movement is reported here, as a single point with begin
        // set to true.
        if (!moved) {
            invalidate();
            if(listener!=null){
                listener.onPointDrawn((int)mX, (int) mY, lineId, true);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.isEnabled()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
            }
        }
        // Returns true even while the view is disabled, so touch events are consumed either way.
        return true;
    }

    public void clear() {

        // Resetting all four positions to -1 drops any pending dot or segment from the last
        // stroke.
        lines = new ArrayList<>();
        lastmX = -1;
        lastmY = -1;
        mX = -1;
        mY = -1;
        // Sizes are truncated to int, and each must be at least 1 or Bitmap.createBitmap throws.
        mBitmap = Bitmap.createBitmap((int) sizeX, (int) sizeY, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }

    public void setSize(float x, float y){
        sizeX = x;
        sizeY = y;
        // Replacing the bitmap also discards everything drawn so far. sizeX then drives the touch
        // scaling.
        mBitmap = Bitmap.createBitmap((int) sizeX, (int) sizeY, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }

    public void disable() {
        setEnabled(false);
    }

    public void enable() {
        setEnabled(true);

    }

    /**
     * Changes only the stroke paint's width. Color and the eraser state are untouched.
     */
    public void setWidth(int width) {
        this.width = width;
        mPaint.setStrokeWidth(width);
    }

    /**
     * lastColor is not updated here, so a later setLineWidth with a non-eraser size brings back
     * the color last set through setLineColor.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        mPaintC.setColor(color);

    }

    /**
     * One recorded stroke: the color and width captured at touch down, followed by its points in
     * bitmap coordinates.
     */
    public static class DrawingPanelLine {
        public int color;
        public float width;
        public List<PointF> points;
    }
}
