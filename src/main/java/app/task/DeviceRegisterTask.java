/*
 * Registers the device by sending its id, token, and a client string to the SMS captcha check API
 * on a background thread, showing a loading dialog meanwhile. When the network is unavailable the
 * API is not called and code -10001 is returned; timeouts, other I/O errors, and parse errors map
 * to -10002, -10003, and -10009 with user-facing messages. The response or error object goes
 * unchanged to the RegisterCallback, which must be set before execute.
 */
package app.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CheckSmsCaptchaApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task holds the activity in a field until it finishes, and the lint warning about that is
 * suppressed.
 */
@SuppressLint("StaticFieldLeak")
public class DeviceRegisterTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;

    private String deviceId;
    private String deviceToken;

    MessageDialogFragment loadingDialog;
    public DeviceRegisterTask(FragmentActivity activity, String deviceId, String deviceToken) {
        this.activity = activity;

        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        CheckSmsCaptchaApi service = new CheckSmsCaptchaApi();
        if (!NetworkUtils.isNetworkAvailable(activity))
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        try {
            // The client string is "android" followed by the app version name, for example
            // "android2.1.0" for version name "2.1.0".
            result = service.checkSmsCaptcha(this.deviceId, deviceToken, "android"+ AppInfoUtils.getVersionName(activity));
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
        // Dismisses the dialog shown in onPreExecute before handing over the result.
        loadingDialog.dismiss();
        callback.onRegistered(ret);
        ret.toString();
    }

    private RegisterCallback callback;
    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    public interface RegisterCallback {
        void onRegistered(JSONObject response);
    }
}
