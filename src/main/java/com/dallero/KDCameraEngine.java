/*
 * Extends the classic camera engine so that each preview frame is sent to a single background
 * worker for contour detection. open registers on the event bus and creates the executor. When the
 * bus delivers OpenedEvent, the engine finds the camera and attaches itself as the preview
 * callback. close first detaches the callback, then stops the executor and unregisters.
 */
package com.dallero;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.ImageView;

import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraSession;
import com.commonsware.cwac.cam2.OneShotClassicCameraEngine;
import com.solvetor.ui.capture.KDContourView;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A camera engine that hooks into the preview frames of the classic engine and runs realtime
 * contour detection on them.
 */
public class KDCameraEngine extends OneShotClassicCameraEngine {
    private static final int RT_QUEUE_SIZE = 1;
    private static final int NUM_RT_THREADS = 1;

    private final Context context;
    private ThreadPoolExecutor tpe;
    private CameraSession camSession = null;
    private KDContourView contourView = null;
    private ImageView debugView = null;

    public KDCameraEngine(Context context) {
        super(context);
        this.context = context;
    }

    public void setKdContourView(KDContourView contourView) {
        this.contourView = contourView;
    }

    public void setDebugView(ImageView debugView) {
        this.debugView = debugView;
    }

    @Override
    public void open(final CameraSession session, final SurfaceTexture surface) {
        this.camSession = session;
        // Registered before super.open so that the OpenedEvent that follows reaches
        // onEventMainThread.
        getBus().register(this);
        super.open(session, surface);

        // Create a thread for processing.  As new frames come in, anything already in the queue
        // is discarded.
        final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(RT_QUEUE_SIZE);
        // One thread and a queue of one. Under DiscardPolicy, a frame that arrives while the
        // worker is busy and the queue is full is dropped without notice.
        tpe = new ThreadPoolExecutor(NUM_RT_THREADS, NUM_RT_THREADS,
                0L, TimeUnit.SECONDS,
                queue,
                new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public void close(CameraSession session) {
        final Camera camera = getCameraFromSession(session);
        // Stopping the preview callback first means no more frames are sent to the executor while
        // it shuts down.
        if(camera != null) {
            camera.setPreviewCallback(null);
        }

        tpe.shutdownNow();
        try {
            // Waits up to 5 seconds for a running worker to finish before the camera is closed.
            tpe.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Don't care.
        }

        getBus().unregister(this);
        super.close(session);
    }

    public void onEventMainThread(CameraEngine.OpenedEvent event) {
        final Camera camera = getCameraFromSession(camSession);

        if(camera != null) {
            // The callback can only be attached once the camera exists, which is why this waits
            // for the opened event.
            camera.setPreviewCallback(this);
        } else {
            Log.e(getClass().getName(), "null camera");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each frame's buffer goes to its own worker together with the views it draws on.
        tpe.execute(new KDRealtimeWorkerThread(context, data, camera, contourView, debugView));
    }

    private Camera getCameraFromSession(CameraSession camSession) {
        Camera result = null;

        try {
            // Reads the descriptor's private field named camera by reflection. A missing field, a
            // value that is not a Camera, or any other exception gives null.
            final Field cameraField = camSession.getDescriptor().getClass().getDeclaredField("camera");
            cameraField.setAccessible(true);
            final Object cameraObj = cameraField.get(camSession.getDescriptor());

            if(cameraObj != null && cameraObj instanceof Camera) {
                result = (Camera) cameraObj;
            }
        } catch (Exception e) {
            // Don't care.
        }

        return result;
    }
}
