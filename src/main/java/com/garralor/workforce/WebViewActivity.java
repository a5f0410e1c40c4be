package com.garralor.workforce;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * WebViewActivity — Portal screen
 *
 * Loads the portal chosen in MainActivity (employee.html or field_officer.html).
 * When the portal cannot be reached its fallback URL is tried once; when that
 * fails too, an error panel with a Retry button replaces the page.
 *
 * Geolocation is granted to the page, which reads the location that
 * MainActivity asked permission for.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView            webView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar        webProgressBar;
    private View               layoutError;

    private String  portalUrl;
    private String  fallbackUrl;
    /** True once the fallback URL has been tried after the portal URL failed. */
    private boolean fallbackTried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // ── 1. Pick the portal ────────────────────────────────────────────────
        String portalType = getIntent().getStringExtra(AppConstants.EXTRA_PORTAL_TYPE);
        boolean fieldOfficer = AppConstants.PORTAL_TYPE_FIELD_OFFICER.equals(portalType);
        portalUrl   = fieldOfficer ? AppConstants.URL_FIELD_OFFICER_PORTAL : AppConstants.URL_EMPLOYEE_PORTAL;
        fallbackUrl = fieldOfficer ? AppConstants.URL_FIELD_OFFICER_FALLBACK : AppConstants.URL_EMPLOYEE_FALLBACK;

        // ── 2. Top bar ────────────────────────────────────────────────────────
        TextView tvPortalTitle    = findViewById(R.id.tvPortalTitle);
        TextView tvPortalSubtitle = findViewById(R.id.tvPortalSubtitle);
        tvPortalTitle.setText(fieldOfficer ? R.string.field_officer_portal_title : R.string.employee_portal_title);
        tvPortalSubtitle.setText(fieldOfficer ? R.string.field_officer_portal_desc : R.string.employee_portal_desc);

        // ── 3. Wire click handlers ────────────────────────────────────────────
        webView        = findViewById(R.id.webView);
        swipeRefresh   = findViewById(R.id.swipeRefresh);
        webProgressBar = findViewById(R.id.webProgressBar);
        layoutError    = findViewById(R.id.layoutError);

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnRefresh).setOnClickListener(v -> webView.reload());
        findViewById(R.id.btnHome).setOnClickListener(v -> switchPortal());
        findViewById(R.id.btnRetry).setOnClickListener(v -> loadPortal());
        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        // ── 4. Web view ───────────────────────────────────────────────────────
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        webView.setWebViewClient(new PortalWebViewClient());
        webView.setWebChromeClient(new PortalChromeClient());

        loadPortal();
    }

    /** Hides the error panel and loads the portal URL from the start of the fallback chain. */
    private void loadPortal() {
        fallbackTried = false;
        layoutError.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(portalUrl);
    }

    /** The portal failed: try its fallback once, then show the error panel. */
    private void onPortalLoadFailed() {
        if (!fallbackTried) {
            fallbackTried = true;
            webView.loadUrl(fallbackUrl);
        } else {
            webView.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }
    }

    private void switchPortal() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_RESET_REMEMBER, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; with none left it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // ── Web clients ───────────────────────────────────────────────────────────

    private class PortalWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webProgressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or script leaves the page alone; only the page itself falls back.
            if (request.isForMainFrame()) {
                onPortalLoadFailed();
            }
        }
    }

    private class PortalChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webProgressBar.setProgress(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }
    }
}
