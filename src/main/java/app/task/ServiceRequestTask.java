/*
 * The constructor copies the app id, server address and order id from the application object.
 * doInBackground sends them with the client version through ValidMsgRequest.sendValidMsg. When the
 * device is offline, no request is made and a local -10001 error object stands in for the reply.
 * Timeout, I/O and JSON failures become -10002, -10003 and -10009 objects. onPostExecute turns any
 * of these, or a real reply, into one code/message pair. setListener must be called before the
 * task finishes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.ValidMsgRequest;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the validation-code SMS request in the background and reports a code and message to the listener,
 * showing a loading dialog while it runs.
 */
public class ServiceRequestTask  extends AsyncTask<Void, Void, JSONObject>{
    private String appId;
    private String serverUrl;
    private String accountId;

    private FragmentActivity activity;
    MessageDialogFragment progressDialog;

    /**
     * The order id is read through getUserInfo(), so user info must already be present when the
     * task is constructed.
     */
    public ServiceRequestTask(FragmentActivity act) {
        activity = act;
        WxhApplication app = (WxhApplication) activity.getApplication();
        appId = app.getMainNumber();
        serverUrl = app.getAccessToken();
        accountId = app.getUserInfo().getOrderId();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            respJson = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            ValidMsgRequest api = new ValidMsgRequest(serverUrl);
            try {
                // Argument order: app id, "android" plus the version name (for example
                // "android3.1"), then the order id.
                respJson = api.sendValidMsg(appId, "android" + AppInfoUtils.getVersionName(activity), accountId);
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
        int code;
        String errMsg;
        try {
            code = obj.getInt("code");
            // Code 0 gives an empty message. Other codes use the server's err text, or a fallback
            // message ending with the code, such as "code:12" for code 12.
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
            // A reply with no integer code, or an err value that cannot be read as a string, is
            // reported as -10009 with the parse-failure text.
            code = -10009;
            errMsg = "数据解析失败，请稍后再试。";
        }

        // Called exactly once per run on the UI thread, after dismiss.
        listener.onServiceResult(code, errMsg);
    }

    private ServiceRequestListener listener;
    public interface ServiceRequestListener  {
        void onServiceResult(int code, String err);
    }

    public void setListener(ServiceRequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog stays in a field so onPostExecute dismisses the same instance; a second run
        // would reuse it.
        if (progressDialog == null) {
            progressDialog = MessageDialogFragment.newInstance("加载中...");
        }
        progressDialog.show(activity.getSupportFragmentManager(),null);
        super.onPreExecute();
    }
}
