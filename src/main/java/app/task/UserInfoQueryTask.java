/*
 * Queries the server through SelectNumberRequest.selectNumber and, on success, starts a timed
 * session on the application's user info before reporting a code and message to a listener. The
 * constructor captures the app id, server address, order id, user-info tag, target product code
 * and network type. doInBackground either returns a local -10001 error when offline or calls the
 * server, mapping failures to -10002, -10003 or -10009. onPostExecute dismisses the loading dialog
 * and, on code 0, updates the user info. The listener must be set before the task finishes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Date;
import java.net.SocketTimeoutException;

import app.api.SelectNumberRequest;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoQueryTask  extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = UserInfoQueryTask.class.getSimpleName();

    private String appId;
    private String serverUrl;
    private String accountId;
    private String sessionToken;
    private String deviceId;
    /**
     * Holds the int returned by getNetworkType(); it is the only int argument passed to
     * selectNumber.
     */
    private int channelId;

    private FragmentActivity activity;
    MessageDialogFragment progressDialog;

    public UserInfoQueryTask(FragmentActivity act) {
        activity = act;
        WxhApplication app = (WxhApplication) activity.getApplication();
        appId = app.getMainNumber();
        serverUrl = app.getAccessToken();
        accountId = app.getUserInfo().getOrderId();
        // The tag and product code are read through getUserInfo(); getTarget() must return a
        // non-null object when the task is built.
        sessionToken = app.getUserInfo().getTag();
        deviceId = app.getUserInfo().getTarget().getProductCode();
        channelId = app.getNetworkType();
        new StringBuilder().append("useInfo:").append(app.getNetworkType());
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            respJson = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            SelectNumberRequest request = new SelectNumberRequest(serverUrl);
            try {
                // Argument order: app id, "android" plus the version name, order id, tag, product
                // code, then network type.
                respJson = request.selectNumber(appId, "android" + AppInfoUtils.getVersionName(activity), accountId, sessionToken, deviceId, channelId);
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
        String errMsg ;
        try {
            code = obj.getInt("code");
            // Code 0 changes the shared user info, in this order: set the deadline, start with a
            // duration, then set state 1. A missing selectTime makes getString throw, so code 0 is
            // overwritten with -10009 before the listener runs. In that case only the steps before
            // the throw have already taken effect.
            if (code == 0) {
                errMsg = "";
                WxhApplication app = (WxhApplication)activity.getApplicationContext();
                // selectTime is expected as a 14-digit value: four-digit year, then two digits
                // each for month, day, hour, minute and second.
                Date selectTime = DateUtils.parse(obj.getString("selectTime"), "yyyyMMddHHmmss");
                app.getUserInfo().setDeadline(selectTime);
                // 25 * 60 * 1000 = 1,500,000 ms is the value passed to start.
                app.getUserInfo().start(25*60*1000); // 25*60*1000: 25 min
                app.getUserInfo().setState((short)1);
            } else {
                // For non-zero codes, err is used when present; otherwise a fallback message ends
                // with the code, for example "code:9".
                if (obj.has("err")) {
                    errMsg = obj.getString("err");
                } else {
                    errMsg = "服务器段返回未知错误，请稍后再试。code:" + code;
                }
            }

        }catch (JSONException e) {
            code = -10009;
            errMsg = "数据解析失败，请稍后再试。";
        }

        // Called once per run on the UI thread. On success it runs after the user info has been
        // updated, so the listener sees the new deadline and state.
        listener.onUserInfoResult(code, errMsg);
    }

    private UserInfoQueryListener listener;
    public interface UserInfoQueryListener{
        void onUserInfoResult(int code, String err);
    }

    public void setListener(UserInfoQueryListener listener) {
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
