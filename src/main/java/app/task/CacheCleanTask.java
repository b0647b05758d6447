/*
 * Sends a cancel-user request for one sub-account off the UI thread and reports the outcome to a
 * callback. onPreExecute shows a loading dialog. doInBackground checks connectivity, calls
 * CancelUserApi, and turns network and parse failures into synthetic JSON replies. onPostExecute
 * dismisses the dialog and reads the reply's code; on code 0 it stores the server's delaytime and
 * the removal time in the "wxh" preferences and drops the matching sub-account from the
 * application's list. setCallback must be called before the task finishes, because onPostExecute
 * calls the callback on every path.
 */
package app.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Date;
import java.net.SocketTimeoutException;

import app.api.CancelUserApi;
import app.model.OrderInfo;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheCleanTask extends AsyncTask<Void, Void, JSONObject> {

    public static final String TAG = CacheCleanTask.class.getSimpleName();

    /**
     * Set from the application's main number, not from a token, and sent as the first argument of
     * cancelUser.
     */
    private String token;
    private String userName;
    private String requestType;
    private String requestBody;
    private FragmentActivity activity;
    private WxhApplication app;
    private TaskCallback callback;

    /**
     * Package-private; if it is still null when the task starts, onPreExecute creates one with a
     * loading message.
     */
    MessageDialogFragment loadingDialog;

    /**
     * The second argument carries a message, not an array: it is empty on success, otherwise it is
     * the server's err text or a generated message.
     */
    public interface TaskCallback {
        void onResult(int code, String cancelProcessJSONArray);
    }


    public CacheCleanTask(FragmentActivity activity, String userName
            , String requestType, String requestBody) {
        this.activity = activity;
        app = (WxhApplication) activity.getApplication();
        this.token = app.getMainNumber();
        this.userName = userName;
        this.requestType = requestType;
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        // Without a connection no request is made, and the synthetic reply with code -10001 goes
        // straight to onPostExecute.
        boolean netWorkStatus = NetworkUtils.isNetworkAvailable(activity);

        if (!netWorkStatus) {
            return JsonResponses.buildResponse(-10001
                    , "NetworkInfo isn't Connected");
        }
        CancelUserApi cancelApi = new CancelUserApi(app.getAccessToken());
        JSONObject js = new JSONObject();
        try {
            // Request timestamp with millisecond precision, 17 digits in the pattern shown.
            String timeStr = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
            result = cancelApi.cancelUser(this.token, "android" + AppInfoUtils.getVersionName(activity), timeStr, this.userName
                    , this.requestType, this.requestBody);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first to
            // get its own code, -10002.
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
        // This value never reaches the callback: getInt either replaces it or throws, and the
        // catch then reports -10009.
        int code = -3000;
        try {
            code = result.getInt("code");

            String err = "";

            if (code == 0) {
                WxhApplication appContext = (WxhApplication) activity.getApplicationContext();
                SharedPreferences pref = activity.getSharedPreferences("wxh", 0);
                // 保存服务器返回的延时
                if (result.has("delaytime")) {
                    int delay = result.getInt("delaytime");
                    // Writes only when the key is missing or the stored value differs, so an
                    // unchanged delay causes no commit.
                    if (!pref.contains("delaytime")) {
                        pref.edit().putInt("delaytime", delay).commit();
                    } else if (pref.getInt("delaytime", 0) != delay) {
                        pref.edit().putInt("delaytime", delay).commit();
                    }
                }
                // 记录本次移除时间
                pref.edit().putLong("lastremovetime", new Date().getTime()).commit();

                // The cancelled user is removed from the in-memory sub-account list by matching
                // its number.
                OrderInfo thisTimeOrderInfo = appContext.findSubAccountByNumber(this.userName);
                appContext.getSubAccounts().remove(thisTimeOrderInfo);

                callback.onResult(code, "");
            } else {
                if (result.has("err")) {
                    err = result.getString("err");
                } else {
                    // A failure reply without err still gives the callback a message, and that
                    // message includes the numeric code.
                    err = "服务器段返回未知错误，请稍后再试。code:" + code;
                }
                callback.onResult(code, err);
            }
        } catch (JSONException e) {
            callback.onResult(-10009, "数据解析失败，请稍后再试。");
        }

    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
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
