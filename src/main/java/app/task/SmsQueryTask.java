/*
 * Sends an SMS captcha request for a given phone number on a background thread, covers it with a
 * loading dialog, and hands the response JSON to a callback. Unlike the other tasks here, all
 * inputs come through the constructor rather than from the application. Failures map to the same
 * negative codes: -10001 for no network, -10002 for a timeout, -10003 for other I/O errors and
 * -10009 for a parse error.
 */
package app.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SendSmsCaptchaApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about an AsyncTask holding a reference to the activity.
 */
@SuppressLint("StaticFieldLeak")
public class SmsQueryTask extends AsyncTask<Void, Void, JSONObject> {
    MessageDialogFragment loadingDialog;
    private FragmentActivity activity;
    private String phoneNumber;
    private String channelCode;
    private String token;
    private QueryCallback callback;

    public SmsQueryTask(FragmentActivity activity, String phoneNumber, String channelCode, String token) {
        super();
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.channelCode = channelCode;
        this.token = token;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject object = null;
        SendSmsCaptchaApi api = new SendSmsCaptchaApi();
        if (!NetworkUtils.isNetworkAvailable(activity)){
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        }
        try {
            object = api.sendSmsCaptcha(phoneNumber, channelCode, token);
        } catch (SocketTimeoutException e) {
            // This catch must stay before the IOException catch, since SocketTimeoutException
            // extends IOException.
            object = JsonResponses.buildRtnResponse(-10002, "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            object = JsonResponses.buildRtnResponse(-10003, "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            object = JsonResponses.buildRtnResponse(-10009, "数据解析失败，请稍后再试。");
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        loadingDialog.dismiss();
        // The callback receives the JSON unchanged, so interpreting its code is left to the
        // caller. The callback must be set before execute.
        callback.onQueryResult(object);
        object.toString();
    }

    public void setCallback(QueryCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public interface QueryCallback {
        void onQueryResult(JSONObject json);
    }
}
