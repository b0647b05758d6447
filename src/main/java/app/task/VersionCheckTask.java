/*
 * Fetches the app's remote version and configuration in the background, without a dialog. On a
 * reply with code 0 it stores optional settings in the application object, toggles a grayscale
 * display filter, and reports the version fields to the callback. The reply's "data" object holds
 * the version fields and flags, while action, notification, description and survey entries are
 * read from the top-level reply. Any JSONException during this parsing ends in a single -10009
 * callback with null fields. setCallback must be called before the task completes.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.GetVersionApi;
import app.model.IconItem;
import app.model.MenuItem;
import app.util.JsonResponses;
import app.util.NetworkUtils;

public class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = VersionCheckTask.class.getSimpleName();
    private VersionCallback callback;
    private FragmentActivity activity;

    /**
     * Only the activity is captured; the network check, the window and the preferences are all
     * reached through it.
     */
    public VersionCheckTask(FragmentActivity act) {
        this.activity = act;
    }


    /**
     * No loading dialog is shown, so the check runs without blocking the screen.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject resultObj;
        // Local errors here carry only a code and an English detail, and the callback receives
        // just the code.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            resultObj = (JsonResponses.buildResponse(
                    -10001,
                    "NetworkInfo isn't Connected"));
        } else {
            // Unlike the other tasks, this api is built without a server address argument.
            GetVersionApi api = new GetVersionApi();
            resultObj = new JSONObject();
            try {
                resultObj = api.getVersion();
            } catch (SocketTimeoutException err) {
                resultObj = (JsonResponses.buildResponse(
                        -10002, "task TimeoutException"));
            } catch (IOException err) {
                err.printStackTrace();
                resultObj = (JsonResponses.buildResponse(
                        -10003, "task IOException"));
            } catch (JSONException err) {
                err.printStackTrace();
                resultObj = (JsonResponses.buildResponse(
                        -10009, "task JSONException"));
            }
        }

        return resultObj;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        result.toString();
        try {
            // A missing "code" throws at once, giving -10009 before any application setting is
            // changed.
            int errCode = result.getInt("code");
            if (errCode == 0) {
                // The application context is cast, so it must be a WxhApplication.
                WxhApplication app = (WxhApplication) activity.getApplicationContext();
                JSONObject data = result.getJSONObject("data");
                // All five version keys are required inside "data"; if any is absent, the
                // JSONException turns the whole result into -10009.
                String versionCode = data.getString("versioncode");
                String versionName = data.getString("versionname");
                String apkUrl = data.getString("apkurl");
                String forceUpdate = data.getString("force");
                String forceVersionName = data.getString("forceversionname");
                // Each optional key is copied to the application only when present, so an absent
                // key leaves the previous value in place.
                if (data.has("notifyurl")) {
                    String notifyurl = data.getString("notifyurl");
                    app.setNotifyUrl(notifyurl);
                }
                if (data.has("notifyurlcode")) {
                    String notifyUrlCode = data.getString("notifyurlcode");
                    app.setNotifyUrlCode(notifyUrlCode);
                }

                if (data.has("qryIntervalTime")) {
                    int intervalTime = data.getInt("qryIntervalTime");
                    app.setQueryInterval(intervalTime);
                }
                if (data.has("qryNumInDay")) {
                    int perDayCount = data.getInt("qryNumInDay");
                    app.setQueryNumInDay(perDayCount);
                }
                if (data.has("orderStartTime")) {
                    String startTime = data.getString("orderStartTime");
                    app.setOrderStartTime(startTime);
                }
                if (data.has("orderEndTime")) {
                    String endTime = data.getString("orderEndTime");
                    app.setOrderEndTime(endTime);
                }
                if (data.has("enablegray")) {
                    SharedPreferences prefs = activity.getSharedPreferences("wxh", Context.MODE_PRIVATE);
                    boolean gray = prefs.getBoolean("enablegray", false);
                    // Only the string "1" enables gray mode; "0", "true" or any other value counts
                    // as disabled.
                    boolean enablegray = data.getString("enablegray").equals("1");
                    // The filter is applied only when the server flag differs from the stored one.
                    // For example, a stored false and a server value of "1" apply grayscale and
                    // store true; a later "1" changes nothing here.
                    if (gray != enablegray) {//灰度状态发生变化
                        View view = activity.getWindow().getDecorView();
                        Paint paint = new Paint();
                        if (enablegray) {
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));
                        }
                        // When enablegray is false the paint has no color filter, so this call
                        // replaces an earlier grayscale layer with a plain hardware layer.
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                        // commit writes the preference synchronously on the main thread, so the
                        // stored flag matches the applied state before the method continues.
                        prefs.edit().putBoolean("enablegray", enablegray).commit();
                    }
                }
                // Read from the top-level reply, not from "data". The URL, image and tag are
                // stored in the item's hint, title and subtitle, and the item is set even when
                // none of those keys exist.
                if (result.has("actionInfo")) {
                    JSONObject actionInfo = result.getJSONObject("actionInfo");
                    IconItem mIcon = new IconItem();
                    if (actionInfo.has("actionUrl")) {
                        mIcon.setHint(actionInfo.getString("actionUrl"));
                    }
                    if (actionInfo.has("actionImage")) {
                        mIcon.setTitle(actionInfo.getString("actionImage"));
                    }
                    if (actionInfo.has("actionTag")) {
                        mIcon.setSubtitle(actionInfo.getString("actionTag"));
                    }
                    app.setServiceConfig(mIcon);
                }
                // Each entry needs both "notifyMsg" and "notifyUrl". The list reaches the
                // application only after the whole array parses, so one bad entry leaves the
                // previous menu items in place.
                if (result.has("notifyInfo")) {
                    List<MenuItem> menuItems = new ArrayList<MenuItem>();
                    JSONArray notifyInfo = result.getJSONArray("notifyInfo");
                    for (int i = 0; i < notifyInfo.length(); i++) {
                        JSONObject notifyInfoItem = notifyInfo.getJSONObject(i);
                        MenuItem menuItem = new MenuItem();
                        menuItem.setTitle(notifyInfoItem.getString("notifyMsg"));
                        menuItem.setUrl(notifyInfoItem.getString("notifyUrl"));
                        menuItems.add(menuItem);
                    }
                    app.setMenuItems(menuItems);
                }

                // Both description keys are required at the top level. If one is missing, the
                // settings already applied above stay changed, yet the callback reports -10009.
                String productDescSupportAi = result.getString("productdescSupportAI");
                app.setProductDescSupportAi(productDescSupportAi);
                String productDescNoSupportAi = result.getString("productdescNoSupportAI");
                app.setProductDescNoSupportAi(productDescNoSupportAi);
                if(result.has("popWjUrl")){
                    String surveyUrl = result.getString("popWjUrl");
                    app.setSurveyUrl(surveyUrl);
                }

                // Reached only after every required key has parsed; forceUpdate is passed on as
                // the raw "force" string.
                callback.onVersionResult(errCode, versionCode, versionName, apkUrl, forceUpdate, forceVersionName);
            }
            else {
                // Any non-zero code, whether from the server or a local error object, reports
                // nulls for every version field.
                callback.onVersionResult(errCode, null, null, null, null, null);
            }
        } catch (JSONException err) {
            callback.onVersionResult(-10009, null, null, null, null, null);
        }

    }

    public void setCallback(VersionCallback callback) {
        this.callback = callback;
    }

    public interface VersionCallback {
        public void onVersionResult(int errCode, String versionCode, String versionName, String apkUrl, String forceUpdate, String forceVersionName);
    }

}
