/*
 * Shows a web page in a WebView, taking the URL from URL_EXTRA and the title from TITLE_EXTRA.
 * JavaScript and built-in zoom are enabled. Links tapped in the page load in the same view, and
 * load progress is shown in the window's progress bar.
 */
package com.dravatia.spotconnectapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

public class WebBrowserActivity extends GSBaseActivity
{
    WebView _webView;

  //________________________________________________________________________________________________________
    public static final String URL_EXTRA    = "URL_EXTRA";
    public static final String TITLE_EXTRA  = "TITLE_EXTRA";

  //________________________________________________________________________________________________________
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; Android throws if a window feature is
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_web_browser);

        _webView            = (WebView) findViewById(R.id.webView);
        final Activity activity = this;

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the link in this view keeps navigation inside the activity instead of
                // handing it to another app.
                view.loadUrl(url);
                return false;
            }
        });

        _webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // WebView reports progress from 0 to 100, while the window progress bar uses 0 to
                // 10000. For example, 45 becomes 4500.
                activity.setProgress(progress * 100);
            }
        });


        // The intent must carry extras, or the getString calls below fail on a null bundle.
        Bundle bundle = getIntent().getExtras();

        {
            String urlString = bundle.getString(URL_EXTRA);
            _webView.loadUrl(urlString);
        }

        {
            String title     = bundle.getString(TITLE_EXTRA);
            TitleBar titleBar = (TitleBar)findViewById(R.id.titlebar);
            titleBar.setTitle(title);
            // The title goes to both the custom title bar and the activity's own title.
            this.setTitle(title);
        }
    }
}
