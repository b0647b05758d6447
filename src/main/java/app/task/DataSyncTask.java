/*
 * Fetches one page of records for a start/end time range on a background thread and merges them
 * into the application's shared sub-account list. The constructor snapshots credentials and the
 * product code from the application. onPreExecute shows a loading dialog that onPostExecute
 * dismisses. doInBackground turns network problems into error JSON with negative codes instead of
 * throwing, so onPostExecute always gets an object carrying a code. On code 0 it updates
 * preferences and appends records, then reports the code and error text to the callback, which
 * must be set before execute.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.net.SocketTimeoutException;

import app.api.SubNoPagePaperApi;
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

public class DataSyncTask extends AsyncTask<Void, Void, JSONObject> {
    MessageDialogFragment loadingDialog;
    private FragmentActivity activity;
    private String pageIndex, pageSize, startTime, endTime, token, channelCode, serialNumber, productCode;
    private SyncCallback callback;

    /**
     * Values from the application are read once here, so changes made to it after construction are
     * not seen by this task. Page index and size are passed through to the API as strings.
     */
    public DataSyncTask(FragmentActivity activity, String start, String end, String index, String size) {
        super();
        this.activity = activity;

        WxhApplication application = (WxhApplication) activity.getApplication();
        token = application.getMainNumber();
        channelCode = application.getAccessToken();
        serialNumber = application.getUserInfo().getOrderId();
        productCode = application.getUserInfo().getTarget().getProductCode();

        startTime = start;
        endTime = end;
        pageIndex = index;
        pageSize = size;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject object = null;
        SubNoPagePaperApi api = new SubNoPagePaperApi(channelCode);

        // The network check runs before any request; with no connection the task returns a -10001
        // response without calling the API.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        }
        try {
            object = api.subNoPagePaper(token, "android" + AppInfoUtils.getVersionName(activity), serialNumber, startTime, endTime, productCode, pageIndex, pageSize);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so it is caught first to get
            // the distinct -10002 code.
            object = JsonResponses.buildRtnResponse(-10002, "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            object = JsonResponses.buildRtnResponse(-10003, "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            object = JsonResponses.buildRtnResponse(-10009, "数据解析失败，请稍后再试。");
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        json.toString();
        loadingDialog.dismiss();
        int code;
        // This default message is kept when a JSONException is thrown before err is reassigned;
        // that path reports -10009.
        String err = "数据解析失败，请稍后再试。";
        try {
            code = json.getInt("code");
            if (code == 0) {
                WxhApplication application = (WxhApplication) activity.getApplicationContext();
                SharedPreferences preferences = activity.getSharedPreferences("wxh", Context.MODE_PRIVATE);
                // delaytime is written only when the response carries it and it is absent from
                // preferences or differs from the stored value, so an unchanged value causes no
                // write.
                if (json.has("delaytime")) {
                    if (!preferences.contains("delaytime")) {
                        preferences.edit().putInt("delaytime", json.getInt("delaytime")).commit();
                    } else {
                        if (preferences.getInt("delaytime", 0) != json.getInt("delaytime")) {
                            preferences.edit().putInt("delaytime", json.getInt("delaytime")).commit();
                        }
                    }
                }
                // Records the current time in epoch milliseconds after every successful response.
                preferences.edit().putLong("lastremovetime", new Date().getTime()).commit();

                JSONObject jsonObject0;
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject0 = jsonArray.getJSONObject(i);
                    // Each record starts with status "1". Remark and note below also fall back to
                    // "1" when their fields are missing.
                    OrderInfo record = new OrderInfo(jsonObject0.getString("seqNo"), jsonObject0.getString("minor"), String.valueOf(1));
                    if (jsonObject0.has("tag11645")) {
                        record.setType(Short.parseShort(jsonObject0.getString("tag11645")));
                    }
                    if (jsonObject0.has("tagAI")) {
                        record.setStatus(Short.parseShort(jsonObject0.getString("tagAI")));
                    }
                    if (jsonObject0.has("alias")) {
                        record.setSign(jsonObject0.getString("alias"));
                    }
                    if (jsonObject0.has("validStatus")) {
                        record.setMode(Short.parseShort(jsonObject0.getString("validStatus")));
                    }
                    if (jsonObject0.has("effectTime")) {
                        // effectTime is parsed with the day-only pattern yyyyMMdd.
                        record.setDate(DateUtils.parse(jsonObject0.getString("effectTime"), "yyyyMMdd"));
                    }
                    if (jsonObject0.has("refuseCallState")) {
                        record.setRemark(jsonObject0.getString("refuseCallState"));
                    } else {
                        record.setRemark(String.valueOf(1));
                    }
                    if (jsonObject0.has("refuseSmsState")) {
                        record.setNote(jsonObject0.getString("refuseSmsState"));
                    } else {
                        record.setNote(String.valueOf(1));
                    }
                    // Records are appended to the existing list rather than replacing it, and the
                    // list is re-sorted with RecordComparator after each addition.
                    application.getSubAccounts().add(record);
                    Collections.sort(application.getSubAccounts(), new RecordComparator());
                }
                err = "";
            } else if (json.has("err")) {
                err = json.getString("err");
            } else {
                // A nonzero code without an err field produces a generic message with the numeric
                // code appended.
                err = "服务器段返回未知错误，请稍后再试。code:".concat("" + code);
            }
        } catch (JSONException e1) {
            // A parse failure partway through the data array leaves the records already added in
            // the shared list.
            code = -10009;
        }
        callback.onSyncResult(code, err);
        json.toString();
    }

    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public interface SyncCallback {
        void onSyncResult(int code, String err);
    }
}
