/*
 * Stand-in for the BridaNo SDK's web view screen (com.bridano.sdkandroid): shows the "urlWebview"
 * extra; links of schemes the "settingsApp" extra does not call internal open in the device's
 * browser.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridano.sdkandroid.core.AppSettings;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppSettings settings = (AppSettings) getIntent().getSerializableExtra("settingsApp");
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (settings != null && settings.isInternalUrl(url.split(":")[0])) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("urlWebview"));
    }
}
