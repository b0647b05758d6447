/*
 * Shows the URL given to newInstance in a WebView inside a non-cancelable AlertDialog with two
 * buttons. Both buttons report to the target fragment's onActivityResult with its target request
 * code and AlertDialog.BUTTON_POSITIVE; the second writes a preference first. The dialog never
 * dismisses itself, so the target must close it; MainFragment uses code 991002 for that.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

/**
 * Dialog that shows a notice web page.
 */
public class NoticeDialogFragment extends androidx.fragment.app.DialogFragment {
    private WebView webView;
    private Button agreeButton;
    private Button disagreeButton;

    /**
     * The URL goes into the arguments so it is still there when the fragment is recreated;
     * onCreateDialog reads it back.
     */
    public static NoticeDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        NoticeDialogFragment dialog = new NoticeDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returning true after loadUrl keeps every followed link inside this WebView.
     */
    private class NoticeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        AlertDialog dialog = null;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View noticeView = inflater.inflate(R.layout.dialog_notice, null);
        WxhApplication app = (WxhApplication) getActivity().getApplication();

        webView = noticeView.findViewById(R.id.wv_content);
        agreeButton = noticeView.findViewById(R.id.bt_ok);
        disagreeButton = noticeView.findViewById(R.id.bt_ok_no_remind);
        agreeButton.setOnClickListener(
            // Click OK.
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            AlertDialog.BUTTON_POSITIVE, null);
                }
            });
        // Saves the current notice code as "lastnotifyurlcode" in the "wxh" preferences.
        // MainFragment shows the notice only while that stored value differs from the app's
        // notice code, so the notice stays hidden until the code changes.
        disagreeButton.setOnClickListener(
            // Remember this notice so it is not shown again.
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WxhApplication app = (WxhApplication) getActivity().getApplication();
                    SharedPreferences mPreferences = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the code is stored before the target is told
                    // and dismisses the dialog.
                    mPreferences.edit().putString("lastnotifyurlcode", app.getNotifyUrlCode()).commit();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), AlertDialog.BUTTON_POSITIVE, null);
                }
            });
        webView.setLayerType(View.LAYER_TYPE_NONE,null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("url"));
        webView.setWebViewClient(new NoticeWebViewClient());

        builder = new AlertDialog.Builder(getActivity());
        builder.setView(noticeView);
        dialog = builder.create();
        // Back presses and outside touches do not close the dialog, leaving the two buttons as the
        // only way to reply.
        setCancelable(false);
        return dialog;
    }
}
