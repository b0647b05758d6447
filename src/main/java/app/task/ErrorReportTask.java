/*
 * Sends a report to the upgrade API with the main number, the access token, a client string, a
 * phone number, and a reason, showing a loading dialog while it runs. The user id and token are
 * read from the application object when the task is built. Failure objects carry both a technical
 * message and a user-facing "err" message, with code -10001 for no network, -10002 for a timeout,
 * -10003 for other I/O errors, and -10009 for parse errors. onPostExecute reads "code" and "err"
 * and passes them to the callback together with the phone number and reason the task was given.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.UpgradeAiApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportTask extends AsyncTask<Void, Void, JSONObject> {

    private FragmentActivity activity;
    private String userId;
    private String appKey;
    private String phoneNo;
    private String reason;

    MessageDialogFragment loadingDialog;
    public ErrorReportTask(FragmentActivity activity, String phoneNo, String reason) {
        this.activity = activity;

        WxhApplication app = (WxhApplication)activity.getApplication();
        // The main number is sent as the user id, and the access token is sent as the API key.
        this.userId = app.getMainNumber();

        this.appKey = app.getAccessToken();
        this.phoneNo = phoneNo;
        this.reason = reason;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            result = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            new JSONObject();

            UpgradeAiApi api = new UpgradeAiApi(appKey);
            try {
                // The client string is "android" plus the app version name.
                result = api.upgradeAi(userId, "android"+ AppInfoUtils.getVersionName(activity), phoneNo, reason);
            } catch (SocketTimeoutException e) {
                result = JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
            } catch (IOException e) {
                result = JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
            } catch (JSONException e) {
                result = JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager(), null);

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject ret) {
        ret.toString();
        loadingDialog.dismiss();

        try {
            int code = ret.getInt("code");
            // A reply without an "err" field throws here, so the callback gets -10009 even when
            // "code" itself was read successfully.
            String err  = ret.getString("err");

            callback.onErrorReported(code, phoneNo, reason, err);

        } catch (JSONException e) {

            // The phone number and reason are passed back on failure too, so the caller can tell
            // which report this result belongs to.
            callback.onErrorReported(-10009, phoneNo, reason, "数据解析失败，请稍后再试。");
        }
    }

    private ErrorCallback callback;
    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    public interface ErrorCallback {
        void onErrorReported(int code, String phoneNo, String reason, String err);
    }
}
