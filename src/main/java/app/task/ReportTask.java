/*
 * Adds or removes one blacklist number for a sub number off the main thread, with a loading dialog
 * shown until the reply is handled. Main number and token are copied from WxhApplication in the
 * constructor. Failures are caught and returned as replies with negative codes, and onPostExecute
 * reports to the listener, which setListener must provide before execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SetBlackListApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds ("0") or removes ("1") one number on a sub number's blacklist and reports the act, the
 * number and the code to ReportCallback.
 */
public class ReportTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String accessToken;
    private String subMdn;
    /**
     * "0" adds the number and "1" removes it; the value goes back to the callback as act.
     */
    private String setType;
    private String number;

    private ReportCallback listener;
    /**
     * Package-visible; a dialog assigned before execute is reused.
     */
    MessageDialogFragment loadingDialog;

    public ReportTask(FragmentActivity act, String subMdn, String setType, String number) {
        activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        mainNumber = app.getMainNumber();
        accessToken = app.getAccessToken();
        this.subMdn = subMdn;
        this.setType = setType;
        this.number = number;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Offline, no request is made and -10001 is reported.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        }
        try {
            // No client version tag is sent, unlike the refuse-call, refuse-SMS and create
            // requests.
            return new SetBlackListApi(accessToken).setBlackList(mainNumber, subMdn, setType, number);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught ahead of IOException, its superclass, so timeouts
            // keep the code -10002.
            return JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            return JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            return JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        loadingDialog.dismiss();
        // A reply without "code" is reported as -10009.
        int code = result.optInt("code", -10009);
        // act and number are returned as requested, so the caller can tell which list entry the
        // code is for.
        listener.onReportDone(setType, number, code);
    }

    public void setListener(ReportCallback listener) {
        this.listener = listener;
    }

    public interface ReportCallback {
        void onReportDone(String act, String number, int errorCode);
    }
}
