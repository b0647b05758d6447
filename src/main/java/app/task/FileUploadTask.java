/*
 * Uploads a file, with its name, type, and remark, to the identity comparison API for the main
 * number, showing a loading dialog during the request. The byte array given to the constructor is
 * sent as is from doInBackground. The access token is read from the application object when the
 * background work starts, not at construction. The callback receives either the API's JSON or an
 * error object with code -10001 for no network, -10002 for a timeout, -10003 for other I/O errors,
 * or -10009 for parse errors.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CompareIdentityApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String userId;

    private String remark;
    private String fileName;
    private String fileType;
    private byte[] fileData;
    WxhApplication app;

    MessageDialogFragment loadingDialog;
    public FileUploadTask(FragmentActivity activity, String fileName, String fileType, String remark, byte[] data) {
        this.activity = activity;
        this.app = (WxhApplication)activity.getApplication();
        this.userId = app.getMainNumber();

        this.fileName = fileName;
        this.fileType = fileType;
        this.remark = remark;
        // Keeps the caller's array reference, so the caller must not change the array before the
        // upload has run.
        this.fileData = data;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        CompareIdentityApi service = new CompareIdentityApi(app.getAccessToken());
        if (!NetworkUtils.isNetworkAvailable(activity))
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        try {
            // The client string is "android" plus the version name, and the user id is the main
            // number captured in the constructor.
            result = service.compareIdentity(this.userId, "android"+ AppInfoUtils.getVersionName(activity), fileName, fileType, remark, fileData);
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
        loadingDialog.dismiss();
        // The callback must have been set before execute, because it is called here without a null
        // check.
        callback.onUploaded(ret);
        ret.toString();
    }

    private UploadCallback callback;
    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        void onUploaded(JSONObject results);
    }
}
