/*
 * Loads the page given by the bundle's "URL" inside this screen with JavaScript enabled, titled by
 * "title". A missing key falls back to an empty string.
 */
package com.elsatro.service.ui.found;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

/**
 * 网页：显示"URL"指向的页面，标题为"title"
 */
public class WebActivity extends ElsaTroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The bundle itself must be present; only its keys have defaults.
        Bundle bundle = getIntent().getBundleExtra(BUNDLE);
        setTitle(bundle.getString("title", ""));
        isHiddenRightView(true);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("URL", ""));
    }
}
