package com.brilator.Activities.asia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Adapters.DocumentListAdapter;
import com.brilator.Models.FileInfo;
import com.brilator.R;
import com.brilator.Utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Your documents (drawer page 9, when none is left to upload): the documents of the DocumentList
 * answer handed in "response", as a checklist in which each uploaded one (status false) is ticked.
 */
public class YourDocumentActivity extends AppCompatActivity {

    private final ArrayList<FileInfo> documents = new ArrayList<>();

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
            JSONArray docs = new JSONObject(getIntent().getStringExtra("response")).getJSONObject("Payload").getJSONArray("uploded_documents");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                documents.add(new FileInfo(AppUtils.parseJsonValue(doc, "document_name"), !doc.optBoolean("status")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DocumentListAdapter adapter = new DocumentListAdapter(this, documents, documents.size());
        adapter.setListener((position, isSelected) -> {
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.documentList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
