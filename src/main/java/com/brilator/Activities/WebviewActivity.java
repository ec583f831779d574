/*
 * Opens a web page in the app: openPage packs a title and a URL into the intent, and onCreate
 * reads them back to title the toolbar and load the page in a WebView with JavaScript on.
 */
package com.brilator.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;

/** Shows a web page inside the app, with its title in the toolbar. */
public class WebviewActivity extends AppCompatActivity {

    /**
     * Going through this method keeps the extra keys "title" and "url" in step with what onCreate
     * reads.
     */
    public static void openPage(Context context, String title, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        // Keeps links followed from the page inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
