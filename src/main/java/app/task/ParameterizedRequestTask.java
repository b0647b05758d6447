/*
 * Runs one message-validation check that carries a caller-supplied parameter, and reports a code
 * and message to a listener. At construction it copies the app id, server address and order id,
 * the product code of the user's target, and the parameter. onPreExecute shows a loading dialog.
 * doInBackground either returns a local -10001 error when offline or calls CheckValidMsgApi,
 * mapping exceptions to -10002, -10003 or -10009. onPostExecute dismisses the dialog, normalizes
 * the reply and calls the listener, which must be set before the task finishes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CheckValidMsgApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterizedRequestTask extends AsyncTask<Void, Void, JSONObject> {
    private String appId;
    private String serverUrl;
    private String accountId;
    private String extraParam;
    private String channelId;

    private FragmentActivity activity;
    MessageDialogFragment progressDialog;

    public ParameterizedRequestTask(FragmentActivity act, String param) {
        activity = act;
        WxhApplication app = (WxhApplication) activity.getApplication();
        appId = app.getMainNumber();
        serverUrl = app.getAccessToken();
        accountId = app.getUserInfo().getOrderId();
        extraParam = param;
        // The product code is read on the thread that builds the task, so getTarget() must return
        // a non-null object at that point.
        channelId = app.getUserInfo().getTarget().getProductCode();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            respJson = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            CheckValidMsgApi api = new CheckValidMsgApi(serverUrl);
            try {
                // Argument order: app id, "android" plus the version name, order id, the caller's
                // parameter, then the product code.
                respJson = api.checkValidMsg(appId, "android" + AppInfoUtils.getVersionName(activity), accountId, extraParam, channelId);
            } catch (SocketTimeoutException e) {
                respJson = JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
            } catch (IOException e) {
                respJson = JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
            } catch (JSONException e) {
                respJson = JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
            }
        }
        return respJson;
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        progressDialog.dismiss();
        obj.toString();

        String errMsg;
        int code;
        try {
            code = obj.getInt("code");
            // Code 0 counts as success and always gives an empty message, whatever err holds. Any
            // other code uses err if present, or else a fallback message with the code appended;
            // for example, code 7 gives a message ending in "code:7".
            if (code == 0) {
                errMsg = "";
            } else {
                if (obj.has("err")) {
                    errMsg = obj.getString("err");
                } else {
                    errMsg = "服务器段返回未知错误，请稍后再试。code:" + code;
                }
            }
        }catch (JSONException e) {
            // A missing or non-integer code ends up here and is reported as -10009 with the same
            // parse-failure text that doInBackground uses for a JSONException.
            code = -10009;
            errMsg = "数据解析失败，请稍后再试。";
        }

        // Runs on the UI thread after the dialog has been dismissed, so the listener can show its
        // own UI without the loading dialog on top.
        listener.onParamResult(code, errMsg);
    }

    private ParameterizedRequestListener listener;
    public interface ParameterizedRequestListener  {
        void onParamResult(int code, String err);
    }

    public void setListener(ParameterizedRequestListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        if (progressDialog == null) {
            progressDialog = MessageDialogFragment.newInstance("加载中...");
        }
        progressDialog.show(activity.getSupportFragmentManager(),null);
        super.onPreExecute();
    }
}
