/*
 * Shows a loading dialog, fetches a captcha from the API off the UI thread, and passes the
 * resulting JSON to the registered callback. With no network, doInBackground returns an error
 * object with code -10001 without calling the API. A timeout gives -10002, other I/O errors give
 * -10003, and parse errors give -10009, each carrying a user-facing message. setCallback must be
 * called before execute, because onPostExecute calls the callback without checking for null.
 */
package app.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.GetCaptchaApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class ConfigLoadTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;

    MessageDialogFragment loadingDialog;
    public ConfigLoadTask(FragmentActivity activity) {
        this.activity = activity;

        WxhApplication app = (WxhApplication)activity.getApplication();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        GetCaptchaApi service = new GetCaptchaApi();
        if (!NetworkUtils.isNetworkAvailable(activity))
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        try {
            result = service.getCaptcha();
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
        // The dialog is created only once per task instance; AsyncTask runs each instance only
        // once anyway.
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject ret) {
        // The dialog is dismissed before the callback runs, so the callback can show its own UI.
        loadingDialog.dismiss();
        callback.onConfigLoaded(ret);
        ret.toString();
    }

    private ConfigCallback callback;
    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public interface ConfigCallback {
        void onConfigLoaded(JSONObject config);
    }
}
