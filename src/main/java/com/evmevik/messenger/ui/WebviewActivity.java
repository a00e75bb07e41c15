/*
 * Opens a web view on the URL passed in the launching intent's EXTRA_URL extra, under a toolbar
 * whose up arrow closes the screen.
 */
package com.evmevik.messenger.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Hala.Messenger.R;
import com.evmevik.messenger.BaseActivity;

/** Shows the web page at EXTRA_URL (privacy, terms, FAQ, bad words). */
public class WebviewActivity extends BaseActivity {

    public static String EXTRA_URL = "EXTRA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to
        // another app to open.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, going back to the screen that started it. The
        // super call still runs, so other menu items keep their default handling.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
