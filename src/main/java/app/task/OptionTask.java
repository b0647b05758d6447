/*
 * Sets one sub number's call interception off the main thread, showing a loading dialog until
 * onPostExecute. The main number and token are snapshots from WxhApplication taken at
 * construction. Offline, timeout, I/O and parse failures are each folded into a reply with its own
 * negative code, and the outcome reaches the listener from setListener, which has to be set before
 * execute since it is called without a null check.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SetRefuseCallApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a sub number's call interception ("0" on, "1" off) and reports the code, the "err" text and
 * the state that was set to OptionCallback.
 */
public class OptionTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String accessToken;
    private String subMdn;
    private String state;

    private OptionCallback listener;
    /**
     * Package-visible, so a dialog set before execute is shown in place of a new one.
     */
    MessageDialogFragment loadingDialog;

    public OptionTask(FragmentActivity act, String subMdn, String state) {
        activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        mainNumber = app.getMainNumber();
        accessToken = app.getAccessToken();
        this.subMdn = subMdn;
        this.state = state;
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
            // Tagged with "android" and the app's version name, as in ChangeTask.
            return new SetRefuseCallApi(accessToken).setRefuseCall(mainNumber, "android" + AppInfoUtils.getVersionName(activity), subMdn, state);
        } catch (SocketTimeoutException e) {
            // Comes before the IOException catch because a timeout is an IOException too;
            // reversed, it would be reported as -10003.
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
        int code;
        String err;
        try {
            // Missing or non-numeric "code" throws here and is reported as -10009 by the catch.
            code = result.getInt("code");
            // The server's "err" text is preferred; without it the code is appended, e.g. "code:5".
            err = code == 0 ? "" : result.optString("err", "服务器段返回未知错误，请稍后再试。code:" + code);
        } catch (JSONException e) {
            code = -10009;
            err = "数据解析失败，请稍后再试。";
        }
        // "1" off is also the default that SyncDataTask stores for refuseCallState, so a record
        // made there matches state "1" here; state is echoed even when the call failed.
        listener.onOptionDone(code, err, state);
    }

    public void setListener(OptionCallback listener) {
        this.listener = listener;
    }

    public interface OptionCallback {
        void onOptionDone(int errorCode, String errorMessage, String status);
    }
}
