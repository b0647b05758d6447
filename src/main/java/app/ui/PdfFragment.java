/*
 * Fetches a document through ProductQueryTask and shows it in a PDFView, with buttons to go back
 * or confirm. onCreateView binds the views and starts the query. onProductResult either shows an
 * error dialog chosen by the status code or passes data.pdfInfo to showPdf, which decodes it,
 * gunzips it and loads the bytes. Confirming opens HandSignFragment under request 11501; its
 * result, like a cancel or a fatal error, is forwarded to this fragment's own target before it
 * pops itself off the back stack.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.ProductQueryTask;
import app.util.ClickThrottle;
import app.util.NetworkUtils;

import codec.TextDecoder;

import com.github.barteksc.pdfviewer.PDFView;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfFragment extends Fragment implements ProductQueryTask.ProductCallback, ResultListener {
    private static final String TAG = PdfFragment.class.getSimpleName();
    WxhApplication app;
    PDFView pdfView;
    Button cancelButton;
    Button confirmButton;
    AlertDialogFragment alertDialog;
    HandSignFragment confirmNoCardFragment;

    private void showOrderConfirm(View view) {
        if (confirmNoCardFragment == null) {
            confirmNoCardFragment = new HandSignFragment();
        }
        // Request 11501 routes the signing result back to onActivityResult, which passes it on to
        // this fragment's target.
        confirmNoCardFragment.setTargetFragment(this, 11501);
        if (!confirmNoCardFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, confirmNoCardFragment, "orderConfirmNoCardHandSignedFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(confirmNoCardFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Codes -10001 to -10003 are network failures and get a settings button with request 1000.
     * Every other code, including the default, closes under request 1100, which resets the user
     * info and leaves the screen.
     */
    private void showErrorDialog(int code, Fragment target, String err) {
        switch (code) {
            case -20001:
                alertDialog = AlertDialogFragment.newInstance("提醒：系统异常", err, null, "关闭");
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20002:
                alertDialog = AlertDialogFragment.newInstance("提醒：系统异常", err, null, "关闭");
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20003:
                alertDialog = AlertDialogFragment.newInstance("提醒：系统异常", err, null, "关闭");
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -20004:
                alertDialog = AlertDialogFragment.newInstance("提醒：系统异常", err, null, "关闭");
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10001:
                alertDialog = AlertDialogFragment.newInstance("提醒：网络异常", err, "设置网络", "关闭");
                alertDialog.setTargetFragment(target, 1000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10002:
                alertDialog = AlertDialogFragment.newInstance("提醒：网络访问超时", err, "设置网络", "关闭");
                alertDialog.setTargetFragment(target, 1000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10003:
                alertDialog = AlertDialogFragment.newInstance("提醒：网络访问异常", err, "设置网络", "关闭");
                alertDialog.setTargetFragment(target, 1000);
                alertDialog.show(getFragmentManager(), null);
                break;
            case -10009:
                alertDialog = AlertDialogFragment.newInstance("提醒：系统异常", err, null, "关闭");
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
            default:
                // Unlisted codes use the title "失败" and the cancelable variant with false.
                alertDialog = AlertDialogFragment.newInstanceCancelable("失败", err, null, "关闭", false);
                alertDialog.setTargetFragment(target, 1100);
                alertDialog.show(getFragmentManager(), null);
                break;
        }
    }

    private void fetchPdf() {
        // A call that ClickThrottle treats as too quick after the previous one starts no query.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        ProductQueryTask queryTask = new ProductQueryTask(getActivity());
        queryTask.setCallback(this);
        queryTask.execute();
    }

    private void bindViews(View rootView) {
        ImageView backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener((v) -> onBackClicked(v));

        pdfView = rootView.findViewById(R.id.artPdf);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener((v) -> {
            onCancelClicked(v);
        });
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener((v) -> {
            showOrderConfirm(v);
        });
    }

    /**
     * Reads in 2048-byte chunks until the stream returns -1 and collects all decompressed bytes in
     * memory.
     */
    public static byte[] gunzip(GZIPInputStream gzipStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int read = 0;
        while ((read = gzipStream.read(data, 0, 2048)) != -1) {
            out.write(data, 0, read);
        }
        return out.toByteArray();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    // The content arrives encoded and gzipped
    public void showPdf(String fileContent) {
        // The regex matches a literal backslash followed by n or r, so escaped line breaks left in
        // the text are removed before decoding.
        fileContent = fileContent.replaceAll("\\\\n", "");
        fileContent = fileContent.replaceAll("\\\\r", "");
        try {
            TextDecoder textDecoder = new TextDecoder();
            // Spaces are removed as well, so the decoder sees one unbroken string. Its bytes must
            // form a gzip stream.
            byte[] inputByte = textDecoder.decodeString(fileContent.replace(" ", ""));
            ByteArrayInputStream in = new ByteArrayInputStream(inputByte);
            GZIPInputStream gzipin = new GZIPInputStream(in);
            byte[] content = gunzip(gzipin);
            // Opens at page 0 with vertical swiping.
            pdfView.fromBytes(content).swipeHorizontal(false)
                    .enableSwipe(true)
                    .defaultPage(0).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_pdf, container, false);
        app = (WxhApplication) getContext().getApplicationContext();
        bindViews(contentView);
        fetchPdf();
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Reports RESULT_CANCELED to the target fragment, so the caller can tell backing out apart
        // from a signed result.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, resultIntent);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProductResult(JSONObject result) {
        String err = "暂时无法完成小号订购，请稍后重新尝试。";
        try {
            // A reply without "code" throws here and shows the default message in a toast. When
            // "err" is missing, optString gives an empty string, which replaces the default
            // message.
            int status = result.getInt("code");
            err = result.optString("err");

            // data.pdfInfo is read only for status 0, since an error reply carries no data. A
            // success without it goes to the catch and shows a toast.
            if (status != 0) {
                showErrorDialog(status, this, err);
            } else {
                JSONObject resultObject = result.getJSONObject("data");
                String pdfInfo = resultObject.getString("pdfInfo");
                showPdf(pdfInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(app, err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the positive button opens network settings. Either way the dialog is
                    // dismissed.
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                alertDialog.dismiss();
                break;

            case 1100:
                alertDialog.dismiss();
                // Clears the user info and posts true through BooleanNotifier before reporting
                // cancel to the target and leaving.
                app.getUserInfo().reset();
                BooleanNotifier.getInstance().postFlag(true);
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                getFragmentManager().popBackStack();
                break;

            case 11501:
                // Passes the signing fragment's result code through unchanged, with an empty
                // intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }
}
