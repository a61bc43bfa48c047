/*
 * Returns one cached camera engine per kind. The classic engine is used when CLASSIC is requested,
 * or when CAMERA2 is not requested and the device is below Lollipop or lacks Camera2 support.
 * Otherwise the Camera2 engine is used.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.os.Build;

public abstract class OneShotCameraEngine extends CameraEngine {
  private static volatile CameraEngine singletonClassic = null;
  private static volatile CameraEngine singletonTwo = null;

    public static synchronized CameraEngine buildInstance(Context context, CameraEngine.ID engineToUse) {
        CameraEngine result;

        if (engineToUse == CameraEngine.ID.CLASSIC || (engineToUse != CameraEngine.ID.CAMERA2 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !DeviceMatcher.supportsCameraTwo()))) {
            // Each engine is built on first need with that caller's context and reused after that.
            // The method is synchronized, so two first calls at once build just one engine.
            if (singletonClassic == null) {
                singletonClassic = new OneShotClassicCameraEngine(context);
            }

            result = singletonClassic;
        } else {
            if (singletonTwo == null) {
                singletonTwo = new CameraTwoEngine(context);
            }

            result = singletonTwo;
        }

        return (result);
    }

}
