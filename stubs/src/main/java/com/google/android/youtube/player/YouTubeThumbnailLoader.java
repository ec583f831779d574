package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (the API can't be had here):
 * "loads" a video's thumbnail into its view as a plain grey placeholder named after the video.
 */
public class YouTubeThumbnailLoader {

    private YouTubeThumbnailView view;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        if (view != null) {
            view.setBackgroundColor(0xFF9E9E9E);
            view.setContentDescription(videoId);
        }
    }

    /** Lets go of the view; later calls do nothing. */
    public void release() {
        view = null;
    }
}
