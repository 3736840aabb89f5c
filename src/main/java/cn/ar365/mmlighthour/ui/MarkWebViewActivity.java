/*
 * Shows one URL, passed in an intent extra, in a WebView with a back button. startActivity is the
 * entry point and does nothing for an empty URL. initView removes three named JavaScript
 * interfaces, turns on JavaScript, DOM storage and geolocation, and blocks mixed content on
 * Lollipop and later. Geolocation is granted only when TimeSendWebViewActivity.isPageOrigin
 * matches the requesting origin to the loaded URL. A load error hides the WebView.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.ar365.mmlighthour.R;

public class MarkWebViewActivity extends FragmentActivity {

    private ImageView back;
    private WebView fragmentWebView;
    /**
     * Starts empty and is overwritten in initView from the intent extra; getStringExtra returns
     * null if the extra is absent.
     */
    private String URL ="";
    private WebSettings webSettings;
    public static final String INTENT_KEY_ACTIVITY_URL = "activity_url";
    /**
     * Holds the pending file chooser callback; a new chooser request first answers the old one
     * with null.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_webview_activity);
        initView();
    }

    public static void startActivity(Context context, String url) {
        // A null or empty URL returns before any intent is built, so no activity starts.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MarkWebViewActivity.class);
        intent.putExtra(INTENT_KEY_ACTIVITY_URL, url);
        context.startActivity(intent);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        fragmentWebView = (WebView) findViewById(R.id.webview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        URL = getIntent().getStringExtra(INTENT_KEY_ACTIVITY_URL);

        // Removing these names from the WebView means page script cannot reach objects registered
        // under them.
        fragmentWebView.removeJavascriptInterface("accessibility");
        fragmentWebView.removeJavascriptInterface("accessibilityTraversal");
        fragmentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings = fragmentWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//重点 设置支持js打开新窗口
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP subresources are never loaded into an HTTPS page; older
            // versions lack this setting.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        fragmentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument, false, stops WebView from remembering the decision, so every
                // request is checked against the loaded URL again.
                callback.invoke(origin, TimeSendWebViewActivity.isPageOrigin(URL, origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                // Returning true takes ownership of the callback; it is only answered, with null,
                // when the next chooser request arrives.
                return true;
            }

            public void openFileChooser(ValueCallback uploadFile, String type) {}
            public void openFileChooser(ValueCallback<Uri> valueCallback) {}
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {}
        });

        fragmentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every navigated link itself instead of
                // passing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any error reported through this callback hides the whole WebView, leaving only
                // the back button usable.
                fragmentWebView.setVisibility(View.GONE);
            }
        });

        fragmentWebView.getSettings().getUserAgentString();
        fragmentWebView.loadUrl(URL);

    }

    @Override
    public void onBackPressed(){
        // Back finishes the activity at once rather than stepping back through the WebView's page
        // history.
        finish();
    }

}
