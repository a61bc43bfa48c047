/*
 * Stand-in for com.commonsware.cwac.cam2.CameraDescriptor of the CWAC-Cam2 library (not served).
 * One camera as an engine lists it; each engine has its own implementation.
 */
package com.commonsware.cwac.cam2;

public interface CameraDescriptor {
}
