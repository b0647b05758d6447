/*
 * Fetches call records for the main number and its sub-accounts since the last saved sync time,
 * writes the type "1" records into the call log, and then moves the saved sync time forward. The
 * constructor gathers the main number, a comma-joined sub-account list, the last request time from
 * the "wxh" preferences, and the current time. doInBackground sends these to the record API and
 * turns network or parse failures into objects with negative codes. onPostExecute runs on the UI
 * thread, saves the entries, and stores the time taken at construction, not the time the response
 * came back.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.net.SocketTimeoutException;

import app.api.GetCallRecordApi;
import app.model.ContentInfo;
import app.model.OrderInfo;
import app.util.DateUtils;
import app.util.JsonResponses;
import calllog.CallLogSaver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取通话记录
public class CallRecordSyncTask extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = CallRecordSyncTask.class.getSimpleName();

    private Context context;
    private String phoneNo;
    private String mdnList;
    private String lastRequestTime;
    /**
     * Taken when the task is built; it becomes the next lastRequestTime only after a response with
     * code 0 has been processed.
     */
    private Date requestTime;

    WxhApplication app;

    public CallRecordSyncTask(Context context) {
        this.context = context;

        app = (WxhApplication)context.getApplicationContext();
        this.phoneNo = app.getMainNumber();

        Iterator<OrderInfo> iterator = app.getSubAccounts().iterator();

        // Joins names as "A,B," and then drops the trailing comma to give "A,B"; with no
        // sub-accounts the string stays empty and mdnList stays null.
        String allMdn = "";
        while(iterator.hasNext())
            allMdn += iterator.next().getName()+",";
        if (allMdn.length() >1)
            this.mdnList = allMdn.substring(0, allMdn.length()-1);

        SharedPreferences sp = context.getSharedPreferences("wxh", 0);
        // When nothing has been stored yet, the epoch default asks for records from the very
        // start.
        lastRequestTime = sp.getString("lastrequestts", "1970-01-01 00:00:00");
        requestTime = new Date();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            // Waits half a second before the request; an interrupt is only printed, and the
            // request still goes ahead.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        GetCallRecordApi api = new GetCallRecordApi(app.getAccessToken());
        new JSONObject();
        JSONObject result;
        try {
            // mdnList may be null here when the account has no sub-accounts.
            result = api.getCallRecord(phoneNo, mdnList, lastRequestTime);
        } catch (SocketTimeoutException e) {
            // Failures become objects with a negative code, so onPostExecute saves nothing and
            // leaves the stored sync time unchanged.
            result = JsonResponses.buildResponse(-10002, "task TimeoutException");
        } catch (IOException e) {
            result = JsonResponses.buildResponse(-10003, "task IOException");
        } catch (JSONException e) {
            result = JsonResponses.buildResponse(-10009, "task JSONException");
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject ret) {
        ret.toString();

        try {
            int code = ret.getInt("code");
            // Only code 0 saves entries and advances "lastrequestts"; any other code leaves it as
            // is, so the next run asks for the same window again.
            if (code == 0) {
                JSONArray lists = ret.getJSONArray("data");
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    // Records whose callType is anything other than "1" are skipped and not
                    // written to the call log.
                    if (list.getString("callType").equals("1")) {

                        DateUtils.parse(list.getString("startTime"),"yyyy-MM-dd HH:mm:ss");
                        DateUtils.parse(lastRequestTime,"yyyy-MM-dd HH:mm:ss");

                        CallLogSaver saver = new CallLogSaver();

                        ContentInfo infos = new ContentInfo();

                        //去掉号码的 0086 或 86 前缀
                        if (list.getString("otherMdn").startsWith("0086")) {
                            // Example: "008613800000000" becomes "13800000000"; a number starting
                            // with "86" loses two characters instead.
                            infos.setType(list.getString("otherMdn").substring(4));
                        } else if (list.getString("otherMdn").startsWith("86")) {
                            infos.setType(list.getString("otherMdn").substring(2));
                        }else {
                            infos.setType(list.getString("otherMdn"));
                        }

                        // The ContentInfo fields are reused for call data: code holds the sub
                        // number, title the start time, label the call ID, and type (set above)
                        // the other party's number.
                        infos.setCode(list.getString("subMdn"));
                        infos.setTitle(list.getString("startTime"));
                        infos.setLabel(list.getString("callID"));
                        // Inside this branch callType is already "1", so date is always "1" here.
                        infos.setDate(list.getString("callType").equals("1") ? "1" : "0");
                        infos.setUrl("0");
                        saver.saveCallEntry(context, infos);
                    }
                }

                SharedPreferences sp = context.getSharedPreferences("wxh", 0);
                // Uses the same pattern that the constructor's default string follows; commit
                // writes synchronously on the UI thread.
                sp.edit().putString("lastrequestts", DateUtils.format2(requestTime,"yyyy-MM-dd HH:mm:ss")).commit();
            }
        } catch (JSONException e) {
        }
    }
}
