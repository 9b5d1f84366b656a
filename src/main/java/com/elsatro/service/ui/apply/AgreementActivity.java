/*
 * Shows an agreement page from the bundle's "title" and "URL" entries and reports RESULT_OK when
 * the agree button is pressed. Leaving with back sets no result, so the caller receives
 * RESULT_CANCELED.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

/**
 * 协议页：显示AgreementFragment传来的协议(title、URL)，点"我已阅读并同意"后回RESULT_OK，
 * 该协议的勾选框随之勾上。
 */
public class AgreementActivity extends ElsaTroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Bundle bundle = getIntent().getBundleExtra(BUNDLE);
        setTitle(bundle.getString("title"));
        WebView web_view = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(bundle.getString("URL"));
        findViewById(R.id.btn_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_agree) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
