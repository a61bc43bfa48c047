/*
 * Lets the user draw pen, marker and eraser strokes over the image shown by the zoomable base
 * view, keeping the result in three bitmap layers. Touch events go from onTouch to touch_start,
 * touch_move and touch_up. These record each stroke as a DrawingPanelLine and smooth its points
 * into cubic Bezier curves whose width shrinks as drawing speed rises (addPoint,
 * calculateCurveControlPoints, addBezier). The stroke in progress is painted opaque on the active
 * layer and composited onto the undoable layer on release. Once more than ten strokes are kept,
 * the oldest is baked into the fixed layer, which is the image bitmap itself. setImageBitmap must
 * run before any touch, because it creates the canvases that every drawing step uses.
 */
package com.solvetor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.color.CustomColorChooserDialog;
import com.github.gcacace.signaturepad.utils.Bezier;
import com.github.gcacace.signaturepad.utils.ControlTimedPoints;
import com.github.gcacace.signaturepad.utils.TimedPoint;
import com.solvetor.ui.edit.EditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own touch listener only while draw mode is on; otherwise touches reach the
 * base view unchanged.
 */
public class DrawTouchImageView extends TouchImageView implements View.OnTouchListener {

    /**
     * At most this many strokes stay in lines and can be undone; touch_up flattens the oldest one
     * into the fixed layer once the count goes above it.
     */
    private final static int STROKES_UNDO_MAX = 10;
    /**
     * addPoint picks each width between a tool's minimum and maximum according to speed, so marker
     * and eraser, whose two values are equal, always draw at a constant 42 and 112.
     */
    public static final float PEN_MAX_WIDTH = 20;
    public static final float PEN_MIN_WIDTH = 8;
    public static final float MARKER_MIN_WIDTH = 42;
    public static final float MARKER_MAX_WIDTH = 42;
    public static final float ERASER_MAX_WIDTH = 112;
    public static final float ERASER_MIN_WIDTH = 112;
    /**
     * Used only to report an OutOfMemoryError from setImageBitmap, and only when it is an
     * EditActivity.
     */
    AppCompatActivity activity;

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public DrawTouchImageView(Context context) {
        super(context);
        init();
    }


    public DrawTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public DrawTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    DrawingPanelListener listener;

    DrawingPanelLine lastLine;
    /**
     * A marker stroke is drawn opaque on the active layer and blended at 128 of 255 as one piece,
     * so its overlapping dots do not darken each other.
     */
    public static final int MARKER_ALPHA = 128;
    /**
     * Kept while the eraser is selected, so switching back to pen or marker restores it.
     */
    int lastColor = Color.parseColor("#f00000");
    CustomColorChooserDialog.DrawType lastDrawType = CustomColorChooserDialog.DrawType.PEN;
    private boolean drawMode = false;
    List<DrawingPanelLine> lines = new ArrayList<DrawingPanelLine>();
    /**
     * Same object as the bitmap given to setImageBitmap, so strokes flattened into it appear
     * through the base view's own drawing and can no longer be undone.
     */
    private Bitmap fixedStrokeBitmap;
    private Canvas fixedStrokeCanvas;
    /**
     * Holds the composited strokes still listed in lines; undo and touch_up clear it and rebuild
     * it by replaying them.
     */
    private Bitmap undoableStrokeBitmap;
    private Canvas undoableStrokeCanvas;

    /**
     * Holds only the stroke being drawn or replayed; it is cleared before each one.
     */
    private Bitmap activeStrokeBitmap;
    private Canvas activeStrokeCanvas;

    /**
     * Stays false until a move passes TOUCH_TOLERANCE; a stroke that never moved is reported to
     * the listener as a tap.
     */
    private boolean moved = false;
    private Paint mPaint;
    private Paint mBitmapPaint;
    /**
     * Last accepted point, in the layer bitmaps' pixel space.
     */
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * True between touch_start and touch_up, so a second finger ends an open stroke only once.
     */
    private boolean touched = false;

    /**
     * Incremented per stroke and passed to the listener so it can group points by stroke.
     */
    int lineId = 0;

    private float mMinWidthSet = PEN_MIN_WIDTH;
    private float mMaxWidthSet = PEN_MAX_WIDTH;


