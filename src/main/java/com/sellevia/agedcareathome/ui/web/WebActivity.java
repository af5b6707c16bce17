/*
 * Shows either a remote page or an HTML fragment in a WebView, with a progress bar while it loads.
 * initData(Bundle) reads the extras, and initViews configures the view. The no-argument initData
 * then picks loadUrl or loadDataWithBaseURL by the url's prefix.
 */
package com.sellevia.agedcareathome.ui.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.util.AppConstants;

/**
 * Web page screen. Extras: "title" for the bar, and "url", which is either a page address
 * (http/https) or, for news and activities, the HTML content itself.
 */
public class WebActivity extends BaseActivity {

    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String title;
    private String url;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.web_title);
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage stay on for pages that need them; the wide viewport and
        // overview mode fit the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        titleView.setText(title);
        // Without a url only the title is set and the page stays blank.
        if (url == null) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            // The viewport tag and the img rule scale the fragment and its images to the screen
            // width.
            String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<style>img{max-width:100%;height:auto;}</style></head><body>" + url + "</body></html>";
            // BASE_URL as base lets relative paths in the content, such as "/img/a.png", load from
            // the server.
            webView.loadDataWithBaseURL(AppConstants.BASE_URL, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void bindListeners() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a new page starts loading.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Back goes back in the page history first, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView frees its resources before the activity goes.
        webView.destroy();
        super.onDestroy();
    }

    public void back(View view) {
        finish();
    }
}
