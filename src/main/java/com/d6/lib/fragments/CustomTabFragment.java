/*
 * Shows a web page in a WebView created in code, loading the URL passed as the fragment's "url"
 * argument with JavaScript enabled.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A tab that shows the web page given as the "url" argument.
 */
public class CustomTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Arguments must be set before the view is created; with none, getArguments() returns null
        // and this throws.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