    /**
     * Sliding window of up to four points that addPoint turns into curve segments; it must be
     * cleared before each stroke or replay.
     */
    private List<TimedPoint> mPoints;
    /**
     * Pool of recycled points that getNewPoint reuses, newest first.
     */
    private List<TimedPoint> mPointsCache = new ArrayList<>();
    private ControlTimedPoints mControlTimedPointsCached = new ControlTimedPoints();
    private Bezier mBezierCached = new Bezier();
    /**
     * Weight of the newest velocity in the running average; the previous value gets the rest
     * (0.1).
     */
    private float mVelocityFilterWeight = 0.9f;
    private float mLastWidth = 0;
    private float mLastVelocity = 0;
    public void setListener(DrawingPanelListener listener) {
        this.listener = listener;
    }

    /**
     * onPointDrawn receives truncated coordinates of each accepted point. Its flag is false while
     * drawing, and true once at release for a stroke that never passed the tolerance.
     */
    public interface DrawingPanelListener {
        void onDrawModeChanged(boolean draw);

        void onPointDrawn(int x, int y, int lineId, boolean line);
    }

    /**
     * Stroke record with the color, tool and widths captured at its start, so undo and touch_up
     * can replay it exactly.
     */
    public static class DrawingPanelLine {
        public List<TimedPoint> points;
        public float minWidth;
        public float maxWidth;
        public int color;
        public CustomColorChooserDialog.DrawType drawType;
    }

    /**
     * The eraser paints opaque white rather than clearing pixels; a type outside the three
     * branches is stored but leaves the paint unchanged.
     */
    public void setDrawType(CustomColorChooserDialog.DrawType type) {
        lastDrawType = type;
        if (type == CustomColorChooserDialog.DrawType.ERASER) {
            mPaint.setXfermode(null);
            mPaint.setColor(Color.WHITE);
            this.mMinWidthSet = ERASER_MIN_WIDTH;
            this.mMaxWidthSet = ERASER_MAX_WIDTH;
        } else if (type == CustomColorChooserDialog.DrawType.PEN) {
            mPaint.setXfermode(null);
            mPaint.setColor(lastColor);
            this.mMinWidthSet = PEN_MIN_WIDTH;
            this.mMaxWidthSet = PEN_MAX_WIDTH;
        } else if (type == CustomColorChooserDialog.DrawType.MARKER) {
            mPaint.setXfermode(null);
            mPaint.setColor(lastColor);
            this.mMinWidthSet = MARKER_MIN_WIDTH;
            this.mMaxWidthSet = MARKER_MAX_WIDTH;
        }
    }

    public CustomColorChooserDialog.DrawType getDrawType() {
        return lastDrawType;
    }

    /**
     * While the eraser is active, the color is only stored, so the paint stays white.
     */
    public void setColor(int color) {
        lastColor = color;
        if (lastDrawType != CustomColorChooserDialog.DrawType.ERASER) {
            mPaint.setColor(color);
        }
    }

    public int getColor() {
        return lastColor;
    }

