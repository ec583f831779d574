/*
 * Keeps one process-wide MediaPlayer, created on first request. release drops it, so the next
 * getMediaPlayer builds a fresh one.
 */
package com.brilator.quiz.commons.audio;

import android.media.MediaPlayer;

/**
 * Holds the quiz's one MediaPlayer, which MediaPlayerService plays the questions with.
 */
public class MediaPlayerManager {

    private static MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;

    public static synchronized MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field matters because a released player cannot be used again.
            mediaPlayer = null;
        }
    }
}
