/*
 * Shows the page from the "url" extra in a WebView with JavaScript on, titled with the app name;
 * the up arrow finishes the activity.
 */
package com.brilator.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;

/**
 * Opens the page a notification points to (extra "url") inside the app.
 */
public class UrlRedirectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_redirection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links followed from the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing extra loads an empty URL rather than passing null.
        webView.loadUrl(url == null ? "" : url);
    }
}
