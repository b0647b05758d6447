/*
 * Runs one cancel-order call off the main thread and passes the server's code and err text to a
 * listener. The constructor copies the app id, server address and order id from the application
 * object, so later changes there do not affect a task already built. onPreExecute shows a loading
 * dialog. doInBackground checks connectivity, calls CancelOrderApi and turns failures into local
 * error JSON. onPostExecute dismisses the dialog and reports the result. setListener must be
 * called before the task finishes, because onPostExecute calls the listener directly.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CancelOrderApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicRequestTask extends AsyncTask<Void, Void, JSONObject> {
    private String appId;
    private String serverUrl;
    private String accountId;

    private FragmentActivity activity;
    MessageDialogFragment progressDialog;

    public BasicRequestTask(FragmentActivity act) {
        activity = act;
        WxhApplication app = (WxhApplication) activity.getApplication();
        appId = app.getMainNumber();
        serverUrl = app.getAccessToken();
        accountId = app.getUserInfo().getOrderId();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        // When offline, no request is sent; a locally built object with code -10001 takes its
        // place, so onPostExecute handles it the same way as a server reply.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            respJson = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            respJson = new JSONObject();
            CancelOrderApi api = new CancelOrderApi(serverUrl);
            try {
                // The client field is "android" followed by the version name; for example, version
                // name 3.1 gives "android3.1".
                respJson = api.cancelOrder(appId, "android" + AppInfoUtils.getVersionName(activity), accountId);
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
        obj.toString();
        progressDialog.dismiss();

        // Unlike the sibling tasks, err is read for every code, including 0, so a reply without an
        // err field is reported as -10009 with the parse-failure message.
        try {
            int code = obj.getInt("code");
            String errMsg = obj.getString("err");
            listener.onRequestResult(code, errMsg);
        } catch (JSONException e){
            listener.onRequestResult(-10009,"数据解析失败，请稍后再试。");
        }
    }

    /**
     * Set through setListener; onPostExecute calls it once per run on the UI thread.
     */
    private BasicRequestListener listener;
    public interface BasicRequestListener {
        void onRequestResult(int code, String err);
    }

    public void setListener(BasicRequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is kept in a field so that onPostExecute dismisses the same instance shown
        // here.
        if (progressDialog == null) {
            progressDialog = MessageDialogFragment.newInstance("加载中...");
        }
        progressDialog.show(activity.getSupportFragmentManager(),null);
        super.onPreExecute();
    }
}
