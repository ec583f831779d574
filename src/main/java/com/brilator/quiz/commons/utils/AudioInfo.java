/*
 * Reads a media file's duration through MediaMetadataRetriever and returns it as a string of
 * milliseconds, or null when no duration is found, releasing the retriever before returning.
 */
package com.brilator.quiz.commons.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class AudioInfo {

    public static String getDuration(File file){



        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());

        }catch (Exception e )
        {
            e.printStackTrace();

        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

       return duration;
    }


}
