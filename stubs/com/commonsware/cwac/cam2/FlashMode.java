/*
 * Stand-in for com.commonsware.cwac.cam2.FlashMode of the CWAC-Cam2 library (not served).
 */
package com.commonsware.cwac.cam2;

public enum FlashMode { OFF, ALWAYS, AUTO, REDEYE, TORCH }
