/*
 * Activity that shows a web page given by intent extras in a WebView, with JavaScript and zoom
 * enabled and a progress bar following the load. onCreate reads the title, URL, menu flag, screen
 * name and colors from the extras, configures the WebView and starts loading. The nested
 * WebViewClient hands tel: and mailto: links to other apps and toasts load errors, while the
 * chrome client drives the progress bar. When the menu flag is set, an options item opens the same
 * URL outside the app.
 */
package com.melralor.mooestroudla.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

import java.util.HashMap;

public class MelralorWebView extends FragmentActivityMelralor {

    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_MORE = "melralor.KEY_MORE";
    public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";
    WebView urlWeb;
    private String url = "";
    private boolean more = false;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webview_view_normal_p_style_1);
        String title = "NO NAME";
        // Each extra is optional; with no extras the title is "NO NAME" and url stays empty, and
        // that empty string is still passed to loadUrl.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(KEY_TITLE)) title = extras.getString(KEY_TITLE);
            if (extras.containsKey(KEY_URL)) url = extras.getString(KEY_URL);
            if (extras.containsKey(KEY_MORE)) more = extras.getBoolean(KEY_MORE);
            if (extras.containsKey(KEY_SCREEN_NAME)) screenName = extras.getString(KEY_SCREEN_NAME);
            // appearance is read without a key check, so colorsMap becomes null when it is absent;
            // screenName and colorsMap are inherited fields set here.
            this.colorsMap = (HashMap<String, String>) extras.get("appearance");
        }
        this.setTitle(title);

        urlWeb = (WebView) findViewById(R.id.detail_webview);
        WebSettings webSettings = urlWeb.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode makes pages load zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        progressBar = (ProgressBar) this.findViewById(R.id.pB1);

        urlWeb.setWebChromeClient(new MelralorWebChromeClient());
        urlWeb.setWebViewClient(new WebViewClientMelralor());
        urlWeb.loadUrl(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The external-browser item exists only when KEY_MORE was true; its icon is looked up by
        // drawable name at run time.
        if (more) {
            inflater.inflate(R.menu.menu_webview, menu);
            menu.findItem(R.id.menu_webview_more).setIcon(StyleMelralor.getImage(this, "head_linkbrowser_btn"));
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_webview_more:
                // Passes the URL from the extras, not the page currently shown after in-page
                // navigation, to whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the Activity so the page does not keep
        // working while the screen is hidden.
        urlWeb.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        urlWeb.onPause();
    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void addToRemove() {

    }

    public void setKeyModule() {

    }

    class WebViewClientMelralor extends WebViewClient {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the link; tel: links open the dialer
            // with the number filled in rather than placing a call.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // When Constants.API is 10 or less, mailto: links fall through to false and the
            // WebView tries to load them itself.
            if (url.startsWith("mailto:") && Constants.API > 10) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called for each failed request, including images and scripts, so
            // one page can raise several toasts.
            Toast.makeText(MelralorWebView.this, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
        }

    }

    class MelralorWebChromeClient extends WebChromeClient {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Shows the bar again when a new load starts after a finished one: progress 30 with
            // the bar gone makes it visible and sets 30, and 100 sets the value and then hides it.
            if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            progressBar.setProgress(progress);

            if (progress == 100) {
                progressBar.setVisibility(ProgressBar.GONE);
            }

        }

    }
}
