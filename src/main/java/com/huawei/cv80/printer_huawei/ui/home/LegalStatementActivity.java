package com.huawei.cv80.printer_huawei.ui.home;

import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.cv80.printer_huawei.ui.BaseActivity;

/**
 * Shows the page at the "url" extra, titled with the "title" extra.
 */
public class LegalStatementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
