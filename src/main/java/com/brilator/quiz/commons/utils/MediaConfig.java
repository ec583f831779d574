/*
 * Groups static settings for picture capture, video recording and audio timing; the fields are not
 * final, so any code can change them for all readers.
 */
package com.brilator.quiz.commons.utils;

public class MediaConfig {

    public static class TakePictureConfig{

        public static int IMAGE_CAPTURE_MIN_RANGE = 15000;
        public static int IMAGE_CAPTURE_MAX_RANGE = 20000;
        public static long IMAGE_CAPTURE_COUNT = 2;
        
    }
    
    

    public static class VideoConfig{
        public static int VIDEO_RECODING_TIME = 7; //in seconds
    }
    
    
    
    public static class AudioConfig{
        public static long ADD_EXTRA_TIME = 10000;


    }
}
