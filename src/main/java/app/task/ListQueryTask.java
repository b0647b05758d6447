/*
 * Queries the blacklist API with the main number and a keyword, then turns the reply into a list
 * of numbers for the callback. The request runs off the UI thread behind a loading dialog.
 * Failures become objects that have only a code and a technical message: -10001 for no network,
 * -10002 for a timeout, -10003 for other I/O errors, and -10009 for parse errors. onPostExecute
 * always calls the callback exactly once, passing a null list whenever there are no numbers or the
 * code is not 0.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.net.SocketTimeoutException;

import app.api.GetBlackListApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListQueryTask extends AsyncTask<Void, Void, JSONObject> {

    private FragmentActivity activity;
    private String userId;
    private String appKey;
    private String keyword;

    MessageDialogFragment loadingDialog;
    public ListQueryTask(FragmentActivity activity, String query) {
        this.activity = activity;

        WxhApplication app = (WxhApplication)activity.getApplication();
        this.userId = app.getMainNumber();
        // The access token is used as the API key for the request.
        this.appKey = app.getAccessToken();

        this.keyword = query;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            result = JsonResponses.buildResponse(-10001, "NetworkInfo isn't Connected");
        } else {
            GetBlackListApi api = new GetBlackListApi(appKey);

            new JSONObject();
            try {
                result = api.getBlackList(userId, keyword);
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

        try {
            int code = ret.getInt("code");
            if (code == 0) {
                // "list" is a single comma-separated string, not a JSON array.
                String lists  = ret.getString("list");
                // An empty list string gives null rather than an empty list, so callers must check
                // for null even when the code is 0.
                if (lists.length()==0)
                    callback.onListLoaded(null, code);
                else {
                    // Example: "111,222," gives [111, 222], because split drops trailing empty
                    // strings. The list returned by Arrays.asList has a fixed size, so calling add
                    // or remove on it throws.
                    List<String> numbers = Arrays.asList(lists.split(","));
                    callback.onListLoaded(numbers, code);
                }

            } else {
                // A non-zero code from the server, or from the error objects built above, is
                // passed through with a null list.
                callback.onListLoaded(null, code);
            }
        } catch (JSONException e) {
            // A reply missing "code" or "list" is reported as -10009.
            callback.onListLoaded(null, -10009);
        }
    }

    private ListCallback callback;
    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }

    public interface ListCallback {
        void onListLoaded(List<String> list, int code);
    }
}
