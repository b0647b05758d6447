/*
 * Runs in three steps: onPreExecute shows a loading dialog, doInBackground calls the api off the
 * main thread or builds a coded local error, and onPostExecute turns the JSON into plain callback
 * values. Failures are folded into errCode and errMsg instead of being thrown. The product code
 * passed to the constructor is returned unchanged in the callback.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.RejectSmsApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the SMS count for a phone and product and reports it through one callback on every path.
 * setListener must be called before execute.
 */
public class SmsCountTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private SmsCountCallback callback;
    private String accessToken;
    private String serverUrl;
    private String phone;
    private String productCode;

    public SmsCountTask(FragmentActivity act, String phone, String productCode) {
        this.activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        // getMainNumber feeds the api's token argument and getAccessToken the api's constructor.
        // The activity's application must be a WxhApplication.
        this.accessToken = app.getMainNumber();
        this.serverUrl = app.getAccessToken();
        this.phone = phone;
        this.productCode = productCode;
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
        JSONObject resultObj;
        // No network means no request is made, and code -10001 flows through the same parsing as a
        // server reply.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            resultObj = (JsonResponses.buildResponseWithErr(
                    -10001,
                    "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。"));
        } else {
            RejectSmsApi api = new RejectSmsApi(serverUrl);
            resultObj = new JSONObject();
            try {
                // For example, version name "1.0.5" produces device code "android1.0.5".
                String deviceCode = "android" + AppInfoUtils.getVersionName(activity);
                resultObj = api.rejectSms(accessToken, deviceCode, phone, productCode);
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

        // These defaults mean a reply with code 0 and no "smsCount" key reaches the callback as
        // errCode 0, empty errMsg and null smsCount.
        int errCode = 0;
        String errMsg = "";
        String smsCountStr = null;
        try {
            // If "code" is absent, getInt throws and the catch below replaces any values with
            // -10009 and the parse-failure message.
            errCode = result.getInt("code");
            if (errCode == 0) {
                if (result.has("smsCount")) {
                    smsCountStr = result.getString("smsCount");
                }
            } else {
                // Prefers the reply's "err" text; without it, a generic message ending in the code
                // is used, so code 12 gives "...code:12".
                errMsg = (result.has("err")) ? result.getString("err") : "服务器段返回未知错误，请稍后再试。code:" + errCode;
            }
        } catch (JSONException err) {
            errCode = -10009;
            errMsg = "数据解析失败，请稍后再试。";
        }
        // Called exactly once after the try block, whichever branch ran. The echoed productCode
        // lets a caller with several tasks running match each reply to its product.
        callback.onSmsCountResult(errCode, errMsg, productCode, smsCountStr);
    }


    public void setListener(SmsCountCallback callback) {
        this.callback = callback;
    }

    public interface SmsCountCallback {
        public void onSmsCountResult(int errCode, String errMsg, String productCode, String smsCount);
    }

    MessageDialogFragment loadingDialog;
}
