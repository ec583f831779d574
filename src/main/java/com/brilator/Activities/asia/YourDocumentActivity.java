/*
 * Turns the JSON string passed in the "response" extra into a list of UploadDocumentData and shows
 * it in a RecyclerView. onCreate fills the documents field before it creates the adapter. The
 * adapter and the click listener both read that same list, so a row position indexes straight into
 * it. Parsing stops at the first error, and the rows read before that error stay in the list.
 */
package com.brilator.Activities.asia;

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
import com.brilator.Utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Your documents (drawer page 9, when none is left to upload): the documents of the DocumentList
 * answer handed in "response", each marked uploaded; a tap opens one in the web view.
 */
public class YourDocumentActivity extends AppCompatActivity {

    private final ArrayList<UploadDocumentData> documents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_document);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.your_documents_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        try {
            // Any failure in this chain is caught below and leaves only the rows parsed so far.
            // That includes a missing extra, malformed JSON, or a missing "Payload" or
            // "uploded_documents" key.
            JSONArray docs = new JSONObject(getIntent().getStringExtra("response")).getJSONObject("Payload").getJSONArray("uploded_documents");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                // The second argument is the inverse of "status". optBoolean yields false when the
                // key is missing or can't be read as a boolean, so such a document is passed true.
                documents.add(new UploadDocumentData(AppUtils.parseJsonValue(doc, "document_name"),
                        !doc.optBoolean("status"), AppUtils.parseJsonValue(doc, "file_url")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UploadDocumentAdapter adapter = new UploadDocumentAdapter(this, documents);
        adapter.setOnItemClickListener(new UploadDocumentAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A negative position is ignored, and so is an entry whose URL equals the empty
                // string. Otherwise the document's name becomes the page title.
                if (position >= 0 && !"".equals(documents.get(position).getUrl())) {
                    WebviewActivity.openPage(YourDocumentActivity.this, documents.get(position).getDocumentName(), documents.get(position).getUrl());
                }
            }

            // Long presses do nothing on this screen.
            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.documentList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
