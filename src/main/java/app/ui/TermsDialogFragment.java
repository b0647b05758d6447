/*
 * Builds a web-page dialog whose agree button is enabled by onScrollChange, which runs both as the
 * WebView's scroll listener and once from onPageFinished. Both buttons reply to the target
 * fragment's onActivityResult with its target request code: agree sends
 * AlertDialog.BUTTON_POSITIVE (-1, equal to Activity.RESULT_OK) and disagree sends 0 (equal to
 * Activity.RESULT_CANCELED). The dialog does not dismiss itself; the target handles that.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * Dialog that shows terms in a web page; the agree button is enabled once the page's end is in view
 * (on load, or scrolled to the bottom).
 */
public class TermsDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnScrollChangeListener {
    private WebView webView;
    private Button agreeButton;

    /**
     * Both values go into the arguments; onCreateDialog reads only "url".
     */
    public static TermsDialogFragment newInstance(String url, String desc) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("desc", desc);
        TermsDialogFragment dialog = new TermsDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returning true after loadUrl keeps followed links inside this WebView.
     */
    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page that fits without scrolling never scrolls, so the same check runs once loaded
            // (while the dialog is still up).
            if (isAdded()) {
                onScrollChange(view, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Content height is scaled to view pixels and compared with the visible bottom, with 100
        // px of slack. Content 1000 at scale 2 gives 2000; view height 800 plus scrollY 1150 gives
        // 1950; 1900 <= 1950, so the button is enabled.
        float webViewContentHeight = webView.getContentHeight() * webView.getScale();
        float webViewCurrentHeight = (webView.getHeight() + webView.getScrollY());
        if (webViewContentHeight - 100 <= webViewCurrentHeight) {
            // Once enabled the button is never disabled again, even if the user scrolls back up.
            agreeButton.setEnabled(true);
            // The background is switched to the enabled drawable at the same time.
            agreeButton.setBackground(getContext().getResources().getDrawable(R.drawable.shape_color_blue_selector));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        AlertDialog dialog = null;


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View termsView = inflater.inflate(R.layout.dialog_terms, null);
        webView = termsView.findViewById(R.id.wv_content);
        agreeButton = termsView.findViewById(R.id.bt_ok);
        // The button stays disabled until onScrollChange finds the page's end in view.
        agreeButton.setEnabled(false);
        Button disagreeButton = termsView.findViewById(R.id.bt_cancel);
        agreeButton.setOnClickListener(
                // Click OK.
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 here equals Activity.RESULT_OK at the target.
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                AlertDialog.BUTTON_POSITIVE, null);
                    }
                });
        disagreeButton.setOnClickListener(
                // Click cancel.
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 equals Activity.RESULT_CANCELED at the target.
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                0, null);
                    }
                });
        webView.setLayerType(View.LAYER_TYPE_NONE,null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString("url"));
        // Both this listener and TermsWebViewClient.onPageFinished lead to the same onScrollChange
        // check.
        webView.setOnScrollChangeListener(this);
        webView.setWebViewClient(new TermsWebViewClient());

        builder = new AlertDialog.Builder(getActivity());
        builder.setView(termsView);
        dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

}
