/*
 * Callbacks for camera events: capture with the saved image path, open, close and an illegal
 * state.
 */
package com.brilator.quiz.commons.listeners;

public interface CameraCaptureResponses {

    void onImageCapture(String imagePath);

    void onCameraOpen();

    void onCameraClose();

    void onCameraIllegalStateException();

}
