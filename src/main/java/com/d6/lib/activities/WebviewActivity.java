package com.d6.lib.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.d6.lib.R;

/**
 * Shows the "DATA" it is given: a web page when it is a URL, otherwise the text as HTML.
 */
public class WebviewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());

        String data = getIntent().getStringExtra("DATA");
        if (URLUtil.isNetworkUrl(data)) {
            webview.loadUrl(data);
        } else {
            webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }
}
