/*
 * Keeps a single string in private preferences under one key, so each store replaces the last.
 */
package com.brilator.quiz.commons.audio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which audio file the quiz's player is to play next, for MediaPlayerService.
 */
public class StorageUtil {

    private static final String STORAGE = "com.brilator.quiz.commons.audio.STORAGE";
    private static final String KEY_AUDIO_INDEX = "audioIndex";

    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudioIndex(String path) {
        // apply writes to disk in the background, but a load right after still sees the new value.
        preferences.edit().putString(KEY_AUDIO_INDEX, path).apply();
    }

    public String loadAudioIndex() {
        // Returns null until something has been stored.
        return preferences.getString(KEY_AUDIO_INDEX, null);
    }
}
