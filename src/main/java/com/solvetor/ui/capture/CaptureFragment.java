/*
 * A camera fragment built on cwac-cam2's CameraFragment. It uses a KDCameraEngine, which is handed
 * the KDContourView overlay from the layout. newPictureInstance stores the output URI and options
 * in the fragment arguments. onCreateView inflates the layout and calls init to build the
 * controller for the back camera, then gives the controller one CameraView per camera, either
 * right away or on the ready event. takePicture takes the processor's last capture, stops the
 * camera and processes the capture on a background thread. It then writes the result as an image
 * file and reports to CaptureActivity.onProcessingComplete.
 */
package com.solvetor.ui.capture;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.cam2.CameraController;
import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraFragment;
import com.commonsware.cwac.cam2.CameraSelectionCriteria;
import com.commonsware.cwac.cam2.CameraView;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.ZoomStyle;
import com.dallero.KDCameraEngine;
import com.dallero.KDImageCapture;
import com.dallero.KDImageProcessor;
import com.solvetor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class CaptureFragment extends CameraFragment {
    CameraView camView;
    CameraController ctrl;
    View progress;

    public static CaptureFragment newPictureInstance(Uri output, boolean updateMediaStore,
                                                     int quality, ZoomStyle zoomStyle,
                                                     boolean facingExactMatch ,boolean skipOrientationNormalization) {
        CaptureFragment f = new CaptureFragment();
        // Fragment arguments are kept across re-creation. MediaStore.EXTRA_OUTPUT holds the target
        // URI that takePicture reads back later.
        Bundle args = new Bundle();

        args.putParcelable(MediaStore.EXTRA_OUTPUT, output);
        args.putBoolean("updateMediaStore", updateMediaStore);
        args.putBoolean("skipOrientationNormalization", skipOrientationNormalization);
        args.putInt("quality", quality);
        args.putBoolean("isVideo", false);
        args.putSerializable("zoomStyle", zoomStyle);
        args.putBoolean("facingExactMatch", facingExactMatch);

        f.setArguments(args);

        return(f);
    }

    protected void init() {
        // The Handler is bound to the thread that calls init, which is the UI thread inside
        // onCreateView.
        ResultReceiver results=new ResultReceiver(new Handler());

        ctrl=new CameraController(null, results,false, false);

        setController(ctrl);
        setMirrorPreview(false);

        // The camera choice here is fixed to the back camera with a non-exact facing match,
        // whatever facingExactMatch was passed in the arguments.
        Facing facing = Facing.BACK;
        boolean facingExactMatch = false;

        CameraSelectionCriteria primary=
                new CameraSelectionCriteria.Builder().facing(facing).facingExactMatch(facingExactMatch).build();

        ctrl.setEngine(new KDCameraEngine(getActivity()), primary);
        ctrl.getEngine().setDebug(true);

        configEngine(ctrl.getEngine());
    }

    protected void configEngine(CameraEngine engine) {
        // The engine's debug preview file is placed in the app's external cache directory.
        engine.setDebugSavePreviewFile(new File(getActivity().getExternalCacheDir(), "cam2-preview.jpg"));

        List<FlashMode> modes=new ArrayList<FlashMode>();

        // Flash off is the only preferred mode.
        modes.add(FlashMode.OFF);
        engine.setPreferredFlashModes(modes);
    }

    @Override
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
        // Only events for this fragment's own controller set up the views.
        if (event.isEventForController(ctrl)) {
            prepController();
        }
    }

    @Override
    public void onEventMainThread(CameraEngine.OpenedEvent opened) {
        // On success the loading spinner is hidden. On failure the error is posted to the
        // controller and the hosting screen is closed.
        if(opened.exception==null){
            progress.setVisibility(View.GONE);
        }
        else{
            ctrl.postError(3491, opened.exception);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_capture, container, false);

        camView=(CameraView)result.findViewById(R.id.CameraView);
        progress=result.findViewById(R.id.cwac_cam2_progress);
        init();

        // When the camera count is already known, the views are set up now, and otherwise the
        // ready event does it later.
        if(ctrl!=null && ctrl.getNumberOfCameras()>0){
            prepController();
        }

        ((KDCameraEngine)ctrl.getEngine()).setKdContourView((KDContourView) result.findViewById(R.id.KDContourView));

        return result;
    }

    /**
     * The first view comes from the layout, and each further camera gets a new invisible view.
     * With two cameras, for example, the list holds the layout view plus one new view, and camView
     * ends up holding the last view created.
     */
    private void prepController() {
        LinkedList<CameraView> cameraViews=new LinkedList<>();

        cameraViews.add(camView);

        for (int i=1;i<ctrl.getNumberOfCameras();i++) {
            camView=new CameraView(getActivity());
            camView.setVisibility(View.INVISIBLE);
            cameraViews.add(camView);
        }

        ctrl.setCameraViews(cameraViews);
    }

    public boolean takePicture() {
        // This is null when the processor has no capture yet, and returning false tells
        // CaptureActivity not to show its progress dialog.
        final KDImageCapture lastCapture = KDImageProcessor.getSingleton(getActivity()).getLastCapture();

        if (lastCapture == null)
            return false;

        // Errors from stopping the camera are ignored, so processing of the capture still goes
        // ahead.
        try {
            ctrl.stop();
        } catch (Exception ex) {
        }

        // The screen is kept here, as getActivity returns null once the user has left it.
        final CaptureActivity activity = (CaptureActivity) getActivity();

        // AsyncTask.execute runs the work on AsyncTask's shared serial executor, off the UI
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Mat mat = KDImageProcessor.getSingleton(activity).processCapture(lastCapture);

                // saved ends true only when processing returned a Mat and imwrite reported
                // success. destUri stays null when processing failed.
                boolean saved = (mat != null);
                Uri destUri = null;

                if (saved) {
                    destUri = getArguments().getParcelable(MediaStore.EXTRA_OUTPUT);

                    File output = new File(destUri.getPath());

                    saved = Imgcodecs.imwrite(output.getAbsolutePath(), mat);
                }

                // This call is made on the background thread, and CaptureActivity moves the work
                // to the UI thread.
                activity.onProcessingComplete(saved, destUri);
            }
        });

        // True means processing has started, and the outcome arrives later through
        // onProcessingComplete.
        return true;
    }
}
