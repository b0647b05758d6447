/*
 * Loads a user's account details by mobile number on a background thread and writes them into the
 * application: main number, limits, feature flags, any pending order and the sub-account list. A
 * silent flag chooses between a visible loading dialog and a one-second pause before the request.
 * doInBackground converts network and parse failures into error JSON. onPostExecute reduces every
 * outcome to a code and message for the callback, which must be set before execute.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.Collections;
import java.net.SocketTimeoutException;

import app.api.GetMinorsApi;
import app.model.Order;
import app.model.OrderInfo;
import app.product.ProductCodeParser;
import app.sort.RecordComparator;
import app.ui.MessageDialogFragment;
import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.JsonResponses;
import app.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = UserInfoTask.class.getSimpleName();
    MessageDialogFragment loadingDialog;
    private FragmentActivity activity;
    private String mobileNumber;
    private boolean silent;
    private ResultCallback callback;

    /**
     * silent must not be null, since it is unboxed into the primitive field.
     */
    public UserInfoTask(FragmentActivity activity, String mobile, Boolean silent) {
        super();
        this.activity = activity;
        this.mobileNumber = mobile;
        this.silent = silent;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject result;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Error responses here carry both an internal detail string and a user-facing message,
            // unlike the buildRtnResponse results in the other tasks.
            result = JsonResponses.buildResponseWithErr(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
            return result;
        }

        GetMinorsApi minors = new GetMinorsApi();
        try {
            result = minors.getMinors(mobileNumber, "android" + AppInfoUtils.getVersionName(activity));
        } catch (SocketTimeoutException e) {
            result = JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            result = JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            result = JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        json.toString();
        // The dialog exists only when the task is not silent, so the dismissal is guarded by the
        // same flag that onPreExecute checks.
        if (!silent) loadingDialog.dismiss();
        int code;
        String err;
        try {
            code = json.getInt("code");

            if (code == 0) {
                JSONObject jsonObject0;
                WxhApplication application = (WxhApplication) activity.getApplicationContext();
                application.setMainNumber(json.getString("userMdn"));
                // The list is cleared before parsing, so on success it holds only this response's
                // records. A data value that is not an array leaves it empty.
                application.getSubAccounts().clear();

                if (json.has("limitMonth")) {
                    application.setLimitMonth(json.getString("limitMonth"));
                }
                if (json.has("limitNum")) {
                    application.setLimitNum(json.getString("limitNum"));
                }
                // When supportInformedCard is missing, the lock state defaults to 1.
                if (json.has("supportInformedCard")) {
                    application.setLockState((short) json.getInt("supportInformedCard"));
                } else {
                    application.setLockState((short) 1);
                }

                if (json.has("supportAI")) {
                    application.setAiSupport((short) json.getInt("supportAI"));
                } else {
                    // without the field, AI support is off
                    application.setAiSupport((short) 0);
                }

                // A noActive object describes a pending order. Its fields fill the user info, the
                // countdown is started from countdownTime, and the state is set to 2. Every field
                // read here is required; a missing one throws JSONException, which reports -10009.
                if(json.has("noActive")){
                    jsonObject0 = json.getJSONObject("noActive");
                    application.getUserInfo().setOrderId(jsonObject0.getString("requestCode"));

                    Order order = ProductCodeParser.parseProductCode(jsonObject0.getString("productCode"));
                    application.getUserInfo().setTarget(order);

                    application.getUserInfo().setTag(jsonObject0.getString("subMdn"));
                    // selectTime uses the full yyyyMMddHHmmss pattern, unlike the day-only dates
                    // in the records.
                    application.getUserInfo().setDeadline(DateUtils.parse(jsonObject0.getString("selectTime"), "yyyyMMddHHmmss"));
                    application.getUserInfo().start(jsonObject0.getLong("countdownTime"));
                    application.getUserInfo().setSubtitle(jsonObject0.getString("certNum"));
                    application.getUserInfo().setLabel(jsonObject0.getString("certName"));
                    application.getUserInfo().setState((short) 2);
                }


                Object dataObject = json.get("data");
                if (dataObject instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) dataObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject0 = jsonArray.getJSONObject(i);

                        // seqNo, minor, curStatus, alias, tag11645 and tagAI are required in each
                        // record. Only validStatus, aiEffectTime and the two refuse states are
                        // optional, and the refuse states default to "1".
                        OrderInfo record = new OrderInfo(jsonObject0.getString("seqNo"), jsonObject0.getString("minor"), jsonObject0.getString("curStatus"));
                        record.setSign(jsonObject0.getString("alias"));
                        record.setType(Short.parseShort(jsonObject0.getString("tag11645")));
                        record.setStatus(Short.parseShort(jsonObject0.getString("tagAI")));
                        if (jsonObject0.has("validStatus")) {
                            record.setMode(Short.parseShort(jsonObject0.getString("validStatus")));
                        }
                        if (jsonObject0.has("aiEffectTime")) {
                            record.setDate(DateUtils.parse(jsonObject0.getString("aiEffectTime"), "yyyyMMdd"));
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
                        application.getSubAccounts().add(record);
                    }
                    // The list is sorted once, after all records are added.
                    Collections.sort(application.getSubAccounts(), new RecordComparator());
                }
                err = "";
            } else if (json.has("err")) {
                err = json.getString("err");
            } else {
                // A nonzero code without err yields a generic message that ends with the numeric
                // code.
                err = "服务器段返回未知错误，请稍后再试。code:".concat("" + code);
            }
        } catch (JSONException e1) {
            // A JSONException here leaves in place any application values already set above and
            // any records already added.
            e1.printStackTrace();
            code = -10009;
            err = "数据解析失败，请稍后再试。";
        }
        Log.d(TAG, "code=" + code);
        Log.d(TAG, "err=" + err);
        callback.onResult(code, err);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (silent) {
            // no loading dialog, only a short delay before the request
            try {
                // onPreExecute runs on the main thread, so this one-second sleep holds that thread
                // before the background work starts.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (loadingDialog == null)
                loadingDialog = MessageDialogFragment.newInstance("加载中...");
            loadingDialog.show(activity.getSupportFragmentManager(), null);
        }
        super.onPreExecute();
    }

    public interface ResultCallback {
        void onResult(int code, String err);
    }
}
