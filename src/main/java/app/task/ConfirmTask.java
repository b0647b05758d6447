/*
 * Switches one sub number on or off off the main thread, showing a loading dialog until the reply
 * is handled. Credentials are copied from WxhApplication when the task is constructed. Network and
 * parse failures become replies with negative codes, and onPostExecute passes the code to the
 * listener, which must be set with setListener before execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SetMinorPowerApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches a sub number on ("1") or off ("0") and reports the number, the switch type and the
 * code to ConfirmCallback, with a loading dialog shown meanwhile.
 */
public class ConfirmTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String accessToken;
    private String subMdn;
    /**
     * "1" for on, "0" for off; sent as is and returned as the callback's status.
     */
    private String switchType;

    private ConfirmCallback listener;
    /**
     * Package-visible, so a dialog set here before execute is shown instead of a fresh one.
     */
    MessageDialogFragment loadingDialog;

    public ConfirmTask(FragmentActivity act, String subMdn, String switchType) {
        activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        mainNumber = app.getMainNumber();
        accessToken = app.getAccessToken();
        this.subMdn = subMdn;
        this.switchType = switchType;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Offline, no request is made and -10001 is reported.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        }
        try {
            // Unlike the refuse-call and refuse-SMS tasks, this request carries no client version
            // tag.
            return new SetMinorPowerApi(accessToken).setMinorPowerOnOff(mainNumber, subMdn, switchType);
        } catch (SocketTimeoutException e) {
            // Must precede the IOException catch, since a timeout is also an IOException and would
            // otherwise get -10003.
            return JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            return JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            return JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        loadingDialog.dismiss();
        // A reply without "code" is reported as -10009.
        int code = result.optInt("code", -10009);
        // optInt also accepts a code sent as a numeric string; the number and switch type go back
        // as requested, whatever the code.
        listener.onConfirmDone(subMdn, switchType, code);
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    public interface ConfirmCallback {
        void onConfirmDone(String minorNumber, String status, int rc);
    }
}
