// Straightens a captured page for com.dallero.KDImageProcessor.processCapture.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <vector>

extern "C" JNIEXPORT void JNICALL
Java_com_dallero_KDImageProcessor_processCapture(JNIEnv* env, jobject, jlong srcPtr, jlong workPtr,
                                                 jobject corners, jlong consolidatedPtr) {
    try {
        const cv::Mat& src = *reinterpret_cast<cv::Mat*>(srcPtr);
        cv::Mat& work = *reinterpret_cast<cv::Mat*>(workPtr);
        cv::Mat& consolidated = *reinterpret_cast<cv::Mat*>(consolidatedPtr);

        // corners: java.util.List of org.opencv.core.Point, ordered top-left, top-right,
        // bottom-right, bottom-left.
        jclass listClass = env->GetObjectClass(corners);
        jmethodID size = env->GetMethodID(listClass, "size", "()I");
        jmethodID get = env->GetMethodID(listClass, "get", "(I)Ljava/lang/Object;");
        if (env->CallIntMethod(corners, size) != 4) {
            env->ThrowNew(env->FindClass("java/lang/IllegalArgumentException"), "need 4 corners");
            return;
        }
        std::vector<cv::Point2f> quad(4);
        for (int i = 0; i < 4; ++i) {
            jobject point = env->CallObjectMethod(corners, get, i);
            jclass pointClass = env->GetObjectClass(point);
            quad[i].x = (float) env->GetDoubleField(point, env->GetFieldID(pointClass, "x", "D"));
            quad[i].y = (float) env->GetDoubleField(point, env->GetFieldID(pointClass, "y", "D"));
            env->DeleteLocalRef(pointClass);
            env->DeleteLocalRef(point);
        }

        // Output size: the longer of the opposite sides.
        const int width = std::max(1, cvRound(std::max(cv::norm(quad[1] - quad[0]),
                                                       cv::norm(quad[2] - quad[3]))));
        const int height = std::max(1, cvRound(std::max(cv::norm(quad[3] - quad[0]),
                                                        cv::norm(quad[2] - quad[1]))));
        std::vector<cv::Point2f> target(4);
        target[0] = cv::Point2f(0, 0);
        target[1] = cv::Point2f(width - 1.0f, 0);
        target[2] = cv::Point2f(width - 1.0f, height - 1.0f);
        target[3] = cv::Point2f(0, height - 1.0f);

        const cv::Mat transform = cv::getPerspectiveTransform(quad, target);
        cv::warpPerspective(src, work, transform, cv::Size(width, height));
        work.copyTo(consolidated);
    } catch (const std::exception& e) {
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
    }
}
