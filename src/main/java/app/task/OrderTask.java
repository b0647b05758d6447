/*
 * Runs one paged search request off the main thread while a loading dialog is shown, then passes
 * the JSON reply to a callback. onPreExecute shows the dialog. doInBackground either builds a
 * local error object or calls the search api. onPostExecute dismisses the dialog and passes the
 * object on unchanged. setCallback must be called before the task finishes, because onPostExecute
 * calls the callback without a null check.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.BusiHallSearchApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private OrderCallback callback;
    private String accessToken;
    private String serverUrl;
    private String orderId;
    private int pageNum;
    private int pageSize;
    private String filter;

    public OrderTask(FragmentActivity act, String orderId, int pageNum, int pageSize, String filter) {
        this.activity = act;
        // The cast needs the activity's application to be a WxhApplication, or a
        // ClassCastException is thrown here. Its getMainNumber value is later sent as the token
        // argument, and its getAccessToken value becomes the api constructor argument.
        WxhApplication app = (WxhApplication) act.getApplication();
        this.accessToken = app.getMainNumber();
        this.serverUrl = app.getAccessToken();
        this.orderId = orderId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.filter = filter;
    }


    @Override
    protected void onPreExecute() {
        // Built on first use and kept in the field, so onPostExecute dismisses the same dialog
        // instance.
        if(loadingDialog==null){
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject resultObj = null;
        // With no network the search is skipped and the result is a local error object with code
        // -10001.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            resultObj = (JsonResponses.buildRtnResponse(
                    -10001,
                    "网络未打开，请检查您的网络。"));
        } else {
            BusiHallSearchApi api = new BusiHallSearchApi(serverUrl);
            try {
                resultObj = api.searchBusiHall(orderId, accessToken, pageNum, pageSize, filter);
            } catch (SocketTimeoutException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10002, "网络访问超时，请检查您的网络。"));
            } catch (IOException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10003, "网络访问异常，请检查您的网络。"));
            } catch (JSONException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10009, "数据解析失败，请稍后再试。"));
            }
        }
        return resultObj;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        loadingDialog.dismiss();
        // Server replies and the local error objects reach the callback through this same call.
        callback.onOrderResult(result);

        result.toString();
    }

    public void setCallback(OrderCallback callback) {
        this.callback = callback;
    }


    public interface OrderCallback {
        public void onOrderResult(JSONObject result);
    }

    MessageDialogFragment loadingDialog;
}
