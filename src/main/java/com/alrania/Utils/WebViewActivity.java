/*
 * Loads the intent's URL into a WebView with JavaScript enabled and makes Back step through the
 * page history before it leaves the activity.
 */
package com.alrania.Utils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrania.AlraniaBase.Base;
import com.alrania.R;

/**
 * Shows the web page whose address comes in the "URL" extra; links open in the same view.
 */
public class WebViewActivity extends Base {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        // Without the extra nothing is loaded, and the view stays blank.
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
