/*
 * Opens AppConfig.pageUrl full screen in an in-app WebView with JavaScript off, the page scaled to
 * fit the screen and built-in zoom enabled.
 */
package com.talvedor;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.AppConfig;

public class sbCollectActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sb_collect);
        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The page sees the literal user agent "Chrome" instead of the WebView default.
        webView.getSettings().setUserAgentString("Chrome");
        // Remote debugging of WebViews is turned off for the process, whatever the build type.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.loadUrl(AppConfig.pageUrl);
    }
}
