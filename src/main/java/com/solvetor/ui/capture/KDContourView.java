/*
 * An overlay view that draws a closed four-sided outline over the camera preview. setCorners takes
 * points in source-image coordinates, rescales them in place to view coordinates and asks for a
 * redraw from any thread. onDraw joins each corner to the next and closes the shape back to the
 * first.
 */
package com.solvetor.ui.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.opencv.core.Point;

public class KDContourView extends View {
    private static final float LINE_WIDTH = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Point> corners = null;

    public KDContourView(Context context) {
        super(context);
        init();
    }

    public KDContourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCorners(List<Point> newCorners, float srcWidth, float srcHeight) {
        // newCorners must not be null. Any count other than four clears the outline.
        if (newCorners.size() != 4) {
            newCorners = null;
        }

        double imgW = getWidth();
        double imgH = getHeight();
        // The source is scaled to cover the whole view from its top-left corner. For example, a
        // 1080x1920 view with a 480x640 source gives w = 1440, which is not below 1080, so the
        // scaled size is 1440x1920.
        double w = imgH * srcWidth / srcHeight;
        if (imgW > w)
            imgH = imgW * srcHeight / srcWidth;
        else
            imgW = w;

        if (newCorners != null) {
            for (Point p : newCorners) {

                // The caller's Point objects are changed in place. With the 1440x1920 example,
                // (240, 320) becomes (720, 960).
                p.x = imgW * p.x / srcWidth;
                p.y = imgH * p.y / srcHeight;
            }
        }

        corners = newCorners;

        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (corners != null) {

            for (int i = 0; i < corners.size(); i++) {
                Point curPoint = corners.get(i);
                // After the last corner, the line wraps back to the first one to close the shape.
                Point nextPoint = corners.get((i+1) < corners.size() ? (i+1) : 0);

                canvas.drawLine((float)curPoint.x, (float)curPoint.y, (float)nextPoint.x, (float)nextPoint.y, paint);
            }
        }
    }

    private void init() {
        // The outline is drawn in red with a 10-pixel stroke.
        paint.setColor(Color.RED);
        paint.setStrokeWidth(LINE_WIDTH);
    }
}
