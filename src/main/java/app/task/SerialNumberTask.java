/*
 * Requests serial numbers for a product and phone in the background and reduces the JSON reply to
 * four plain callback values. A loading dialog covers the request. doInBackground produces either
 * the server reply or a local error object. onPostExecute reads "code" from that object: code 0
 * yields the numbers and their count, while any other code or a parse failure yields an error
 * message with count -1 and null numbers. setCallback must be called before execution ends.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.QueryNumsApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumberTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private SerialNumberCallback callback;
    private String accessToken;
    private String serverUrl;
    private String productCode;
    private String phone;

    public SerialNumberTask(FragmentActivity act, String productCode, String phone) {
        this.activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        // The application's main number is used as the token and its getAccessToken value as the
        // api's constructor argument.
        this.accessToken = app.getMainNumber();
        this.serverUrl = app.getAccessToken();
        this.productCode = productCode;
        this.phone = phone;
    }

    @Override
    protected void onPreExecute() {
        if(loadingDialog==null){
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Not initialised here; Java's definite-assignment rule ensures each branch below assigns
        // it before the return.
        JSONObject resultObj;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Local errors carry a code, an English detail and a user-facing message. Reading them
            // back depends on the fields JsonResponses writes.
            resultObj = (JsonResponses.buildResponseWithErr(
                    -10001,
                    "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。"));
        } else {
            QueryNumsApi api = new QueryNumsApi(serverUrl);
            try {
                // Built from a fixed prefix plus the app's version name, so version name "3.2"
                // gives "android3.2".
                String deviceCode = "android" + AppInfoUtils.getVersionName(activity);
                resultObj = api.queryNums(accessToken, deviceCode, productCode, phone);
            } catch (SocketTimeoutException err) {
                resultObj = (JsonResponses.buildResponseWithErr(
                        -10002, "task TimeoutException", "网络访问超时，请检查您的网络。"));
            } catch (IOException err) {
                resultObj = (JsonResponses.buildResponseWithErr(
                        -10003, "task IOException", "网络访问异常，请检查您的网络。"));
            } catch (JSONException err) {
                resultObj = (JsonResponses.buildResponseWithErr(
                        -10009, "task JSONException", "数据解析失败，请稍后再试。"));
            }
        }

        return resultObj;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        result.toString();

        loadingDialog.dismiss();

        try {
            // A missing or non-integer "code" throws JSONException here, which leads to the -10009
            // branch below.
            int errCode = result.getInt("code");
            if (errCode == 0) {
                // On success both "serialNumbers" and "numOfQry" are required; if either is
                // absent, the JSONException turns the result into -10009.
                String numbers = result.getString("serialNumbers");
                int countNumber = result.getInt("numOfQry");
                callback.onSerialNumberResult(errCode, countNumber, numbers, "");
            } else {
                // Uses the reply's "err" text when present, otherwise a generic message with the
                // code appended; for example, code 7 ends the message with "code:7".
                String errMsg = (result.has("err")) ? result.getString("err") : "服务器段返回未知错误，请稍后再试。code:" + errCode;
                // A count of -1 and null numbers mark a result with no data.
                callback.onSerialNumberResult(errCode, -1, null, errMsg);
            }
        } catch (JSONException err) {
            callback.onSerialNumberResult(-10009, -1, null, "数据解析失败，请稍后再试。");
        }

    }

    public void setCallback(SerialNumberCallback callback) {
        this.callback = callback;
    }

    public interface SerialNumberCallback {
        /**
         * On success errMsg is the empty string rather than null.
         */
        public void onSerialNumberResult(int errCode, int countNumber, String serialNumbers, String errMsg);
    }

    MessageDialogFragment loadingDialog;
}
