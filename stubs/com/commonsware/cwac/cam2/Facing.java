/*
 * Stand-in for com.commonsware.cwac.cam2.Facing of the CWAC-Cam2 library (not served).
 */
package com.commonsware.cwac.cam2;

public enum Facing { FRONT, BACK }
