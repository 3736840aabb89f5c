/*
 * Shows a web page in a WebView and offers a bottom sheet that shares a fixed link to WeChat chat,
 * WeChat Moments or Weibo. Callers use startActivity, which puts the page address in the intent;
 * onCreate then sets up the share button and WeChat, and initView configures the WebView and loads
 * that address. initWeiBo creates the Weibo share handler only when the Weibo client is installed,
 * so every later Weibo step checks it for null. Weibo returns its result through onNewIntent, and
 * the handler reports it through the onWbShare callbacks. Geolocation requests are granted only
 * when the requesting origin matches the loaded page, as checked by isPageOrigin.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.utils.WeChatShareUtil;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 时光邮局的时光发送活动的webview
 */
public class TimeSendWebViewActivity extends FragmentActivity implements View.OnClickListener, WbShareCallback {

    /**
     * Page address read from the intent in initView before loadUrl. The geolocation prompt
     * compares requesting origins against it, so it must be set before the page can ask.
     */
    private String URL = "";
    /**
     * Extra key that startActivity writes and initView reads; both sides must use this same
     * constant.
     */
    public static final String INTENT_KEY_ACTIVITY_URL = "activity_url";
    private ImageView back; //后退
    private ImageView share_time;//分享
    private WebView fragmentWebView; //显示webview
    private WebSettings webSettings; //webview参数设置
    /**
     * Holds the WebView's pending file-chooser callback between requests, so a newer request can
     * answer the older one first.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;//文件选择回调
    /**
     * A new dialog is built on every share click. The cancel case in onClick dismisses whichever
     * dialog was built last; that button exists only inside the dialog, so this field is already
     * set when it fires.
     */
    private Dialog mCameraDialogShare;//分享时起的弹窗
    private WeChatShareUtil weChatShareUtil;//分享

