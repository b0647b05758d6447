/*
 * Shows a web page in a WebView whose layout, title and URL come from the arguments set by
 * newInstance. The page runs with JavaScript and DOM storage and can call sendDataToAndroid on the
 * object exposed as "AndroidBackH5". That method passes the data to the DataCallback when one is
 * set and then leaves the page. Web permission requests are granted only when their origin matches
 * the loaded URL. Leaving, by the back button or the bridge, pops the back stack and then tells
 * the BackListener.
 */
package app.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;

public class WebPageFragment
extends Fragment
implements ResultListener {
    private static final String TAG = WebPageFragment.class.getSimpleName();
    private WebPageFragment.DataCallback callback;
    private WebPageFragment.BackListener listener;
    private WebView webView;

    private void bindWebView(final View view) {
        TextView title = view.findViewById(R.id.page_title);
        view.findViewById(R.id.back_button).setOnClickListener(v -> onBackClicked(v));
        this.webView = view.findViewById(R.id.loadWebView);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不使用缓存
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Registered before loadUrl so the bridge object exists for the first page.
        this.webView.addJavascriptInterface(new JsBridge(), "AndroidBackH5");
        // getArguments() is not null-checked here, so the fragment must come from newInstance.
        title.setText(this.getArguments().getString("title"));
        final String pageUrl = this.getArguments().getString("url");
        this.webView.loadUrl(pageUrl);
        this.webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true means no alert dialog is shown and the
                // script goes on.
                result.confirm();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a request whose origin matches the loaded page URL gets the resources
                    // it asked for. Every other request is denied.
                    if (pageUrl != null && isSameOrigin(request.getOrigin(), Uri.parse(pageUrl))) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

        });
    }

    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    /**
     * Compares scheme and host ignoring case, and then the port. Uri.getPort gives -1 when no port
     * is written, so a page URL without a port matches only an origin that also has none, even
     * when that origin names the default port.
     */
    private static boolean isSameOrigin(Uri origin, Uri page) {
        if (origin == null || page == null || origin.getScheme() == null || origin.getHost() == null) {
            return false;
        }
        return origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getPort() == page.getPort();
    }

    /**
     * layoutResId is the page's layout; it must hold page_title, back_button and loadWebView.
     */
    public static WebPageFragment newInstance(int layoutResId, String title, String url) {
        // onCreateView and bindWebView read all three values back without a null check.
        Bundle args = new Bundle();
        args.putInt("resid", layoutResId);
        args.putString("title", title);
        args.putString("url", url);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(WebPageFragment.BackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getArguments().getInt("resid"), container, false);
        this.bindWebView( view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pops before notifying, so the listener runs after the back stack change has been
        // requested.
        this.getParentFragmentManager().popBackStack();
        if (this.listener != null) {
            this.listener.onBack();
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void sendDataToAndroid(String data) {
            // Called from page JavaScript on a WebView thread rather than the main thread. The
            // data goes to the callback first, and then the page is closed.
            if (WebPageFragment.this.callback != null) {
                WebPageFragment.this.callback.onData(data);
            }
            WebPageFragment.this.onBackPressed();
        }
    }

    /**
     * Told when the page is left with Back.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * 回调一个 js 返回的值
     */
    public interface DataCallback {
        void onData(String value);
    }
}
