/*
 * Sends a multipart request on a background thread and returns the server's reply to a listener.
 * doInBackground takes the URL as its first argument and calls executeUpload. That method fills
 * the body from the stored parameters through getFields, sends it, and joins the reply lines into
 * one string. onPostExecute then hands the string to the listener on the main thread. Any
 * exception is caught and leaves an empty string, which isAccepted reads as not accepted.
 * setDataDownloadListener has to be called before execute, because onPostExecute calls the
 * listener unconditionally.
 */
package com.brilator.quiz.commons.server;

import android.os.AsyncTask;

import com.brilator.async.MultipartUtility;
import com.brilator.log.L;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUploadConnector extends AsyncTask<String, String, String> {

    /**
     * Written to the request body in list order.
     */
    ArrayList<MultipartRequestParam> multipartParameters;
    private onAsyncTaskComplete mListener;

    public ImageUploadConnector(ArrayList<MultipartRequestParam> multipartParameters) {

        this.multipartParameters = multipartParameters;
    }

    @Override
    protected String doInBackground(String... params) {
        String responseText = "";
        try {
            responseText = executeUpload(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseText;
    }

    @Override
    protected void onPostExecute(String responseText) {
        super.onPostExecute(responseText);

        mListener.OnResponse(responseText);
    }

    public String executeUpload(String url) {

        String responseText = "";
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            multipart = getFields(multipart);

            // finish completes the request and returns the reply as lines, which are joined with
            // no separator.
            List<String> response = multipart.finish();
            for (String body : response) {
                responseText += body;
            }

            L.e("Image Response : " + responseText);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseText;

    }

    public MultipartUtility getFields(MultipartUtility multipart) {

        try {

            for (MultipartRequestParam parameter : multipartParameters) {
                // A file parameter's value is a local path, and the file is read from it as a file
                // part; any other parameter becomes a form field with its value as text.
                if (parameter.isFile()) {

                    File file = new File(parameter.getValue());
                    multipart.addFilePart(parameter.getKey(), file);

                } else {
                    multipart.addFormField(parameter.getKey(), parameter.getValue());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return multipart;
    }

    /**
     * True when the server took the upload: its answer's Code is 200. An empty or unreadable
     * answer (the request failed) is false.
     */
    public static boolean isAccepted(String responseText) {
        try {
            // A missing Code key or non-JSON text throws and so yields false.
            return "200".equals(new JSONObject(responseText).getString("Code"));
        } catch (Exception e) {
            return false;
        }
    }

    public void setDataDownloadListener(onAsyncTaskComplete listener) {

        this.mListener = listener;
    }

    /**
     * Receives the reply text, which is empty when the upload threw.
     */
    public interface onAsyncTaskComplete {
        void OnResponse(String data);
    }
}