    /**
     * Stays null when the Weibo client is not installed; sendMultiMessage and onNewIntent both
     * skip Weibo work in that case.
     */
    private WbShareHandler shareHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_time_send_activity);
        share_time = (ImageView) findViewById(R.id.share_time);
        share_time.setOnClickListener(this);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        weChatShareUtil = WeChatShareUtil.getInstance(TimeSendWebViewActivity.this);
        // initView must run after setContentView because it looks up the back button and the
        // WebView. It also starts loading the page before the Weibo setup runs.
        initView();
        initWeiBo();

    }

    //弹出分享对话框
    private void setShareDialog() {
        // Builds a fresh dialog and inflated layout each time, so listeners are bound to new views
        // on every open.
        mCameraDialogShare = new Dialog(TimeSendWebViewActivity.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(TimeSendWebViewActivity.this).inflate(R.layout.share_bottom_dialog, null);
        root.findViewById(R.id.cancle).setOnClickListener(this);
        //分享到微信
        root.findViewById(R.id.share_wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.app_name);
                String description = getString(R.string.share_description);
                Bitmap thumb = BitmapFactory.decodeResource(TimeSendWebViewActivity.this.getResources(), R.mipmap.ic_launcher);
                // The shared link is fixed; it is not the address loaded in the WebView.
                String url = "http://api.share-host.example/email";
                // 0: 微信会话
                weChatShareUtil.shareUrl(url, title, thumb, description, 0);
            }
        });
        //分享到朋友圈
        root.findViewById(R.id.share_frends_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Moments share checks WeChat support first. If the check fails, the user
                // sees a toast and nothing is sent.
                if (weChatShareUtil.isSupportWX()) {
                    String title = getString(R.string.app_name);
                    String description = getString(R.string.share_description);
                    Bitmap thumb = BitmapFactory.decodeResource(TimeSendWebViewActivity.this.getResources(), R.mipmap.ic_launcher);
                    String url = "http://api.share-host.example/email";
                    // 1: 朋友圈
                    weChatShareUtil.shareUrl(url, title, thumb, description, 1);
                } else {
                    Toast.makeText(TimeSendWebViewActivity.this, "手机上微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //分享到微博
        root.findViewById(R.id.share_weibo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags true, so the Weibo message carries text, a webpage card and the
                // launcher icon as an image.
                sendMessageToWb(true, true);
            }
        });
        //取消
        root.findViewById(R.id.cancle).setOnClickListener(this);
        mCameraDialogShare.setContentView(root);
        Window dialogWindow = mCameraDialogShare.getWindow();
        // Anchors the dialog at the bottom edge and stretches it to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;// 宽度
        // A measure spec of 0 means UNSPECIFIED, so the root reports its natural content height,
        // and that height becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;// 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialogShare.show();
    }

    /**
     * 传递url给界面
     */
    public static void startActivity(Context context, String url) {
        // A null or empty address returns without launching anything.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent();
        intent.setClass(context, TimeSendWebViewActivity.class);
        intent.putExtra(INTENT_KEY_ACTIVITY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {//后退按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragmentWebView = (WebView) findViewById(R.id.webview);
        // getStringExtra returns null when the extra is absent. isPageOrigin then returns false,
        // so no origin is granted location.
        URL = getIntent().getStringExtra(INTENT_KEY_ACTIVITY_URL);
        // Removes the Java bridge objects that some older system WebViews add under these names,
        // so page JavaScript cannot call them.
        fragmentWebView.removeJavascriptInterface("accessibility");
        fragmentWebView.removeJavascriptInterface("accessibilityTraversal");
        fragmentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings = fragmentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture; the page also needs JavaScript
        // enabled just above.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21. http resources do not load inside https
        // pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        fragmentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Grants location only when the origin's scheme, host and port equal the page's.
                // Passing false for retain means the WebView asks again on the next request
                // instead of remembering the answer.
                callback.invoke(origin, isPageOrigin(URL, origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // If an earlier chooser callback is still pending, it is answered with null before
                // being replaced, so each callback gets exactly one answer.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = valueCallback;
                // Returning true tells the WebView that this code handles the chooser and will
                // answer the stored callback.
                return true;
            }

        });
        fragmentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error hides the whole WebView. Nothing in this class makes it visible
                // again, so a later successful load stays hidden too.
                fragmentWebView.setVisibility(View.GONE);

            }
        });
        fragmentWebView.getSettings().getUserAgentString();
        fragmentWebView.loadUrl(URL);
    }

    /** Whether the origin is the scheme, host and port of the page URL; the print page asks this too. */
    static boolean isPageOrigin(String URL, String origin) {
        // A null or empty page address or origin gives false, so a missing intent extra denies
        // every request.
        if (TextUtils.isEmpty(URL) || TextUtils.isEmpty(origin)) return false;
        Uri page = Uri.parse(URL);
        Uri requester = Uri.parse(origin);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requester.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(requester.getHost())
                && page.getPort() == requester.getPort();
    }

    @Override
    public void onWbShareSuccess() {
        // Reached through doResultIntent in onNewIntent after the Weibo client returns.
        Toast.makeText(this, R.string.toast_share_success, Toast.LENGTH_SHORT).show();
    }

    private void initWeiBo() {
        // 1. 判断是否安装微博客户端
        if (WbSdk.isWbInstall(this)) {
            // Registers the SDK with the app key, redirect address and permission scopes. This
            // runs only when the client is present, and the handler depends on it.
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
        } else {
            // When the client is missing, this toast shows every time the page opens, and Weibo
            // sharing then does nothing.
            Toast.makeText(this, "您未安装新浪微博", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, R.string.toast_share_canceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, R.string.toast_share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the intent returned by the Weibo client to the handler, which calls
        // onWbShareSuccess, onWbShareCancel or onWbShareFail.
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    private void sendMessageToWb(boolean hasText, boolean hasImage) {
        sendMultiMessage(hasText, hasImage);
    }

    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // hasText adds both the text and the webpage card; hasImage adds the launcher icon as an
        // image.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
            weiboMessage.mediaObject = getWebpageObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(this);
        }
        // 未安装微博时 shareHandler 未初始化
        if (shareHandler != null) {
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Wraps the app name in # marks before the description; for example, name A and
        // description B give "#A#B".
        textObject.text = "#" + getString(R.string.app_name) + "#" + getString(R.string.share_description);
        return textObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated for each share, so every shared card gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getString(R.string.app_name);
        mediaObject.description = getString(R.string.share_description);
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        // Same fixed link as the WeChat shares, so all three targets point to one address.
        mediaObject.actionUrl = "http://api.share-host.example/email";
        mediaObject.defaultText = getString(R.string.app_name);
        return mediaObject;
    }

    private ImageObject getImageObj(Context mContext) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once instead of stepping back through the WebView's history.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Handles only the share button and the dialog's cancel button; the back arrow has its own
        // listener in initView.
        switch (v.getId()) {
            case R.id.share_time:
                setShareDialog();
                break;
            case R.id.cancle:
                mCameraDialogShare.dismiss();
                break;
        }

    }
}
