/*
 * Drives WebViewActivity under Robolectric, where ShadowWebView records the last loaded URL and
 * the reload and goBack counts and exposes the installed clients without any network. Tests call
 * the activity's WebViewClient and WebChromeClient callbacks by hand to stand in for page events,
 * then check the visibility of the progress bar, error panel and web view and which URL was loaded
 * last. The error test walks the full chain: portal, fallback, error panel, then Retry starting
 * again from the portal with a fresh fallback.
 */
package com.garralor.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The portal type extra is the only input onCreate reads to choose URLs and titles; any value
     * other than field officer gives the employee portal.
     */
    private static WebViewActivity open(String portalType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(AppConstants.EXTRA_PORTAL_TYPE, portalType);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        // Shadow of the activity's own web view, the source of the loaded URL, reload and goBack
        // counters and the installed clients.
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static String text(WebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A request for the page itself (main frame) or for a part of it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Only isForMainFrame is read by the client under test; the other members return fixed
        // values to satisfy the interface.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://portal.example/"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void opensThePortalOfItsTypeWithGeolocationAndProgress() {
        WebViewActivity activity = open(AppConstants.PORTAL_TYPE_FIELD_OFFICER);
        WebView webView = activity.findViewById(R.id.webView);

        // The field officer type selects the field officer URL, title and subtitle; the employee
        // branch is checked at the end.
        assertEquals(AppConstants.URL_FIELD_OFFICER_PORTAL, web(activity).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.field_officer_portal_title), text(activity, R.id.tvPortalTitle));
        assertEquals(activity.getString(R.string.field_officer_portal_desc), text(activity, R.id.tvPortalSubtitle));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        WebChromeClient chrome = web(activity).getWebChromeClient();
        // A one-element array lets the callback lambda record the allow flag it receives.
        boolean[] allowed = {false};
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);

        ProgressBar progress = activity.findViewById(R.id.webProgressBar);
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        // Refreshing is set first so onPageFinished has a spinner to clear.
        swipeRefresh.setRefreshing(true);
        chrome.onProgressChanged(webView, 40);
        // onProgressChanged copies the percentage straight into the bar: 40 in, 40 out.
        assertEquals(40, progress.getProgress());
        web(activity).getWebViewClient().onPageFinished(webView, AppConstants.URL_FIELD_OFFICER_PORTAL);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(swipeRefresh.isRefreshing());

        // A second activity in the same test has its own web view and covers the employee branch.
        WebViewActivity employee = open(AppConstants.PORTAL_TYPE_EMPLOYEE);
        assertEquals(AppConstants.URL_EMPLOYEE_PORTAL, web(employee).getLastLoadedUrl());
        assertEquals(employee.getString(R.string.employee_portal_title), text(employee, R.id.tvPortalTitle));
        assertEquals(employee.getString(R.string.employee_portal_desc), text(employee, R.id.tvPortalSubtitle));
    }

    @Test
    public void failedPortalFallsBackThenShowsErrorAndRetryStartsOver() {
        WebViewActivity activity = open(AppConstants.PORTAL_TYPE_EMPLOYEE);
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = web(activity).getWebViewClient();
        View error = activity.findViewById(R.id.layoutError);
        assertEquals(View.GONE, error.getVisibility());

        // A failure for a part of the page is ignored: the last loaded URL is still the portal.
        client.onReceivedError(webView, request(false), null);
        assertEquals(AppConstants.URL_EMPLOYEE_PORTAL, web(activity).getLastLoadedUrl());

        // The first main-frame failure loads the fallback URL.
        client.onReceivedError(webView, request(true), null);
        assertEquals(AppConstants.URL_EMPLOYEE_FALLBACK, web(activity).getLastLoadedUrl());

        // The fallback has already been tried, so a second main-frame failure hides the web view
        // and shows the error panel.
        client.onReceivedError(webView, request(true), null);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(activity.getString(R.string.connection_error), text(activity, R.id.tvErrorMessage));

        // Retry resets the fallback flag and swaps the panels back before reloading the portal.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(AppConstants.URL_EMPLOYEE_PORTAL, web(activity).getLastLoadedUrl());

        // Because Retry reset the flag, this failure goes to the fallback again rather than
        // straight to the error panel.
        client.onReceivedError(webView, request(true), null);
        assertEquals(AppConstants.URL_EMPLOYEE_FALLBACK, web(activity).getLastLoadedUrl());
    }

    @Test
    public void refreshButtonAndPullReloadThePage() throws Exception {
        WebViewActivity activity = open(AppConstants.PORTAL_TYPE_EMPLOYEE);

        activity.findViewById(R.id.btnRefresh).performClick();
        // The refresh button calls reload directly, giving one reload.
        assertEquals(1, web(activity).getReloadInvocations());

        // A pull ends in the layout's refresh listener, which the widget keeps private.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The field is private, so the name must match the SwipeRefreshLayout in use or
        // getDeclaredField throws.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
        // The listener reloads too, bringing the total to two.
        assertEquals(2, web(activity).getReloadInvocations());
    }

    @Test
    public void backWalksPageHistoryThenLeaves() {
        WebViewActivity activity = open(AppConstants.PORTAL_TYPE_EMPLOYEE);
        // With page history present, back goes back within the web view and the activity stays
        // open.
        web(activity).setCanGoBack(true);

        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web(activity).setCanGoBack(false);
        activity.findViewById(R.id.btnBack).performClick();
        // The count stays at 1: with no history, back falls through to the default handling, which
        // finishes the activity.
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchPortalOpensTheChooserResetAndFinishes() {
        WebViewActivity activity = open(AppConstants.PORTAL_TYPE_FIELD_OFFICER);

        activity.findViewById(R.id.btnHome).performClick();

        // Home starts the chooser with the reset extra instead of going back, and finishes this
        // screen.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra(MainActivity.EXTRA_RESET_REMEMBER, false));
        assertTrue(activity.isFinishing());
    }
}
