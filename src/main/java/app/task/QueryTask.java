/*
 * Sends a repair-card request for a phone number and its SMS code off the UI thread, showing a
 * loading dialog meanwhile. doInBackground returns a synthetic JSON reply when there is no network
 * or when a timeout, I/O or parse error occurs, so onPostExecute always has a code to read. The
 * reply changes no local state: every code is handed to the callback together with the phone
 * number and any err text. The callback must be set before the task finishes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.RepairCardApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTask  extends AsyncTask<Void,Void,JSONObject> {

    /**
     * Holds the application's main number, sent as the first argument of repairCard.
     */
    private String token;
    private String serverUrl;
    private String phoneNumber;
    private String smsCode;
    private FragmentActivity activity;
    private DetailedTaskCallback callback;

    MessageDialogFragment loadingDialog;

    /**
     * Returns the phone number the task was built with, alongside the result code and the message.
     */
    public interface DetailedTaskCallback {
        void onResult(int code, String phoneNumber, String desc);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        boolean netWorkStatus = NetworkUtils.isNetworkAvailable(activity);

        if (!netWorkStatus) {
            // Code -10001 comes with a user-facing message, so the callback can show a reason even
            // though no request was sent.
            return JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected"
                    , "网络未打开，请检查您的网络。");
        }
        new JSONObject();
        // serverUrl holds app.getAccessToken(), taken once in the constructor.
        RepairCardApi repairCardApi = new RepairCardApi(this.serverUrl);
        try {
            // The client identifier is "android" followed by the app's version name.
            result = repairCardApi.repairCard(this.token, "android" + AppInfoUtils.getVersionName(activity),
                    this.phoneNumber, this.smsCode);
        } catch (SocketTimeoutException e) {
            result = JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            result = JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            result = JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        result.toString();
        loadingDialog.dismiss();
        try {
            int code = result.getInt("code");

            // A reply without "err" (a plain success) passes an empty message.
            String err = result.optString("err");

            // Nonzero server codes are passed through unchanged; the caller decides how to react
            // to each one.
            callback.onResult(code, this.phoneNumber, err);
        } catch (JSONException e) {
            // Reached when the reply lacks an integer code; reported with the same -10009 used for
            // parse errors in doInBackground.
            callback.onResult(-10009, this.phoneNumber, "数据解析失败，请稍后再试。");
        }
    }

    public void setCallback(DetailedTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * The main number and access token are read once here, so later changes in the application
     * object do not reach a task that is already built.
     */
    public QueryTask(FragmentActivity activity, String phoneNumber, String code) {
        this.activity = activity;
        WxhApplication app = (WxhApplication) activity.getApplication();
        this.token = app.getMainNumber();
        this.serverUrl = app.getAccessToken();
        this.phoneNumber = phoneNumber;
        this.smsCode = code;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager()
                , null);
        super.onPreExecute();
    }
}
