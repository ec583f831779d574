/*
 * Callbacks for video recording start, stop and elapsed time in seconds.
 */
package com.brilator.quiz.commons.listeners;

public interface VideoRecordingListener {

    void onVideoRecordingStart();
    void onVideoRecordingStop();
    void recordingProgress(long elapsedSeconds);
}
