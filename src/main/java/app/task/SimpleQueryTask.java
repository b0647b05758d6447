/*
 * Sends the main number to the no-page API on a background thread behind a loading dialog and
 * passes the JSON reply, or an error object, to the callback. With no network the API is not
 * called and code -10001 is returned; a timeout gives -10002, other I/O errors give -10003, and
 * parse errors give -10009, each with a user-facing message. The callback must be set before
 * execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CanNoPageApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleQueryTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String userId;
    private String appKey;

    MessageDialogFragment loadingDialog;
    public SimpleQueryTask(FragmentActivity activity, String query) {
        this.activity = activity;

        WxhApplication app = (WxhApplication)activity.getApplication();
        this.userId = app.getMainNumber();

        this.appKey = app.getAccessToken();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        CanNoPageApi service = new CanNoPageApi(appKey);
        if (!NetworkUtils.isNetworkAvailable(activity))
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        try {
            // Only the user id goes to the API; the access token was already given to the API's
            // constructor.
            result = service.canNoPage(this.userId);
        } catch (SocketTimeoutException e) {
            result = JsonResponses.buildRtnResponse(-10002, "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            result = JsonResponses.buildRtnResponse(-10003, "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            result = JsonResponses.buildRtnResponse(-10009, "数据解析失败，请稍后再试。");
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
        // The dialog is dismissed before the callback sees the result.
        loadingDialog.dismiss();
        callback.onResponse(ret);
        ret.toString();
    }

    private ResponseCallback callback;
    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public interface ResponseCallback {
        void onResponse(JSONObject response);
    }
}
