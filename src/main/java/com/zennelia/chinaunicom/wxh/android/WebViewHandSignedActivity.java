/*
 * Full-screen landscape activity that loads a page in a WebView and waits for the page to hand
 * back a result. start() packs a layout id, a title and a URL into the intent. onCreate inflates
 * that layout, and initWebView configures the WebView, installs the AndroidBackH5 JavaScript
 * bridge and loads the URL. When the page calls sendDataToAndroid, the string is posted on
 * EventBus as a HANDWRITTEN_MESSAGE_CALLBACKS event and the activity closes. The back icon closes
 * it without posting anything.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.WebPageFragment;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;

import listener.ResultListener;

public class WebViewHandSignedActivity extends FraBaseActivity implements ResultListener {
    private static final String TAG = WebPageFragment.class.getSimpleName();

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // start() always puts "resid", so launches through it use the caller's layout; the default
        // layout applies only when the intent carries no extras.
        args = getIntent().getExtras();
        int layout = R.layout.activity_hand_signed_web_page; // 默认布局

        if (args != null) {
            layout = args.getInt("resid");
        }

        setContentView(layout);

        // 全屏代码
        Window window = getWindow();


        // FLAG_FULLSCREEN hides the status bar, and clearing translucent status plus a color of 0
        // leaves no tinted strip behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(0);

        WindowManager.LayoutParams lp = window.getAttributes();
        // On API 28 and later, content may extend into a display cutout on the short edges, which
        // are the sides in landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        // 设置为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        initWebView();

    }


    /**
     * Must run after setContentView because it looks up tv_title, iv_back and web_root in the
     * inflated layout, so the chosen layout has to contain all three ids.
     */
    private void initWebView() {

        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);

        ivBack.setOnClickListener(view->{
            onBackClicked(view);
        });

        webView = findViewById(R.id.web_root);

        WebSettings webSettings = webView.getSettings();

        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 如果访问的页面中有JavaScript，则webView必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
        // With LOAD_NO_CACHE, every resource is fetched from the network each time the page loads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDefaultTextEncodingName("utf-8");//设置字符编码

        webSettings.setDatabaseEnabled(true);

        // 不允许混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // file: URLs are blocked, while content: URLs stay readable.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);

        // 不允许 file 页面跨源访问
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);


        // JsBridge is exposed to page script as window.AndroidBackH5, and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsBridge(), "AndroidBackH5");

        tvTitle.setText(args.getString("title"));
        webView.loadUrl(args.getString("url"));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {


            // 处理 alert 弹窗内容
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


                // Returning true after confirm() tells the WebView the alert is handled, so no
                // dialog appears and the page's alert() returns at once.
                result.confirm();

                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every requested resource only when the requesting origin has the same
                // scheme and authority (host and port) as the URL that was loaded. An origin that
                // differs in port, or uses http instead of https, is denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 只授权给所加载签名页的来源
                    Uri page = Uri.parse(args.getString("url"));
                    Uri origin = request.getOrigin();
                    if (TextUtils.equals(origin.getScheme(), page.getScheme()) && TextUtils.equals(origin.getAuthority(), page.getAuthority())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        });

    }


    private void onBackClicked(View view) {
        finish();
    }

    public class JsBridge {

        /**
         * Page script calls this on a WebView background thread, not the UI thread. EventBus
         * delivers the event by each subscriber's thread mode, and finish() is then requested.
         */
        @JavascriptInterface
        public void sendDataToAndroid(String str) {


            EventMessage eventMessage = new EventMessage("HANDWRITTEN_MESSAGE_CALLBACKS", str);
            EventBus.getDefault().post(eventMessage);
            WebViewHandSignedActivity.this.finish();

        }
    }

    /**
     * Set in onCreate from the intent extras, and read again by initWebView and
     * onPermissionRequest for the title and url.
     */
    Bundle args;

    /**
     * Launches this activity from source with the layout resource, title and URL as extras. The
     * layout should contain tv_title, iv_back and web_root.
     */
    public static void start(Activity source, int resId, String title, String url) {
        Bundle extras = new Bundle();
        extras.putInt("resid", resId);
        extras.putString("title", title);
        extras.putString("url", url);
        Intent intent = new Intent(source, WebViewHandSignedActivity.class);
        intent.putExtras(extras);
        source.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
