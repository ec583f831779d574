/*
 * Lists the documents from the DocumentList reply passed in the "response" extra, lets the student
 * open an uploaded one or pick a file for a missing one. A tap on a missing document stores its
 * row in picking and starts the picker; onActivityResult hands the chosen Uri and that row to
 * UploadDocument, which copies the file into the cache directory in doInBackground, posts it
 * multipart, and on Code 200 replaces the row with an uploaded entry carrying the returned
 * file_url. documents is shared by the adapter, the click listener and the task, and is changed
 * only by index.
 */
package com.brilator.Activities.asia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Adapters.asia.UploadDocumentAdapter;
import com.brilator.Models.UploadDocumentData;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.MultipartUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Documents to upload (drawer page 9, while one is still missing): the documents of the
 * DocumentList answer handed in "response", each with a tick when uploaded (status false) or an
 * upload arrow (status true). An uploaded one opens in the web view; the arrow lets the student
 * choose a file in the system's picker and sends it to UploadDocument, after which the document
 * is ticked and opens.
 */
public class UploadDocumentActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int PICK_DOCUMENT = 61;
    private final ArrayList<UploadDocumentData> documents = new ArrayList<>();
    private UploadDocumentAdapter adapter;
    /** The document whose file the picker is choosing. */
    private int picking = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.upload_documents_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        try {
            // The server's status reads the other way round: true means still to upload, so the
            // uploaded flag is its negation, and a missing status counts as false and so as
            // uploaded.
            JSONArray docs = new JSONObject(getIntent().getStringExtra("response")).getJSONObject("Payload").getJSONArray("uploded_documents");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                documents.add(new UploadDocumentData(AppUtils.parseJsonValue(doc, "document_name"),
                        !doc.optBoolean("status"), AppUtils.parseJsonValue(doc, "file_url")));
            }
        } catch (Exception e) {
            // A missing extra or a reply without Payload or uploded_documents leaves the list
            // empty, or cut short at the first bad entry.
            e.printStackTrace();
        }
        adapter = new UploadDocumentAdapter(this, documents);
        adapter.setOnItemClickListener(new UploadDocumentAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (position < 0) {
                    return;
                }
                UploadDocumentData doc = documents.get(position);
                // An uploaded document opens only when it has a URL; one marked uploaded with an
                // empty URL does nothing on tap.
                if (doc.isUploaded() && !"".equals(doc.getUrl())) {
                    WebviewActivity.openPage(UploadDocumentActivity.this, doc.getDocumentName(), doc.getUrl());
                } else if (!doc.isUploaded()) {
                    // The row is kept in a field because the picker's answer arrives later, in
                    // onActivityResult.
                    picking = position;
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any MIME type may be chosen, but CATEGORY_OPENABLE limits the picker to
                    // content that can be opened as a stream, which the copy in doInBackground
                    // needs.
                    pick.setType("*/*");
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(pick, PICK_DOCUMENT);
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.documentList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a result without a Uri or no recorded row starts no upload.
        if (requestCode == PICK_DOCUMENT && resultCode == RESULT_OK && data != null && data.getData() != null && picking >= 0) {
            new UploadDocument(picking, data.getData()).execute();
        }
    }

    /** Copies the chosen file out of its provider and sends it multipart with the document's name. */
    class UploadDocument extends AsyncTask<String, String, String> {
        /**
         * Row and Uri are fixed when the task is built, so a later pick cannot change which
         * document this task updates.
         */
        private final int position;
        private final Uri uri;
        private final ProgressDialog pd = new ProgressDialog(UploadDocumentActivity.this);

        UploadDocument(int position, Uri uri) {
            this.position = position;
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Uploading...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String outputres = "";
            try {
                // The cache file is named after the Uri's last path segment with any directories
                // dropped, so a segment "primary:Download/cv.pdf" gives "cv.pdf"; with no segment
                // the name is "document".
                String name = uri.getLastPathSegment() == null ? "document" : new File(uri.getLastPathSegment()).getName();
                File file = new File(getCacheDir(), name);
                // Both streams close even when the copy fails, and any exception here skips the
                // upload and returns an empty string.
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // The three form fields go out before the file part named "document"; finish()
                // completes the request and its returned lines are joined without separators.
                MultipartUtility multipart = new MultipartUtility(AppUtils.UploadDocument, "UTF-8");
                multipart.addFormField("user_id", AppPreferences.getID(getApplicationContext()));
                multipart.addFormField(AppUtils.Key.KEY_AGENT_ID, AppPreferences.getAgentID(getApplicationContext()));
                multipart.addFormField("document_name", documents.get(position).getDocumentName());
                multipart.addFilePart("document", file);
                for (String line : multipart.finish()) {
                    outputres = outputres + line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return outputres;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before parsing so it also closes when the reply is unusable.
            pd.dismiss();
            try {
                // An empty result from a failed copy or upload cannot be parsed and lands in the
                // catch, which shows the retry toast.
                JSONObject jsonObject = new JSONObject(s);
                AppUtils.toast(UploadDocumentActivity.this, jsonObject.getString("Message"));
                if (jsonObject.getInt("Code") == 200) {
                    // The row is rebuilt as uploaded with the server's file_url and only that row
                    // is redrawn, so its tick appears and a tap now opens it.
                    documents.set(position, new UploadDocumentData(documents.get(position).getDocumentName(), true,
                            AppUtils.parseJsonValue(jsonObject.getJSONObject("Payload"), "file_url")));
                    adapter.notifyItemChanged(position);
                }
            } catch (Exception e) {
                AppUtils.toast(UploadDocumentActivity.this, "Upload failed, please try again");
                e.printStackTrace();
            }
        }
    }
}
