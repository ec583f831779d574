package com.brilator.constant;

/**
 * Constants of the quiz: the folders under the app's cache directory that hold its files.
 */
public class AppConst {

    public static class FilePaths {
        public static final String AUDIO_FILE_CACHE_PATH = "QuizAudio";
        public static final String IMAGE_FILE_DIR_CACHE_PATH = "QuizImages";
        public static final String IMAGE_FILE_DIR_CACHE_VIDEO_PATH = "QuizVideos";
        public static final String IMAGE_FILE_DIR_CACHE_PROFILE_IMAGE_PATH = "QuizProfileImages";
    }
}
