/*
 * Runs one schedule-slot request off the main thread, between a loading dialog shown in
 * onPreExecute and dismissed in onPostExecute. The main number and access token are read from
 * WxhApplication when the task is built, so later changes to them are not seen by this task. The
 * request goes through SetMinorCyclePowerApi, and each caught failure becomes a JSON reply with a
 * negative code. setListener must be called before execute, because onPostExecute hands the result
 * to the listener without a null check.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.SetMinorCyclePowerApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets one power schedule slot of a sub number: setType "1" on or "0" off, timeSet
 * "days,HHmmHHmm" such as "1:2:3:4:5,08002000". The list position, week type, setType, timeSet
 * and the code go back to ActionCallback.
 */
public class ActionTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String accessToken;
    private String subMdn;
    /**
     * Row of the slot in the caller's list; it is not sent to the server, only handed back so the
     * caller can update that row.
     */
    private int position;
    /**
     * Also left out of the request; it is only echoed to the callback, where the parameter is
     * called reportType.
     */
    private String weekType;
    private String setType;
    private String timeSet;

    private ActionCallback listener;
    /**
     * Package-visible, so a dialog placed here before execute is shown instead of a new one.
     */
    MessageDialogFragment loadingDialog;

    public ActionTask(FragmentActivity act, String subMdn, int position, String weekType, String setType, String timeSet) {
        activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        mainNumber = app.getMainNumber();
        accessToken = app.getAccessToken();
        this.subMdn = subMdn;
        this.position = position;
        this.weekType = weekType;
        this.setType = setType;
        this.timeSet = timeSet;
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
            // SocketTimeoutException is a subclass of IOException, so it must be caught first to
            // keep its own code, -10002.
            return new SetMinorCyclePowerApi(accessToken).setMinorCyclePowerOnOff(mainNumber, subMdn, setType, timeSet);
        } catch (SocketTimeoutException e) {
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
        // setType and timeSet are the requested values and are passed back on failure too, so only
        // the code tells whether the slot was set.
        listener.onActionDone(position, weekType, setType, timeSet, code);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public interface ActionCallback {
        void onActionDone(int position, String reportType, String isOpen, String timeSet, int errCode);
    }
}
