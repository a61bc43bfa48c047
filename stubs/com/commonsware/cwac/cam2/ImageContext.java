/*
 * Stand-in for com.commonsware.cwac.cam2.ImageContext of the CWAC-Cam2 library (not served).
 * The app names it only as a parameter type (CaptureActivity.completeRequest), so it has no members.
 */
package com.commonsware.cwac.cam2;

public class ImageContext {
}
