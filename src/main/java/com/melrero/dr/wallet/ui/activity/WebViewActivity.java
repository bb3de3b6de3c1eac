package com.melrero.dr.wallet.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrero.dr.wallet.R;

/**
 * Shows a web page inside the app: the extras "url" and "title", or a drwallet://webview?url=...
 * link to a page of the app's site (share_url).
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        Uri link = getIntent().getData();
        if (url == null && link != null) {
            url = link.getQueryParameter("url");
            // Any app or page can send the link, so it opens only a page of the app's own site
            Uri site = Uri.parse(getString(R.string.share_url));
            Uri page = Uri.parse(String.valueOf(url));
            if (!site.getScheme().equals(page.getScheme()) || !site.getHost().equals(page.getHost())) {
                finish();
                return;
            }
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this view instead of opening a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
