/*
 * Shows one web page inside the app. onCreate reads the url and title extras that
 * BaseActivity.showWebView puts on the intent, puts the title and an up arrow in the toolbar, and
 * loads the URL. The up arrow closes the screen.
 */
package cl.melteno.siropcl.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.utils.BaseActivity;

/**
 * In-app web view: loads the URL extra under a toolbar showing the title extra.
 */
public class WebViewActivity extends BaseActivity {

    public static final String URL = "url";
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra(TITLE));
        }
        WebView webView = findViewById(R.id.web_view);
        // Without a WebViewClient, links and redirects would leave this view for an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the screen that started this one. The call still goes on to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
