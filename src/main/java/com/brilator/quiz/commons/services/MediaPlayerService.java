/*
 * Plays the audio file whose path StorageUtil currently holds, through the player shared by
 * MediaPlayerManager. A start command or a PlayNewAudio broadcast makes playAudio reset that
 * player, point it at the path and prepare it asynchronously, and onPrepared then starts it.
 * StopNewAudio halts it only when it is playing. The receivers are registered in onCreate and
 * removed in onDestroy, which also releases the shared player.
 */
package com.brilator.quiz.commons.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brilator.log.L;
import com.brilator.quiz.commons.audio.MediaPlayerManager;
import com.brilator.quiz.commons.audio.StorageUtil;

/**
 * Plays a question's cached audio file. QuizPresenterImpl starts and binds it, names the file
 * through StorageUtil, and then sends PlayNewAudio for each new file and StopNewAudio.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Broadcasts are matched on the exact action string, so senders must use these constants.
     */
    public static final String ACTION_PLAY_NEW_AUDIO = "com.unicaa.quiz.commons.services.PlayNewAudio";
    public static final String ACTION_STOP_NEW_AUDIO = "com.unicaa.quiz.commons.services.StopNewAudio";

    /**
     * Binding hands the client this service object itself, which only works for a client in the
     * same process.
     */
    private final IBinder iBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playAudio();
        }
    };

    private final BroadcastReceiver stopNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaPlayer player = MediaPlayerManager.getInstance().getMediaPlayer();
            if (player.isPlaying()) {
                player.stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        register(playNewAudio, ACTION_PLAY_NEW_AUDIO);
        register(stopNewAudio, ACTION_STOP_NEW_AUDIO);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playAudio();
        return START_NOT_STICKY;
    }

    /** Plays the file that StorageUtil names now. */
    private void playAudio() {
        String path = new StorageUtil(this).loadAudioIndex();
        MediaPlayer player = MediaPlayerManager.getInstance().getMediaPlayer();
        try {
            // reset puts the player back into the idle state, which setDataSource requires after
            // earlier playback; without it a second file would fail.
            player.reset();
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(path);
            // prepareAsync returns at once; playback begins in onPrepared, and later failures come
            // through onError rather than the catch.
            player.prepareAsync();
        } catch (Exception e) {
            L.e("MediaPlayerService: " + e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e("MediaPlayerService error " + what + "/" + extra);
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(playNewAudio);
        unregisterReceiver(stopNewAudio);
        // The receivers are removed first, so no broadcast can reach the player after it is
        // released.
        MediaPlayerManager.getInstance().release();
        super.onDestroy();
    }

    private void register(BroadcastReceiver receiver, String action) {
        // From Android 13 a context-registered receiver needs an export flag;
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }
}
