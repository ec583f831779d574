package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API can't be had
 * here): why a player or thumbnail view could not be initialized.
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
