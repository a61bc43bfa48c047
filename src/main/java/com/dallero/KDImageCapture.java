package com.dallero;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Holds an image together with its corner points until it is processed.
 */
public class KDImageCapture {
    /**
     * Holds the image and quad by reference, exactly as given. The quad is expected in orderPoints
     * order.
     */
    private final List<Point> quad;
    private final Mat img;

    public KDImageCapture(Mat img, List<Point> quad) {
        this.img = img;
        this.quad = quad;
    }

    public Mat getImage() {
        return img;
    }

    public List<Point> getQuad() {
        return quad;
    }
}
