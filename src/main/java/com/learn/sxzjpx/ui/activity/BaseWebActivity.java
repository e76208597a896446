package com.learn.sxzjpx.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen with a web view: pages open inside it and the waiting dialog closes when one finishes.
 */
public abstract class BaseWebActivity extends BaseActivity {

    public abstract WebView getInitWebView();

    public void initWeb() {
        WebView webView = getInitWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismWaitingDialog();
            }
        });
    }
}
