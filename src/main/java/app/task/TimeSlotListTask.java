/*
 * Loads the time-slot on/off states for a given date and the main number, then flattens them into
 * strings for the callback. The request runs on a background thread while a loading dialog is
 * shown. Failures become objects with only a code and a technical message: -10001 for no network,
 * -10002 for a timeout, -10003 for other I/O errors, and -10009 for parse errors. onPostExecute
 * reads the code first; only code 0 builds the slot list, and every path calls the callback
 * exactly once.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.net.SocketTimeoutException;

import app.api.GetMinorCyclePowerApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotListTask extends AsyncTask<Void, Void, JSONObject> {

    private FragmentActivity activity;
    private String userId;
    private String appKey;
    private String date;

    MessageDialogFragment loadingDialog;
    public TimeSlotListTask(FragmentActivity activity, String date) {
        this.activity = activity;

        WxhApplication app = (WxhApplication)activity.getApplication();
        this.userId = app.getMainNumber();
        this.appKey = app.getAccessToken();

        // The date string is passed to the API exactly as given, with no parsing or checks here.
        this.date = date;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            result = JsonResponses.buildResponse(-10001, "NetworkInfo isn't Connected");
        } else {
            GetMinorCyclePowerApi api = new GetMinorCyclePowerApi(appKey);

            new JSONObject();
            try {
                result = api.getMinorCyclePowerOnOff(userId, date);
            } catch (SocketTimeoutException e) {
                result = JsonResponses.buildResponse(-10002, "task TimeoutException");
            } catch (IOException e) {
                result = JsonResponses.buildResponse(-10003, "task IOException");
            } catch (JSONException e) {
                result = JsonResponses.buildResponse(-10009, "task JSONException");
            }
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
        ret.toString();
        loadingDialog.dismiss();

        int code;

        try {
            // If "code" cannot be read, the callback gets a null list with -10009, and nothing
            // else in the reply is examined.
            code = ret.getInt("code");
        } catch (JSONException e) {
            callback.onSlotsLoaded(null, -10009);
            return;
        }

        if (code == 0) {
            ArrayList<String> slots = new ArrayList<>();

            try {
                JSONArray lists  = ret.getJSONArray("data");

                for (int i=0; i<lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    // Each entry becomes "timeID,timeIDStatus"; for example, timeID "3" with
                    // status "1" gives "3,1".
                    slots.add(list.getString("timeID") + "," + list.getString("timeIDStatus"));
                }

                callback.onSlotsLoaded(slots, code);
            } catch (JSONException e) {
                // A bad entry or a missing "data" array still reports code 0, passing the slots
                // collected before the failure, which may be an empty list.
                callback.onSlotsLoaded(slots, code);
                return;
            }
        } else {
            // Any non-zero code, including the error codes built in doInBackground, gives a null
            // list.
            callback.onSlotsLoaded(null, code);
        }
    }

    private SlotCallback callback;
    public void setCallback(SlotCallback callback) {
        this.callback = callback;
    }

    public interface SlotCallback {
        void onSlotsLoaded(ArrayList<String> slot, int code);
    }
}
