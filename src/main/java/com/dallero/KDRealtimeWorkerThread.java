/*
 * Handles one preview frame: it turns the NV21 bytes into an upright BGR image, has the image
 * processor find a four-sided contour, and passes the points to the contour view. Frames that
 * arrive before the native OpenCV code has loaded are skipped.
 */
package com.dallero;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.widget.ImageView;

import com.solvetor.ui.capture.KDContourView;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * A camera realtime thread worker that ONLY performs the scan of camera frames for detecting
 * quadrilaterals that represent corners.
 */
public class KDRealtimeWorkerThread implements Runnable {
    private final Context context;
    private final byte[] data;
    private final Camera camera;
    private final KDContourView contourView;
    private final ImageView debugView;

    public KDRealtimeWorkerThread(Context context,
                                  byte[] data,
                                  Camera camera,
                                  KDContourView contourView,
                                  ImageView debugView) {
        this.context = context;
        this.data = data;
        this.camera = camera;
        this.contourView = contourView;
        this.debugView = debugView;
    }

    @Override
    public void run() {
        final KDImageProcessor ip = KDImageProcessor.getSingleton(context);
        // Native methods cannot be called until the loader sets this flag, so such frames are
        // dropped.
        if(!ip.isOpenCvLoaded()) {
            return;
        }

        // Convert from NV21 to Mat
        final int height = camera.getParameters().getPreviewSize().height;
        final int width = camera.getParameters().getPreviewSize().width;
        // NV21 holds height rows of Y followed by height/2 rows of interleaved V and U. A 640x480
        // preview becomes a single-channel 720x640 matrix.
        final Mat mNv21 = new Mat(height + height/2, width, CvType.CV_8UC1);
        mNv21.put( 0, 0, data );

        // Convert to BGR (3-channel)
        final Mat mBgr = new Mat();
        Imgproc.cvtColor(mNv21, mBgr, Imgproc.COLOR_YUV2BGR_NV21, 0);

        // Rotate and flip.
        final Mat m_rotated = mBgr.t();
        // A transpose followed by a flip around the vertical axis turns the image 90 degrees
        // clockwise, so its width and height trade places.
        Core.flip(m_rotated, m_rotated, 1);
        ArrayList<Point> points = ip.findContourInPreviewImage(m_rotated);

        Log.d(getClass().getName(), "Points: " + points);
        // The rotated image's size is passed along so the view can map the points into its own
        // coordinates.
        contourView.setCorners(points, m_rotated.width(), m_rotated.height());
    }
}
