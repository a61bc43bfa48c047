/*
 * Tests DrawingPanel through real touch events and real drawing under Robolectric. setUp gives the
 * panel a 400x300 drawing laid out at 200x150, so each view point becomes twice its coordinates.
 * stroke sends a whole gesture and draws after each event, and the listener's calls are collected
 * in heard. assertColor clears the shared bitmap, redraws the panel and checks one pixel per
 * channel, so it sees only what the panel currently holds.
 */
package com.solvetor.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.solvetor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A 200x150 panel over a 400x300 drawing, so a view point maps to twice its coordinates. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPanelTest {
    /**
     * Same size as the view, so bitmap pixels are view pixels; stroke and assertColor both draw
     * into it.
     */
    private final Bitmap shown = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
    /**
     * One "x,y,id,begin" entry per listener call.
     */
    private final List<String> heard = new ArrayList<>();
    private DrawingPanel panel;

    @Before
    public void setUp() {
        panel = new DrawingPanel(RuntimeEnvironment.getApplication());
        panel.setSize(400, 300);
        // Bare ints are used as MeasureSpecs: their mode bits are zero, so each is UNSPECIFIED
        // with a size of 200 or 150; layout then fixes the real bounds.
        panel.measure(200, 150);
        panel.layout(0, 0, 200, 150);
        // Nothing is heard before this, so heard holds only the strokes of the test.
        panel.setListener((x, y, id, begin) -> heard.add(x + "," + y + "," + id + "," + begin));
    }

    @Test
    public void strokesAreKeptInDrawingCoordinatesDrawnAndHeard() {
        // The colour the first stroke is expected to get when no colour was set.
        int accent = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorAccent);
        // The 1 px move is under the tolerance (4 drawing px) and is dropped.
        stroke(10, 20, 30, 20, 31, 20, 60, 20);
        stroke(50, 100);
        // The view points double to (20,40), (60,40) and (120,40); the move to (31,20) becomes
        // (62,40), 2 drawing px from the last point, and is missing. The tap at (50,100) becomes
        // (100,200) as id 2, and it alone gives an entry with true.
        assertEquals("[20,40,1,false, 60,40,1,false, 120,40,1,false, 100,200,2,false, 100,200,2,true]",
                heard.toString());
        // One line per stroke, the single-point tap included.
        assertEquals(2, panel.lines.size());
        DrawingPanel.DrawingPanelLine line = panel.lines.get(0);
        assertEquals(accent, line.color);
        assertEquals(DrawingPanel.BRUSH_SIZE, line.width, 0);
        assertEquals("[PointF(20.0, 40.0), PointF(60.0, 40.0), PointF(120.0, 40.0)]", line.points.toString());
        // (35,20) lies on the first stroke between view x 30 and 60, (50,100) is the tap, and
        // (35,60) was never touched, so it stays transparent.
        assertColor(accent, 35, 20);
        assertColor(accent, 50, 100);
        assertColor(0, 35, 60);
    }

    @Test
    public void eraserSizePaintsWhiteDisabledDrawsNothingAndClearAndSetSizeStartAfresh() {
        panel.setLineColor(Color.BLUE);
        stroke(10, 20, 60, 20);
        panel.setLineWidth(DrawingPanel.ERASER_SIZE);
        // A vertical eraser stroke at view x 40 crosses the blue line at (40,20).
        stroke(40, 5, 40, 40);
        assertEquals(Color.WHITE, panel.lines.get(1).color);
        assertEquals(DrawingPanel.ERASER_SIZE, panel.lines.get(1).width, 0);
        // (12,20) is left of the eraser, so it stays blue.
        assertColor(Color.BLUE, 12, 20);
        assertColor(Color.WHITE, 40, 20);
        // setColor leaves the line colour, which a size other than the eraser's brings back.
        panel.setColor(Color.GREEN);
        // Back to the pencil, the colour returns to blue, not green, as asserted below.
        panel.setLineWidth(DrawingPanel.PENCIL_SIZE);
        panel.disable();
        stroke(10, 100, 60, 100);
        // A stroke sent while disabled adds no line.
        assertEquals(2, panel.lines.size());
        panel.enable();
        stroke(10, 100, 60, 100);
        assertEquals(Color.BLUE, panel.lines.get(2).color);
        assertEquals(DrawingPanel.PENCIL_SIZE, panel.lines.get(2).width, 0);
        panel.clear();
        assertTrue(panel.lines.isEmpty());
        // clear() also wipes what is drawn, not only the list.
        assertColor(0, 12, 20);
        // The drawing now matches the view size, so the scale is 1 and view (10,20) is stored as
        // (10,20).
        panel.setSize(200, 150);
        stroke(10, 20, 60, 20);
        assertEquals("PointF(10.0, 20.0)", panel.lines.get(0).points.get(0).toString());
        // The colour chosen before clear() still applies.
        assertColor(Color.BLUE, 35, 20);
    }

    /** A down at the first point, moves to the others, an up; the panel is drawn after each as the display would. */
    private void stroke(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Timestamps are i*8 ms, so successive points are 16 ms apart because i steps by 2.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(0, i * 8, action, xy[i], xy[i + 1], 0));
            panel.draw(new Canvas(shown));
        }
        int n = xy.length;
        // The up is at the last point, one step after the last move.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, n * 8, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        panel.draw(new Canvas(shown));
    }

    /** ARGB_4444 keeps 4 bits a channel; a colour of 0 means nothing drawn. */
    private void assertColor(int expected, int x, int y) {
        // Needed because stroke draws over the old content without clearing; without it, a pixel
        // cleared by clear() would still show old paint.
        shown.eraseColor(0);
        panel.draw(new Canvas(shown));
        int c = shown.getPixel(x, y);
        // Checks the four bytes from blue (shift 0) to alpha (shift 24) one at a time, each within
        // 24 of the expected byte. For example, Color.WHITE needs every byte between 231 and 255.
        for (int shift = 0; shift < 32; shift += 8) assertEquals(expected >>> shift & 0xff, c >>> shift & 0xff, 24);
    }
}
