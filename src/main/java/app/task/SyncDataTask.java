/*
 * Creates the pending sub number off the main thread while a loading dialog is shown. The
 * constructor copies the main number, token and the user's order id from WxhApplication. After a
 * reply with code 0, onPostExecute turns each entry of "data" into an OrderInfo, adds it to the
 * application's sub-account list and keeps that list ordered with RecordComparator, then reports
 * to the listener. Failures in the request or in reading the reply become negative codes, and
 * setListener must be called before execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import app.api.CreateMinorApi;
import app.model.OrderInfo;
import app.sort.RecordComparator;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the sub number of the pending application (its order id), with the informed-card
 * photo as Base64 when one was taken, adds the created number to the application's list, and
 * reports the code and "err" text to SyncCallback.
 */
public class SyncDataTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String accessToken;
    private String orderId;
    /**
     * Base64 text of the informed-card photo, or null when none was taken.
     */
    private String cardImg;

    private SyncCallback listener;
    /**
     * Package-visible; a dialog set here before execute replaces the default one.
     */
    MessageDialogFragment loadingDialog;

    /**
     * Without a photo the cardImg key is left out of the request.
     */
    public SyncDataTask(FragmentActivity act) {
        this(act, null);
    }

    public SyncDataTask(FragmentActivity act, String cardImg) {
        activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        mainNumber = app.getMainNumber();
        accessToken = app.getAccessToken();
        // Read once here, so the order id in the request is the one current when the task is
        // built.
        orderId = app.getUserInfo().getOrderId();
        this.cardImg = cardImg;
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
            // The client tag is "android" plus the version name; cardImg is passed as is, null
            // included.
            return new CreateMinorApi(accessToken).createMinor(mainNumber, "android" + AppInfoUtils.getVersionName(activity), orderId, cardImg);
        } catch (SocketTimeoutException e) {
            // Caught before IOException because it is a subclass; otherwise timeouts would get
            // -10003.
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
        int code;
        String err;
        try {
            // A missing or non-numeric "code" throws and ends in the catch below as -10009.
            code = result.getInt("code");
            // The server's "err" text is preferred; without it the code is appended, e.g. "code:5".
            err = code == 0 ? "" : result.optString("err", "服务器段返回未知错误，请稍后再试。code:" + code);
            // The created number comes back under "data" and joins the list, as with DataSyncTask.
            JSONArray data = code == 0 ? result.optJSONArray("data") : null;
            WxhApplication app = (WxhApplication) activity.getApplication();
            // The data != null test ends the loop at once when the code is non-zero or "data" is
            // absent, which still counts as success for code 0.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject minor = data.getJSONObject(i);
                // seqNo becomes the id that RecordComparator sorts on, and "minor" the number;
                // getString throws if either is missing.
                OrderInfo record = new OrderInfo(minor.getString("seqNo"), minor.getString("minor"), String.valueOf(1));
                // Absent flags default to "0" before parsing, so a record with none of these keys
                // gets 0 for type, status and mode.
                record.setType(Short.parseShort(minor.optString("tag11645", "0")));
                record.setStatus(Short.parseShort(minor.optString("tagAI", "0")));
                record.setSign(minor.optString("alias", ""));
                record.setMode(Short.parseShort(minor.optString("validStatus", "0")));
                // effectTime is optional; when present it is read in yyyyMMdd form, e.g.
                // "20240101" style eight digits, otherwise the date stays unset.
                if (minor.has("effectTime")) {
                    record.setDate(DateUtils.parse(minor.getString("effectTime"), "yyyyMMdd"));
                }
                // Both default to "1", which OptionTask and ChangeTask treat as interception and
                // rejection off.
                record.setRemark(minor.optString("refuseCallState", "1"));
                record.setNote(minor.optString("refuseSmsState", "1"));
                app.getSubAccounts().add(record);
                // Sorting after each add keeps the list in numeric seqNo order, e.g. "2" before
                // "10".
                Collections.sort(app.getSubAccounts(), new RecordComparator());
            }
        } catch (JSONException e) {
            // Records added before the exception stay in the list, though the caller is told
            // -10009.
            code = -10009;
            err = "数据解析失败，请稍后再试。";
        }
        listener.onSyncDone(code, err);
    }

    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }

    public interface SyncCallback {
        void onSyncDone(int errorCode, String error);
    }
}
