/*
 * Sends one file's bytes for recognition on a background thread while a loading dialog is shown,
 * then gives the JSON reply to a callback along with the file type. The constructor keeps the
 * application object and the file arguments. doInBackground checks the network and calls the api,
 * mapping caught failures to coded error objects. onPostExecute closes the dialog before calling
 * back, and the callback must be set first.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.OcrInfoApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private UploadCallback callback;
    /**
     * Kept as a field, unlike in the sibling tasks, because the api's constructor argument is read
     * from it inside doInBackground rather than in the constructor.
     */
    WxhApplication application;
    private String accessToken;
    private String fileName;
    /**
     * The caller's array reference is stored as is, so changes made to it before doInBackground
     * runs are what the api receives.
     */
    private byte[] fileData;
    private int fileType;

    public UploadTask(FragmentActivity act, String fileName, int fileType, byte[] fileData) {
        this.activity = act;
        this.application = (WxhApplication) act.getApplication();
        // The main number serves as the token argument of the api call.
        this.accessToken = application.getMainNumber();
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileData = fileData;
    }

    @Override
    protected void onPreExecute() {
        if(loadingDialog==null){
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject resultObj = null;
        // Without a network connection no upload is attempted, and code -10001 is returned
        // instead.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            resultObj = (JsonResponses.buildRtnResponse(
                    -10001,
                    "网络未打开，请检查您的网络。"));
        } else {
            // getAccessToken is read at this point, on the background thread, not when the task
            // was built.
            OcrInfoApi api = new OcrInfoApi(application.getAccessToken());
            try {
                // The device code is "android" followed by the version name, for example
                // "android4.0" for version name "4.0".
                String deviceCode = "android" + AppInfoUtils.getVersionName(activity);
                resultObj = api.recognizeOcr(accessToken, deviceCode, fileName, fileType, fileData);
            } catch (SocketTimeoutException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10002, "网络访问超时，请检查您的网络。"));
            } catch (IOException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10003, "网络访问异常，请检查您的网络。"));
            } catch (JSONException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10009, "数据解析失败，请稍后再试。"));
            }
        }
        return resultObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        loadingDialog.dismiss();
        // fileType is passed back first, which lets one callback handle uploads of different types
        // and know which one finished.
        callback.onUploadResult(fileType, result);
        result.toString();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        public void onUploadResult(int type, JSONObject result);
    }

    MessageDialogFragment loadingDialog;
}
