/*
 * Opens one WebView page from the starting intent's "url" extra.
 */
package com.mirodor.classmate.teachercorrect.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirodor.classmate.teachercorrect.R;

/**
 * 网页页面，打开传入的url
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.wv_aw_page);
        // JavaScript is enabled and the client set before loadUrl, so they already apply to the
        // first page.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页面打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
