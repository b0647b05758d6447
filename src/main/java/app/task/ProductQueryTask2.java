/*
 * Runs a paged product query on a background thread behind a loading dialog and forwards the
 * resulting JSON object to a callback unchanged. The constructor captures two application values
 * and the query arguments. doInBackground turns every failure it catches, including unexpected
 * exceptions, into a coded error object, so the callback receives an object on each of those
 * paths. The callback must be set before the task completes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import app.api.CheckCertMultiCardsApi;
import app.ui.MessageDialogFragment;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductQueryTask2 extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private ProductQueryCallback callback;
    private String accessToken;
    private String serverUrl;
    private String productCode;
    private int pageNum;
    private String keyword;

    public ProductQueryTask2(FragmentActivity act, String productCode, int pageNum, String keyword) {
        this.activity = act;
        WxhApplication app = (WxhApplication) act.getApplication();
        // getMainNumber supplies the token passed to the api, while getAccessToken supplies the
        // api's constructor argument. The cast fails if the application is not a WxhApplication.
        this.accessToken = app.getMainNumber();
        this.serverUrl = app.getAccessToken();
        this.productCode = productCode;
        this.pageNum = pageNum;
        this.keyword = keyword;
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
        // When the network check fails, no api object is created and code -10001 is returned.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            resultObj = (JsonResponses.buildRtnResponse(
                    -10001,
                    "网络未打开，请检查您的网络。"));
        } else {
            CheckCertMultiCardsApi api = new CheckCertMultiCardsApi(serverUrl);
            try {
                // The token comes first here, followed by product code, page number and keyword.
                resultObj = api.checkCertMultiCards(accessToken, productCode, pageNum, keyword);
            } catch (SocketTimeoutException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10002, "网络访问超时，请检查您的网络。"));
            } catch (IOException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10003, "网络访问异常，请检查您的网络。"));
            } catch (JSONException err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -10009, "数据解析失败，请稍后再试。"));
            } catch (Exception err) {
                resultObj = (JsonResponses.buildRtnResponse(
                        -19999, "服务器段返回未知错误，请稍后再试。"));
            }
        }
        return resultObj;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        loadingDialog.dismiss();
        // The dialog is dismissed first, then the same object that doInBackground returned is
        // handed over.
        callback.onProductQueryResult(result);

        result.toString();
    }

    public void setCallback(ProductQueryCallback callback) {
        this.callback = callback;
    }


    public interface ProductQueryCallback {
        public void onProductQueryResult(JSONObject result);
    }

    MessageDialogFragment loadingDialog;
}
