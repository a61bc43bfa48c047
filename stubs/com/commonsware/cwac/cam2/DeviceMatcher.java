/*
 * Stand-in for com.commonsware.cwac.cam2.DeviceMatcher of the CWAC-Cam2 library (not served).
 */
package com.commonsware.cwac.cam2;

public class DeviceMatcher {
    /**
     * False: this stand-in has no working camera2 engine (CameraTwoEngine is a placeholder), so
     * the default choice falls to the classic engine.
     */
    public static boolean supportsCameraTwo() {
        return false;
    }
}
