package com.pelsavio.directpass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

/**
 * The in-app browser: shows the page of its intent's URL and closes when the app signs out.
 */
public class IDSafeBrowser extends BaseActivity {
    public static final String ACTION_FORCE_CLOSE = "com.directpass.browser.ForceCloseBrowser";

    private final BroadcastReceiver mForceCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
        ContextCompat.registerReceiver(this, mForceCloseReceiver, new IntentFilter(ACTION_FORCE_CLOSE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mForceCloseReceiver);
        super.onDestroy();
    }

    /** Drops what browsing left behind: cookies and web storage. */
    public static void removeAllCacheData() {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
