/*
 * Shows a web page inside the app: the url and title come as intent extras from
 * MainActivity.ShowWebView, links open in the same WebView, and the toolbar's back button closes
 * the page, back to the game.
 */
package com.elnotro.bakecake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        Intent intent = getIntent();
        TextView titleView = findViewById(R.id.webview_toolbar_title);
        titleView.setText(intent.getStringExtra(CommonUtil.ENUM_PARAM.eParma_Title.toString()));
        findViewById(R.id.webview_toolbar_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        // Pages and their links open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_WebviewUrl.toString()));
    }
}
