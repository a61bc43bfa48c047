// Live page detection for com.dallero.KDImageProcessor.findContour.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <vector>

extern "C" JNIEXPORT void JNICALL
Java_com_dallero_KDImageProcessor_findContour(JNIEnv* env, jobject, jlong ptrSrc,
                                              jlong ptrPreprocessed, jlong ptrContour) {
    try {
        const cv::Mat& src = *reinterpret_cast<cv::Mat*>(ptrSrc);
        cv::Mat& edges = *reinterpret_cast<cv::Mat*>(ptrPreprocessed);
        cv::Mat& contour = *reinterpret_cast<cv::Mat*>(ptrContour);

        // Edge image: grayscale, blur, Canny, then dilate to close small gaps in the outline.
        cv::Mat gray;
        if (src.channels() == 4) {
            cv::cvtColor(src, gray, cv::COLOR_BGRA2GRAY);
        } else if (src.channels() == 3) {
            cv::cvtColor(src, gray, cv::COLOR_BGR2GRAY);
        } else {
            gray = src;
        }
        cv::GaussianBlur(gray, gray, cv::Size(5, 5), 0);
        cv::Canny(gray, edges, 50, 150);
        cv::dilate(edges, edges, cv::Mat());

        std::vector<std::vector<cv::Point> > contours;
        cv::findContours(edges, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);

        // The page is the largest convex four-corner outline covering at least 1% of the frame.
        double bestArea = src.total() / 100.0;
        std::vector<cv::Point> best, approx;
        for (size_t i = 0; i < contours.size(); ++i) {
            cv::approxPolyDP(contours[i], approx, 0.02 * cv::arcLength(contours[i], true), true);
            if (approx.size() != 4 || !cv::isContourConvex(approx)) {
                continue;
            }
            const double area = cv::contourArea(approx);
            if (area > bestArea) {
                bestArea = area;
                best = approx;
            }
        }

        // One point a row (4 x 1, CV_32SC2); left empty when no page was found.
        if (best.empty()) {
            contour.release();
        } else {
            cv::Mat(best, true).copyTo(contour);
        }
    } catch (const std::exception& e) {
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
    }
}
