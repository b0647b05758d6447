/*
 * Requests product information for the current user on a background thread, shows a loading dialog
 * meanwhile, and passes the raw JSON result straight to a callback. Credentials and the product
 * code come from the application at construction time. Connection and parse failures become error
 * JSON with negative codes, so the callback receives an object in every case. setCallback must be
 * called before execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.GetNoPagePaperApi;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductQueryTask extends AsyncTask<Void, Void, JSONObject> {
    MessageDialogFragment loadingDialog;
    private FragmentActivity activity;
    private String token;
    private String channelCode;
    private String serialNumber;
    private String productCode;
    private ProductCallback callback;

    public ProductQueryTask(FragmentActivity activity) {
        super();
        this.activity = activity;

        WxhApplication application = (WxhApplication) activity.getApplication();
        token = application.getMainNumber();
        channelCode = application.getAccessToken();
        serialNumber = application.getUserInfo().getOrderId();
        productCode = application.getUserInfo().getTarget().getProductCode();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject object = null;
        GetNoPagePaperApi api = new GetNoPagePaperApi(channelCode);
        // An unavailable network is reported as a -10001 response built locally, before the API is
        // contacted.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return JsonResponses.buildRtnResponse(-10001, "网络未打开，请检查您的网络。");
        }
        try {
            object = api.getNoPagePaper(token, "android" + AppInfoUtils.getVersionName(activity), serialNumber, productCode);
        } catch (SocketTimeoutException e) {
            // This catch comes ahead of the one for IOException, its superclass, so timeouts keep
            // their own -10002 code.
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
        // The dialog is dismissed before the callback runs, so it is gone whatever the callback
        // does with the result.
        loadingDialog.dismiss();
        callback.onProductResult(object);
        object.toString();
    }

    public void setCallback(ProductCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only when the field is still empty, then shown without a fragment
        // tag.
        if (loadingDialog == null)
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public interface ProductCallback {
        void onProductResult(JSONObject json);
    }
}
