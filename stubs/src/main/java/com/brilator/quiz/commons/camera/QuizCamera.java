package com.brilator.quiz.commons.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.brilator.quiz.commons.listeners.CameraCaptureResponses;
import com.brilator.quiz.commons.listeners.VideoRecordingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's front camera, which can't be had here: a snapshot is a plain grey
 * JPEG and the short video a small clip file, written into the folder the quiz gives and reported
 * through the quiz's camera listeners as camera code would.
 */
public class QuizCamera {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Takes one snapshot into folder. */
    public void takePicture(File folder, CameraCaptureResponses listener) {
        listener.onCameraOpen();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            listener.onCameraIllegalStateException();
            return;
        }
        listener.onImageCapture(file.getPath());
        listener.onCameraClose();
    }

    /** Records a clip of this many seconds into folder, reporting each second. */
    public void recordVideo(File folder, int seconds, VideoRecordingListener listener) {
        listener.onVideoRecordingStart();
        for (int second = 1; second <= seconds; second++) {
            long elapsed = second;
            handler.postDelayed(() -> listener.recordingProgress(elapsed), elapsed * 1000);
        }
        handler.postDelayed(() -> {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "VID_" + System.currentTimeMillis() + ".mp4"))) {
                out.write(new byte[1024 * seconds]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            listener.onVideoRecordingStop();
        }, seconds * 1000L);
    }

    /** Drops a recording still under way. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
