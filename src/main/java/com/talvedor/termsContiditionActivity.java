/*
 * Shows AppConfig.pageUrl in a full-screen WebView with JavaScript off, reusing the
 * activity_sb_collect layout and the same settings as sbCollectActivity.
 */
package com.talvedor;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.AppConfig;

public class termsContiditionActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Shares the layout with sbCollectActivity, so the webview ID must stay in
        // activity_sb_collect for both screens.
        setContentView(R.layout.activity_sb_collect);
        webView=(WebView)findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUserAgentString("Chrome");
        // FLAG_DEBUGGABLE is set only in debuggable builds, so remote debugging is turned on there
        // and left at its default otherwise. The switch is process-wide and covers every WebView
        // in the app.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.loadUrl(AppConfig.pageUrl);
    }
}
