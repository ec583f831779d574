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
 * Documents to upload (drawer page 9, while one is still missing): the documents of the
 * DocumentList answer handed in "response", each with a tick when uploaded (status false) or an
 * upload arrow (status true). An uploaded one opens in the web view.
 */
public class UploadDocumentActivity extends AppCompatActivity {

    private final ArrayList<UploadDocumentData> documents = new ArrayList<>();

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
            JSONArray docs = new JSONObject(getIntent().getStringExtra("response")).getJSONObject("Payload").getJSONArray("uploded_documents");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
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
                if (position < 0) {
                    return;
                }
                UploadDocumentData doc = documents.get(position);
                if (doc.isUploaded() && !"".equals(doc.getUrl())) {
                    WebviewActivity.openPage(UploadDocumentActivity.this, doc.getDocumentName(), doc.getUrl());
                } else if (!doc.isUploaded()) {
                    AppUtils.toast(UploadDocumentActivity.this, getString(R.string.document_not_uploaded, doc.getDocumentName()));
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
}
