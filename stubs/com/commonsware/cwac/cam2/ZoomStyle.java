/*
 * Stand-in for com.commonsware.cwac.cam2.ZoomStyle of the CWAC-Cam2 library (not served).
 */
package com.commonsware.cwac.cam2;

public enum ZoomStyle { NONE, PINCH, SEEKBAR }