    /**
     * drawMode is still false here, so no touch listener is attached until setDrawMode(true).
     */
    private void init() {
        setOnTouchListener(drawMode ? this : null);

        mPoints = new ArrayList<TimedPoint>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(lastColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(PEN_MIN_WIDTH);
        mBitmapPaint = new Paint();

    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
        setOnTouchListener(drawMode ? this : null);

    }

    /**
     * Only strokes still in lines can be undone; those already flattened into the fixed layer
     * stay. Does nothing when no strokes are kept.
     */
    public void undo() {
        if (lines.size() == 0)
            return;
        final DrawingPanelLine lastLine = lines.get(lines.size() - 1);
        for (int i = 0; i < lastLine.points.size(); i++) {
            recyclePoint(lastLine.points.get(i));
        }
        lines.remove(lines.size() - 1);
        // Clears the undoable layer, then replays each remaining stroke into the active layer and
        // composites it back with that stroke's own alpha.
        undoableStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int j = 0; j < lines.size(); j++) {
            activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPoints.clear();
            mPointsCache.clear();
            mPaint.setColor(lines.get(j).color);
            addStroke(lines.get(j));
            mBitmapPaint.setAlpha(lines.get(j).drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
            undoableStrokeCanvas.drawBitmap(activeStrokeBitmap, 0, 0, mBitmapPaint);
        }
        // Replay left the paint in the last replayed stroke's color, so it is reset to the current
        // tool's color.
        mPaint.setColor(lastDrawType == CustomColorChooserDialog.DrawType.ERASER ? Color.WHITE : lastColor);
        activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        touched = false;
        invalidate();
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    /**
     * The stroke keeps its own copy, timestamp included, separate from the pooled instance handed
     * to addPoint; replay then sees the same timing and widths.
     */
    private TimedPoint copy(TimedPoint p) {
        TimedPoint result = new TimedPoint();
        result.x = p.x;
        result.y = p.y;
        result.timestamp = p.timestamp;
        return result;
    }

    /**
     * Starts a new stroke: clears the active layer and the curve window and records a
     * DrawingPanelLine before drawing anything.
     */
    private void touch_start(float x, float y) {
        touched = true;
        moved = false;
        mPoints.clear();
        activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final PointF coords = transformCoordTouchToBitmap(x, y, true);
        mX = coords.x;
        mY = coords.y;

        lineId++;

        mPaint.setStrokeWidth(mMinWidthSet);

        lastLine = new DrawingPanelLine();
        // Taken from the paint, so eraser strokes record white.
        lastLine.color = mPaint.getColor();
        lastLine.drawType = getDrawType();

        lastLine.maxWidth = mMaxWidthSet;
        lastLine.minWidth = mMinWidthSet;
        lastLine.points = new ArrayList<TimedPoint>();
        final TimedPoint firstPoint = getNewPoint(mX, mY);
        lastLine.points.add(copy(firstPoint));
        lines.add(lastLine);
        // With one point in the window, addPoint only resets velocity and width to the minimum;
        // nothing is drawn yet.
        addPoint(firstPoint, lastLine.minWidth, lastLine.maxWidth);
        invalidate();
        if (listener != null)
            listener.onPointDrawn((int) mX, (int) mY, lineId, false);

    }

    /**
     * Moves under TOUCH_TOLERANCE on both axes are dropped without updating mX/mY, so small moves
     * add up. From (100,100), moves to 102 then 104 on x: the second is accepted.
     */
    private void touch_move(float x, float y) {
        touched = true;
        final PointF coords = transformCoordTouchToBitmap(x, y, true);
        x = coords.x;
        y = coords.y;
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            moved = true;
            mX = x;
            mY = y;
            final TimedPoint newPoint = getNewPoint(mX, mY);
            lastLine.points.add(copy(newPoint));
            addPoint(newPoint, lastLine.minWidth, lastLine.maxWidth);
            invalidate();
            if (listener != null)
                listener.onPointDrawn((int) mX, (int) mY, lineId, false);
        }
    }


    /**
     * A tap, or a stroke that passed the tolerance fewer than three times, has fewer than four
     * points. addPoint draws nothing until it has four, so such a stroke is drawn here as a dot or
     * short lines.
     */
    private void touch_up() {
        if (mX != -1 && touched && lastLine.points.size() < 4)
            addStroke(lastLine);
        // No accepted move means a tap, reported once with the line flag set.
        if (!moved) {
            if (listener != null)
                listener.onPointDrawn((int) mX, (int) mY, lineId, true);
        }
        touched = false;
        // Within the limit the finished stroke is simply composited from the active layer and the
        // active layer cleared.
        if (lines.size() <= STROKES_UNDO_MAX) {
            mBitmapPaint.setAlpha(lastLine.drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
            undoableStrokeCanvas.drawBitmap(activeStrokeBitmap, 0, 0, mBitmapPaint);
            activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        else {
            // Flatten the oldest stroke into the fixed bitmap and redraw the remaining undoable strokes
            activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPoints.clear();
            mPointsCache.clear();
            // The oldest stroke is replayed alone into the active layer so it can be baked into
            // the fixed layer with its own alpha.
            mPaint.setColor(lines.get(0).drawType == CustomColorChooserDialog.DrawType.ERASER ? Color.WHITE : lines.get(0).color);
            addStroke(lines.get(0));
            mBitmapPaint.setAlpha(lines.get(0).drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
            fixedStrokeCanvas.drawBitmap(activeStrokeBitmap, 0, 0, mBitmapPaint);
            for (int i = 0; i < lines.get(0).points.size(); i++) {
                recyclePoint(lines.get(0).points.get(i));
            }
            lines.remove(0);

            undoableStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The replay includes the stroke just finished, whose active-layer pixels were cleared
            // above and are rebuilt from its points.
            for (int j = 0; j < lines.size(); j++) {
                activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mPoints.clear();
                mPointsCache.clear();
                mPaint.setColor(lines.get(j).drawType == CustomColorChooserDialog.DrawType.ERASER ? Color.WHITE : lines.get(j).color);
                addStroke(lines.get(j));
                mBitmapPaint.setAlpha(lines.get(j).drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
                undoableStrokeCanvas.drawBitmap(activeStrokeBitmap, 0, 0, mBitmapPaint);
            }

            activeStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPaint.setColor(lastDrawType == CustomColorChooserDialog.DrawType.ERASER ? Color.WHITE : lastColor);
        }
        invalidate();


    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A second finger ends the stroke in progress, leaves draw mode and drops this touch
        // listener, so the pinch and pan of the base view can take over. Draw mode does not turn
        // back on here; only setDrawMode does that.
        if (isDrawMode() && ((event.getAction() & MotionEvent.ACTION_MASK) ==
                MotionEvent.ACTION_POINTER_DOWN) && event.getPointerCount() == 2) {
            if (touched)
                touch_up();
            setDrawMode(false);
            if (listener != null)
                listener.onDrawModeChanged(false);
        }
        // Touches are consumed but ignored while the view is disabled.
        if (!isEnabled()) {
            return true;
        }
        if (!isDrawMode()) {
            return true;
        }

        // The switch compares the raw action, so second-finger pointer events, which carry an
        // index and other codes, match no case and are ignored.
        final float x = event.getX();
        final float y = event.getY();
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
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            super.setImageBitmap(bm);

            fixedStrokeBitmap = bm;
            try {
                undoableStrokeBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                activeStrokeBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {

                // If a copy fails, the error is reported and the canvases are not created; the
                // layers keep their previous values.
                if (activity != null && activity instanceof EditActivity)
                    ((EditActivity) activity).onError(e);
                return;
            }
            fixedStrokeCanvas = new Canvas(fixedStrokeBitmap);
            undoableStrokeCanvas = new Canvas(undoableStrokeBitmap);
            undoableStrokeBitmap.setHasAlpha(true);
            activeStrokeCanvas = new Canvas(activeStrokeBitmap);
            activeStrokeBitmap.setHasAlpha(true);
        }

    }


    /**
     * Draws the image through the base view, then the undoable and active layers through the same
     * image matrix so strokes follow zoom and pan.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (undoableStrokeBitmap != null && activeStrokeBitmap != null) {

            mBitmapPaint.setAlpha(255);
            canvas.drawBitmap(undoableStrokeBitmap, getImageMatrix(), mBitmapPaint);
            // The active layer takes the marker alpha while a marker stroke is in progress; with
            // no stroke yet, the alpha set just above stays.
            if (lastLine != null)
                mBitmapPaint.setAlpha(lastLine.drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
            canvas.drawBitmap(activeStrokeBitmap, getImageMatrix(), mBitmapPaint);

        }


    }

    /**
     * Returns a new bitmap of the fixed layer with the undoable and active layers drawn on top.
     * Returns null until setImageBitmap has created all three.
     */
    public Bitmap getEditedImage() {
        if (fixedStrokeBitmap != null && undoableStrokeBitmap != null && activeStrokeBitmap != null) {
            Bitmap finalBitmap = fixedStrokeBitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas strokeCanvas = new Canvas(finalBitmap);
            // Identity matrix, because all layers share the image bitmap's pixel grid.
            Matrix identity = new Matrix();
            mBitmapPaint.setAlpha(255);
            strokeCanvas.drawBitmap(undoableStrokeBitmap, identity, mBitmapPaint);
            if (lastLine != null)
                mBitmapPaint.setAlpha(lastLine.drawType == CustomColorChooserDialog.DrawType.MARKER ? MARKER_ALPHA : 255);
            strokeCanvas.drawBitmap(activeStrokeBitmap, identity, mBitmapPaint);

            return finalBitmap;
        }
        return null;
    }


    /**
     * Reuses a pooled point when one exists; set gives it the new coordinates.
     */
    private TimedPoint getNewPoint(float x, float y) {
        int mCacheSize = mPointsCache.size();
        TimedPoint timedPoint;
        if (mCacheSize == 0) {
            timedPoint = new TimedPoint();
        } else {
            timedPoint = mPointsCache.remove(mCacheSize - 1);
        }

        return timedPoint.set(x, y);
    }

    /**
     * Builds control points around s2 from the midpoints of its two segments, shifted so their
     * split point lands on s2. Example: s1=(0,0), s2=(10,0), s3=(10,10) gives k=0.5, cm=(7.5,2.5),
     * c1=(7.5,-2.5), c2=(12.5,2.5).
     */
    private ControlTimedPoints calculateCurveControlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;

        float m1X = (s1.x + s2.x) / 2.0f;
        float m1Y = (s1.y + s2.y) / 2.0f;
        float m2X = (s2.x + s3.x) / 2.0f;
        float m2Y = (s2.y + s3.y) / 2.0f;

        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        float dxm = (m1X - m2X);
        float dym = (m1Y - m2Y);
        // Three coincident points make this 0/0; k is then set to 0.
        float k = l2 / (l1 + l2);
        if (Float.isNaN(k)) k = 0.0f;
        float cmX = m2X + dxm * k;
        float cmY = m2Y + dym * k;

        float tx = s2.x - cmX;
        float ty = s2.y - cmY;

        // Returns one shared object, so callers must take c1 and c2 out before the next call.
        return mControlTimedPointsCached.set(getNewPoint(m1X + tx, m1Y + ty), getNewPoint(m2X + tx, m2Y + ty));
    }


    /**
     * Zeroes the coordinates but leaves the timestamp; getNewPoint overwrites the point on reuse.
     */
    private void recyclePoint(TimedPoint point) {
        mPointsCache.add(point);
        point.x = 0;
        point.y = 0;
    }

    /**
     * One point is drawn as a dot and two or three as straight lines at the minimum width. Four or
     * more go through addPoint, which needs four before it draws.
     */
    private void addStroke(DrawingPanelLine line) {
        if (line.points.size() == 1) {
            mPaint.setStrokeWidth(line.minWidth);
            activeStrokeCanvas.drawPoint(line.points.get(0).x, line.points.get(0).y, mPaint);
        } else if (line.points.size() < 4) {
            for (int i = 1; i < line.points.size(); i++) {
                mPaint.setStrokeWidth(line.minWidth);
                activeStrokeCanvas.drawLine(line.points.get(i - 1).x, line.points.get(i - 1).y, line.points.get(i).x, line.points.get(i).y, mPaint);
            }
        } else
            for (int i = 0; i < line.points.size(); i++) {
                addPoint(line.points.get(i), line.minWidth, line.maxWidth);
            }

    }

    /**
     * Each fourth point draws the curve between the window's second and third points, then slides
     * the window by one.
     */
    private void addPoint(TimedPoint point, float minWidth, float maxWidth) {
        mPoints.add(point);

        int pointsCount = mPoints.size();
        if (pointsCount > 3) {

            // From the first triple only the control point after p1 is kept, and from the second
            // only the one before p2; the others go back to the pool.
            ControlTimedPoints tmp = calculateCurveControlPoints(mPoints.get(0), mPoints.get(1), mPoints.get(2));
            TimedPoint c2 = tmp.c2;
            recyclePoint(tmp.c1);

            tmp = calculateCurveControlPoints(mPoints.get(1), mPoints.get(2), mPoints.get(3));
            TimedPoint c3 = tmp.c1;
            recyclePoint(tmp.c2);

            Bezier curve = mBezierCached.set(mPoints.get(1), c2, c3, mPoints.get(2));

            TimedPoint startPoint = curve.startPoint;
            TimedPoint endPoint = curve.endPoint;

            float velocity = endPoint.velocityFrom(startPoint);
            if (Float.isNaN(velocity)) {
                velocity = 0.0f;
            }

            // Example: raw velocity 2 and previous 0 give 0.9*2+0.1*0=1.8.
            velocity = mVelocityFilterWeight * velocity + (1 - mVelocityFilterWeight) * mLastVelocity;
            // For a pen (max 20, min 8): velocity 0 gives 20, 0.5 gives 13.3, and 1.5 or more
            // gives 8.
            float newWidth = Math.max(maxWidth / (velocity + 1), minWidth);

            addBezier(curve, mLastWidth, newWidth);

            mLastVelocity = velocity;
            mLastWidth = newWidth;

            // The oldest point leaves the window, and the two control points go back to the pool
            // once drawn.
            mPoints.remove(0);
            recyclePoint(c2);
            recyclePoint(c3);

        } else if (pointsCount == 1) {
            mLastVelocity = 0.0f;
            mLastWidth = minWidth;
        }
    }

    /**
     * Stamps about one dot per unit of curve length, with width moving linearly from startWidth to
     * endWidth.
     */
    private void addBezier(Bezier curve, float startWidth, float endWidth) {


        float widthDelta = endWidth - startWidth;
        // A curve shorter than 1 gives zero steps and draws nothing.
        float drawSteps = (float) Math.floor(curve.length());

        for (int i = 0; i < drawSteps; i++) {
            // Calculate the Bezier (x, y) coordinate for this step.
            float t = i / drawSteps;

            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;


            float x = uuu * curve.startPoint.x;
            x += 3 * uu * t * curve.control1.x;
            x += 3 * u * tt * curve.control2.x;
            x += ttt * curve.endPoint.x;

            float y = uuu * curve.startPoint.y;
            y += 3 * uu * t * curve.control1.y;
            y += 3 * u * tt * curve.control2.y;
            y += ttt * curve.endPoint.y;


            mPaint.setStrokeWidth(startWidth + t * widthDelta);
            activeStrokeCanvas.drawPoint(x, y, mPaint);
        }
    }
}
