/*
 * Runs one HTTP request per execute on AsyncTask's background thread. The setters pick GET or POST
 * and the body's content type. doInBackground builds the URL from urls[0] through
 * AppUtils.toServer, sends the request and reads the whole reply as UTF-8 text. onPostExecute then
 * passes that text to the listener. The setters must be called before execute, since
 * doInBackground reads their fields.
 */
package com.brilator.async;

import android.os.AsyncTask;

import com.brilator.Utils.AppUtils;
import com.brilator.log.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the server and hands the answer to the listener on the main thread:
 * a POST with the form-encoded body given to the constructor, or a GET with that body as its
 * query string, or a POST of a JSON body. The answer is null when the request fails.
 */
public class ServerConnector extends AsyncTask<String, Void, String> {

    public interface onAsyncTaskComplete {
        void OnResponse(String response);
    }

    /** The older form of {@link onAsyncTaskComplete}. */
    public interface DataDownloadListner extends onAsyncTaskComplete {
        void onsuccess(String response);

        /**
         * Lets older listeners implement only onsuccess; both names receive the same response.
         */
        @Override
        default void OnResponse(String response) {
            onsuccess(response);
        }
    }

    private final String body;
    private boolean isGet;
    private boolean jsonBody;
    private onAsyncTaskComplete listener;

    public ServerConnector(String body) {
        // A null body becomes "" so the isEmpty and getBytes calls below need no null check.
        this.body = body == null ? "" : body;
    }

    public void setDataDowmloadListner(onAsyncTaskComplete listener) {
        this.listener = listener;
    }

    public void setIsget(boolean isGet) {
        this.isGet = isGet;
    }

    public void setHeaderTypeAppJson(boolean jsonBody) {
        this.jsonBody = jsonBody;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            String url = AppUtils.toServer(urls[0]);
            // The body is appended as given, so it must already be URL-encoded. For example,
            // "list.php" with "page=2" becomes "list.php?page=2", and "list.php?a=1" becomes
            // "list.php?a=1&page=2".
            if (isGet && !body.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + body;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (isGet) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // jsonBody matters only for POST; a GET sends no body and no content type.
                connection.setRequestProperty("Content-Type", jsonBody
                        ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read, so the listener gets the server's
            // error text rather than null. Null comes only from an exception or a missing error
            // stream.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a timeout, is logged and turned into a null answer.
            L.e("ServerConnector: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Without a listener the answer is dropped.
        if (listener != null) {
            listener.OnResponse(response);
        }
    }
}
