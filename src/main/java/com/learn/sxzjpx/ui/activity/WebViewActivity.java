/*
 * Web page screen: sets the title and back arrow, configures the web view through initWeb, shows
 * the waiting dialog and loads the URL; the base web client closes the dialog once the page
 * finishes.
 */
package com.learn.sxzjpx.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.R;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class WebViewActivity extends BaseWebActivity {
    @BindView(R.id.webView)
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViewData() {
        // These base fields are nullable, so this layout must contain the title bar views.
        tv_navigation.setText(getIntent().getStringExtra("title"));
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        findViewById(R.id.tl_top_indicator).setVisibility(View.GONE);// the year tabs are RecordActivity's
        // initWeb must run before loadUrl so the first page already uses the client that closes
        // the dialog.
        initWeb();
        showWaitingDialog();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public WebView getInitWebView() {
        return webView;
    }

    @OnClick(R.id.iv_left)
    public void onBack() {
        finish();
    }
}
