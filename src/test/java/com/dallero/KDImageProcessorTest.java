/*
 * Draws a light convex page on a dark OpenCV frame and runs the KDImageProcessor singleton's
 * preview contour search on it. It then checks that the quad kept as the last capture lists the
 * drawn corners in the same order, each within a few pixels.
 */
package com.dallero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class KDImageProcessorTest {
    /**
     * Every corner of a page in the upper right has y - x below zero; the capture still holds the
     * corners as top-left, top-right, bottom-right, bottom-left.
     */
    @Test
    public void pageInUpperRightGetsCornersInOrder() {
        KDImageProcessor ip = KDImageProcessor.getSingleton(RuntimeEnvironment.getApplication());
        Point[] page = {new Point(300, 40), new Point(460, 60), new Point(450, 260), new Point(310, 230)};
        // Mat takes rows first, so the frame is 480 wide and 640 tall, and every page corner lies
        // inside it.
        Mat frame = new Mat(640, 480, CvType.CV_8UC3, new Scalar(20, 20, 20));
        Imgproc.fillConvexPoly(frame, new MatOfPoint(page), new Scalar(235, 235, 235));

        assertEquals(4, ip.findContourInPreviewImage(frame).size());
        List<Point> quad = ip.getLastCapture().getQuad();
        for (int i = 0; i < 4; i++) {
            // Index i ties each found corner to the drawn one, so a rotated order fails even when
            // the same four points are found.
            assertEquals("x" + i, page[i].x, quad.get(i).x, 4);
            assertEquals("y" + i, page[i].y, quad.get(i).y, 4);
        }
    }
}
