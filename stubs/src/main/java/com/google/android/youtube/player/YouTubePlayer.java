package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the API can't be had here): the
 * player a {@link YouTubePlayerSupportFragment} hands to its listener, with the members the app
 * calls.
 */
public interface YouTubePlayer {

    /** Where a player comes from. */
    interface Provider {
    }

    /** Told whether a player could be made. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** The look of the player's controls. */
    enum PlayerStyle {
        DEFAULT
    }

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);
}
