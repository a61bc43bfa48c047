/*
 * Tests TouchImageView's zoom, scroll and mapping under Robolectric. The test image encodes each
 * pixel's x in red and its y in green, so a drawn pixel shows which bitmap point it came from. The
 * view is 800x800 and the image 200x200, so zoom 1 is scale 4 and zoom z is scale 4z. touch builds
 * multi-pointer MotionEvents with clocks that persist across calls, and drag and pinch turn them
 * into gestures. assertView reads the zoom and the scroll position, which is the visible centre as
 * a fraction of the image.
 */
package com.solvetor.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Zoom, pan, pinch and mapping; the stroke at zoom 2 is in EditActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
    /**
     * Tolerance for zoom and for fractions of the image.
     */
    private static final float E = .01f;
    /**
     * Places pointer index 1 in the action's index bits, so the POINTER_DOWN and POINTER_UP
     * actions below refer to the second finger.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private TouchImageView view;
    /**
     * down is the start of the current gesture, and time is the clock of the last event.
     */
    private long down, time;

    /** A 200x200 image whose pixel (x, y) has red x and green y, in an 800x800 view (fit scale 4). */
    @Before
    public void setUp() {
        int[] pixels = new int[200 * 200];
        // i % 200 is the pixel's x and i / 200 its y; both are at most 199, so each fits in one
        // channel.
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(i % 200, i / 200, 0);
        view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void setZoomIsKeptUntilLaidOutAndClampedToMaxZoomAndEdges() {
        view.setZoom(2, .4f, .6f);
        // A zoom set before layout is held back and applied once the view has a size.
        view.layout(0, 0, 800, 800);
        assertView(2, .4f, .6f);
        view.setZoom(5, .5f, .5f);
        // Zoom 5 is cut to 3.
        assertView(3, .5f, .5f);
        view.setZoom(2, 0, 1);
        // At zoom 2 half the image shows, so the centre must lie in [.25, .75], and (0, 1) becomes
        // (.25, .75).
        assertView(2, .25f, .75f);
        view.setZoom(2, .5f, .5f);
        // The visible part as fractions of the image: at zoom 2 and centred, a quarter to three
        // quarters on each axis.
        RectF r = view.getZoomedRect();
        assertEquals(.25f, r.left, E);
        assertEquals(.25f, r.top, E);
        assertEquals(.75f, r.right, E);
        assertEquals(.75f, r.bottom, E);
    }

    @Test
    public void dragAndPinchMoveAndZoomWithinEdgesAndLimitsUnlessAListenerTakesThem() {
        view.layout(0, 0, 800, 800);
        // Pinch out x2 around (200, 200): the image point there, (50, 50), stays under the fingers.
        pinch(300, 340, 680);
        // The span goes from 340 to 680, which is x2. At scale 8 the view shows 100 image px, and
        // image x 50 at view x 200 puts the left edge at 25 and the centre at 75, which is 75/200
        // = .375.
        assertView(2, .375f, .375f);
        // A drag right by 80 and up by 80 moves the image 10 image px (scale 8).
        drag(400, 400, 480, 320);
        // Dragging right by 80 and up by 80 moves the centre 10 image px left and 10 down, from 75
        // to 65 and 85.
        assertView(2, .325f, .425f);
        drag(400, 400, 3000, 3000);
        // The far drag stops at the edge, at the smallest allowed centre, .25.
        assertView(2, .25f, .25f);
        pinch(300, 340, 1360);
        // 1360/340 would be x4 and is cut to zoom 3, which is scale 12. Image point 25 stays at
        // view x 200, so the left edge is 25 - 200/12 = 8.33 and the centre is 8.33 + 33.33 =
        // 41.67, which is .208.
        assertView(3, .208f, .208f);
        view.setZoom(2, .5f, .5f);
        // A listener that returns true consumes each event before the view's own onTouchEvent, so
        // the drag and pinch below leave the view unchanged.
        view.setOnTouchListener((v, e) -> true);
        drag(400, 400, 480, 320);
        pinch(300, 340, 680);
        assertView(2, .5f, .5f);
        view.setOnTouchListener(null);
        // Zooming out from off-centre fingers would leave the image off-centre without the edge rule.
        pinch(1200, 1160, 290);
        assertView(1, .5f, .5f);
        assertEquals(new RectF(0, 0, 1, 1), view.getZoomedRect());
    }

    @Test
    public void viewCentreMapsToTheBitmapPointDrawnThere() {
        view.layout(0, 0, 800, 800);
        Bitmap shot = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        // At each zoom, view centre (400,400) is mapped to the bitmap and then compared with the
        // pixel drawn there.
        for (float zoom : new float[]{1, 2, 3}) {
            view.setZoom(zoom, .3f, .6f);
            PointF p = view.transformCoordTouchToBitmap(400, 400, false);
            view.draw(new Canvas(shot));
            int c = shot.getPixel(400, 400);
            assertEquals(p.x, Color.red(c), 1.5);
            assertEquals(p.y, Color.green(c), 1.5);
            // At zoom 1 the image is centred whatever the requested scroll, so x is 100. At zoom 2
            // and 3, centre x .3 is within the edges and gives .3 × 200 = 60.
            assertEquals(zoom == 1 ? 100 : 60, p.x, .5);
        }
    }

    private void assertView(float zoom, float x, float y) {
        assertEquals(zoom, view.getCurrentZoom(), E);
        assertEquals(x, view.getScrollPosition().x, E);
        assertEquals(y, view.getScrollPosition().y, E);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Four equal moves, so the pointer arrives in quarter steps.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers level with (200, 200) at the given spans in turn (a move past the span slop, 32, only starts it). */
    private void pinch(float... spans) {
        float s = spans[0] / 2;
        touch(MotionEvent.ACTION_DOWN, 200 - s, 200);
        // The second finger goes down level with the first, spans[0] apart, centred on x 200.
        touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 200 - s, 200, 200 + s, 200);
        for (float span : spans) {
            s = span / 2;
            // Both fingers move by the same amount in opposite directions, so the focus stays at
            // (200,200). The first move repeats the starting span and changes nothing.
            touch(MotionEvent.ACTION_MOVE, 200 - s, 200, 200 + s, 200);
        }
        // The second finger lifts first, and the first finger then ends the gesture at the last
        // span.
        touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 200 - s, 200, 200 + s, 200);
        touch(MotionEvent.ACTION_UP, 200 - s, 200);
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids match the pointer indices 0 and 1, which POINTER_1 relies on.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        time += 20;
        // Every event is 20 ms after the last, and down is reset only by ACTION_DOWN, so each
        // event of a gesture shares its start time.
        if (action == MotionEvent.ACTION_DOWN) down = time;
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, the touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
