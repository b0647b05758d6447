/*
 * Sends a user name and password through SetAliasApi.setAlias on a background thread and reports
 * the outcome to a listener together with the same two values. Unlike the sibling tasks, it reads
 * only the app id and server address from the application object, not user info. onPreExecute
 * shows a loading dialog. doInBackground returns either the server's JSON or a local error object
 * (-10001 offline, -10002 timeout, -10003 I/O, -10009 parse). onPostExecute turns that into one
 * code and message.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SetAliasApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoParamRequestTask  extends AsyncTask<Void, Void, JSONObject>{
    private String appId;
    private String serverUrl;
    private String userName;
    private String password;

    private FragmentActivity activity;
    MessageDialogFragment progressDialog;

    public TwoParamRequestTask(FragmentActivity act, String userName, String password) {
        activity = act;
        WxhApplication app = (WxhApplication) activity.getApplication();
        appId = app.getMainNumber();
        serverUrl = app.getAccessToken();
        this.userName = userName;
        // Both values are kept as given and are used twice: as request arguments and as listener
        // arguments.
        this.password = password;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            respJson = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            SetAliasApi api = new SetAliasApi(serverUrl);
            respJson = new JSONObject();
            try {
                // Argument order: app id, "android" plus the version name, user name, then
                // password.
                respJson = api.setAlias(appId, "android" + AppInfoUtils.getVersionName(activity), userName, password);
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
        int code;
        String errMsg;
        try {
            code = obj.getInt("code");
            // Code 0 gives an empty message. For other codes, err is used if present; otherwise a
            // fallback message ends with the code, for example "code:5".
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
            // A missing or non-integer code falls through to -10009, the same code doInBackground
            // uses for a JSONException.
            code = -10009;
            errMsg = "数据解析失败，请稍后再试。";
        }

        // userName and password are passed back unchanged, so the listener gets them with the
        // result without having to keep its own copy.
        listener.onTwoParamResult(code, errMsg, userName, password);
    }

    private TwoParamRequestListener listener;
    public interface TwoParamRequestListener {
        void onTwoParamResult(int code, String err, String userName, String password);
    }

    public void setListener(TwoParamRequestListener listener) {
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
