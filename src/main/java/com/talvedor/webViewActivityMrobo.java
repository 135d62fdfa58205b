/*
 * Loads the URL passed as the "PaymentURL" extra into a JavaScript-enabled WebView and lets the
 * page report back through a bridge named "Interface". The page calls paymentResponse to close the
 * screen, or errorResponse to show an error toast while it stays open.
 */
package com.talvedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class webViewActivityMrobo extends AppCompatActivity {
    WebView webView;
    Context context;
    String paymentUrl="";
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new PaymentInterface(), "Interface");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_mrobo);
        // Kept for the toasts shown from PaymentInterface.
        context=this;
        webView = findViewById(R.id.payment_webview);
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        configureWebView();

        // Any exception while reading the extra or loading the page is swallowed, leaving the
        // WebView blank.
        try {

            Intent intent = getIntent();
            paymentUrl = intent.getStringExtra("PaymentURL");
            Log.d("alex PaymentURL",""+ paymentUrl);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            webView.loadUrl(paymentUrl);
        }
        catch (Exception e){}
    }

    public class PaymentInterface {

    @JavascriptInterface
    public void paymentResponse(String error,String status) {
        Log.i("alex pay",status);
        Log.i("alex pay", error);
        Toast.makeText(context,"Payment has been Done.",Toast.LENGTH_SHORT).show();
        finish();
    }
    @JavascriptInterface
    public void errorResponse() {
        Toast.makeText(context,"Transaction Error.",Toast.LENGTH_SHORT).show();
    }
}
}
