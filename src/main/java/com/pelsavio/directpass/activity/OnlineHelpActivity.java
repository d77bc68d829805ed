package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the online help page whose URL the caller passes in the "IKB_HELP_URL" extra.
 */
public class OnlineHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links on the help page open in the same view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("IKB_HELP_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
