/*
 * IntentService that downloads one URL per request into an audio cache folder under the app's
 * cache directory, naming the file after the URL. It reports the outcome to the caller's Handler
 * through a Messenger, with arg1 5 on success and 6 on any exception. startDownloadService packs
 * the Handler and URL into the intent that onHandleIntent unpacks. The static intent it keeps is
 * what stopService stops, so stopService needs an earlier start.
 */
package com.brilator.quiz.commons.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.brilator.constant.AppConst;
import com.brilator.quiz.commons.utils.AppFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * Action and extra keys shared by startDownloadService and onHandleIntent; an intent with any
     * other action is ignored.
     */
    private static final String ACTION_DOWNLOAD_FILE = "com.unica.quiz.commons.services.action.DOWNLOADFILE";
    private static final String EXTRA_URL = "com.unica.quiz.commons.services.extra.FILEURL";
    private static final String EXTRA_MESSANGER = "com.unica.quiz.commons.services.extra.MESSANGER";
    /**
     * Holds only the most recent start request.
     */
    private static Intent downloadService;
    /**
     * Set from each handled intent before downloadFile runs, then used by sendMessage;
     * IntentService handles requests one at a time, so two downloads never use it at once.
     */
    private Messenger messageHandler;

    public DownloadService() {
        super("DownloadService");
    }

    public static void startDownloadService(Context ctx, Handler responseHandler, String url) {

        downloadService = new Intent(ctx, DownloadService.class);
        downloadService.setAction(ACTION_DOWNLOAD_FILE);
        // Wrapping the Handler in a Messenger lets it travel to the service as a Parcelable extra.
        downloadService.putExtra(EXTRA_MESSANGER, new Messenger(responseHandler));
        downloadService.putExtra(EXTRA_URL, url);
        ctx.startService(downloadService);
    }

    public static void stopService(Context ctx) {
        ctx.stopService(downloadService);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_FILE.equals(action)) {

                messageHandler = (Messenger) intent.getExtras().get(EXTRA_MESSANGER);
                final String url = intent.getStringExtra(EXTRA_URL);
                downloadFile(url);
            }
        }
    }

    private void downloadFile(String path) {
        try {
            Log.e("LOG_TAG", "PATH: " + path);
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Output stays off: with it on, the platform's connection sends a GET as a POST.
            connection.setDoOutput(false);
            connection.connect();
            String filePath = this.getBaseContext().getCacheDir().toString() + "/" + AppConst.FilePaths.AUDIO_FILE_CACHE_PATH;
            Log.e("LOG_TAG", "PATH: " + filePath);
            File fileDirectory = new File(filePath);
            if (!fileDirectory.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileOutputStream below throws and the caller gets 6.
                fileDirectory.mkdirs();
            }
            File outputFile = new File(fileDirectory, AppFileUtils.getFileNameFromUrl(path));
            // An existing file with the same name is overwritten.
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();
            // Bytes are copied in chunks of up to 10000, and only len1 bytes of each read are
            // written, since the last read usually fills just part of the buffer.
            byte[] buffer = new byte[10000];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
            // Success is reported only after both streams are closed.
            sendMessage(5);
            Log.e("Log", "A new file is downloaded successfully");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a malformed URL to a write error, is reported as 6.
            sendMessage(6);
        }
    }

    public void sendMessage(int msg_code) {


        // arg1 is set the same way for 5 and 6; any other code leaves it at 0.
        Message msg = Message.obtain();
        switch (msg_code) {
            case 5:
                msg.arg1 = msg_code;
                break;
            case 6:
                msg.arg1 = msg_code;
                break;

        }
        try {

            messageHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
