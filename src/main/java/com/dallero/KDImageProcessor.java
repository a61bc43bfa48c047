package com.dallero;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Performs work on images either in realtime off of the camera thread or processes captured
 * images.
 *
 * This class makes use of the OpenCV library.
 */
public class KDImageProcessor {
    private static final String TAG = "KDImageProcessor";

    // Singleton.
    private static KDImageProcessor SINGLETON = null;

    /**
     * Posts work to the main thread, for example to update views.
     */
    private final Handler mainHandler;
    private final BaseLoaderCallback loaderCallback;

    private volatile boolean isOpenCvLoaded = false;
    private ImageView debugImageView = null;
    private KDImageCapture lastCapture = null;

    private native void findContour(long ptrSrc, long ptrPreprocessed, long ptrContour);

    private native void processCapture(long srcPtr, long workPtr, List<Point> corners, long consolidated);

    private KDImageProcessor(Context context) {
        super();

        mainHandler = new Handler(context.getMainLooper());
        // The native methods below need these two libraries, which are loaded only once OpenCV
        // reports success. Any other status goes to the default handling.
        loaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                switch(status) {
                    case LoaderCallbackInterface.SUCCESS: {
                        Log.i(TAG, "OpenCV loaded successfully :)");
                        System.loadLibrary("kd-realtime-processing");
                        System.loadLibrary("kd-captured-image-processing");
                        // Set only once the native methods can run, as other threads check it.
                        isOpenCvLoaded = true;
                        break;
                    }
                    default: {
                        super.onManagerConnected(status);
                    }
                }
            }
        };

        // Load OpenCV if we have it.
        if(!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization...");
            // On this path isOpenCvLoaded stays false until the callback fires. Callers check the
            // flag and skip work until then.
            OpenCVLoader.initAsync("3.2.0", context, loaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            // With a bundled OpenCV, the callback runs synchronously inside this constructor.
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Draws an image on the UI.
     *
     * @param m_bgrIn BGR format image
     */
    private void drawDebugImage(Mat m_bgrIn) {
        if(debugImageView == null) {
            return;
        }

        // Do nothing if capturing failed.
        if(m_bgrIn.width() == 0 || m_bgrIn.height() == 0) {
            return;
        }

        // Must execute on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Debugging - show the image on the ImageView
                Imgproc.cvtColor(m_bgrIn, m_bgrIn, Imgproc.COLOR_BGR2RGB);
                Bitmap bitmap = Bitmap.createBitmap(
                        m_bgrIn.cols(),
                        m_bgrIn.rows(),
                        Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(m_bgrIn, bitmap);
                debugImageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Returns a list of points of a 4-sided polygon representing the contour corners ordered at
     * the following positions:
     *
     * 0                    1
     *
     *
     *
     * 3                    2
     *
     * @param points The points in the order given by OpenCV
     * @return Points sorted to the order above.
     */
    private List<Point> orderPoints(ArrayList<Point> points) {
        // Expects exactly four points. More would overflow the four-slot array, and fewer would
        // leave null slots. Corners are picked by extremes: smallest x+y is top-left, largest x+y
        // is bottom-right, smallest y-x is top-right, largest y-x is bottom-left. Example:
        // (0,0),(10,0),(10,5),(0,5) gives 0=(0,0), 1=(10,0), 2=(10,5), 3=(0,5).
        final Point[] result = new Point[4];

        // Do we ever get more than four points?
        for(int index = 0; index < points.size(); ++index) {
            result[index] = new Point();
        }

        // find the extreme points by the sum and the difference of their coordinates.
        double minSum = Double.POSITIVE_INFINITY;
        double maxSum = 0.0;
        double maxDiff = Double.NEGATIVE_INFINITY;
        double minDiff = Double.POSITIVE_INFINITY;

        for(int index = 0; index < points.size(); ++index) {
            final Point p = points.get(index);
            final double sum = p.x + p.y;
            final double diff = p.y - p.x;

            if(sum < minSum) {
                result[0].x = p.x;
                result[0].y = p.y;
                minSum = sum;
            }
            if(sum > maxSum) {
                result[2].x = p.x;
                result[2].y = p.y;
                maxSum = sum;
            }
            if(diff > maxDiff) {
                result[3].x = p.x;
                result[3].y = p.y;
                maxDiff = diff;
            }
            if(diff < minDiff) {
                result[1].x = p.x;
                result[1].y = p.y;
                minDiff = diff;
            }
        }

        return Arrays.asList(result);
    }

    public boolean isOpenCvLoaded() {
        return isOpenCvLoaded;
    }

    public void setDebugImageView(ImageView debugImageView) {
        this.debugImageView = debugImageView;
    }

    /**
     * Runs the image through processing to find the outer contours of a slide.
     *
     * @param frame The camera frame in BGR format
     * @return A list of points representing rectangle contours.  If none found (or no result),
     *         the list is empty.
     */
    public ArrayList<Point> findContourInPreviewImage(Mat frame) {
        // The native code fills contour with one point per row. preprocessed matches the frame's
        // size and type.
        final Mat contour = new Mat();
        final Mat preprocessed = new Mat(frame.size(), frame.type());
        findContour(frame.getNativeObjAddr(),
                preprocessed.getNativeObjAddr(),
                contour.getNativeObjAddr());

        final ArrayList<Point> result = new ArrayList<>();

        // Each row of the contour matrix holds one point.
        if(contour.rows() > 0) {
            Converters.Mat_to_vector_Point(contour, result);
            // The caller gets the points in native order. Only the stored capture holds the
            // reordered quad, and it keeps a reference to the frame.
            lastCapture = new KDImageCapture(frame, orderPoints(result));
        } else {
            // A frame with no contour clears the previous capture.
            lastCapture = null;
        }

        return result;
    }

    /**
     * Returns the most recently processed capture that contour detection found + defined a capture
     * with.
     */
    public KDImageCapture getLastCapture() {
        return lastCapture;
    }

    /**
     * Runs the native processing on a captured image and its corner points.
     *
     * @param capture the captured image with its corners
     * @return the processed image
     */
    public Mat processCapture(KDImageCapture capture) {
        final Mat consolidated = new Mat(capture.getImage().size(), capture.getImage().type());
        // work is scratch space for the native step, which writes its result into consolidated.
        final Mat work = new Mat(capture.getImage().size(), capture.getImage().type());

        processCapture(
                capture.getImage().getNativeObjAddr(),
                work.getNativeObjAddr(),
                new ArrayList<Point>(capture.getQuad()),
                consolidated.getNativeObjAddr());

        return consolidated;
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static synchronized KDImageProcessor getSingleton(Context context) {
        if(SINGLETON == null) {
            SINGLETON = new KDImageProcessor(context);
        }

        return SINGLETON;
    }
}
