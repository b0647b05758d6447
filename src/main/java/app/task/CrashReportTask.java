/*
 * Sends one crash report through CrashReportApi on a background thread. The report carries the
 * thread name, exception message, full stack trace, app version and custom key/value data. The
 * constructor only stores its inputs. doInBackground builds the trace text, makes the call and
 * maps timeout, I/O and JSON failures to local error objects with codes -10002, -10003 and -10009.
 * There is no onPostExecute or listener, so nothing on the UI thread receives the result.
 */
package app.task;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.net.SocketTimeoutException;

import app.api.CrashReportApi;
import app.util.JsonResponses;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportTask  extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = CrashReportTask.class.getSimpleName();

    Thread thread;
    Throwable throwable;
    String appVersion;
    Map<String,String> customData;

    public CrashReportTask(Thread thread, Throwable throwable, String appVersion, Map<String,String> customData){
        this.thread = thread;
        this.throwable = throwable;
        this.appVersion = appVersion;
        this.customData = customData;
    }

    /**
     * Prints the stack trace into an in-memory StringWriter and returns the text, or an empty
     * string if printing throws; finally closes the PrintWriter on both paths.
     */
    private String getStackTraceString(Throwable tr) {
        PrintWriter pw;
        pw = null;
        StringWriter sw = new StringWriter();
        try{
            pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
        }catch (Exception e){
            return "";
        }finally {
            if (pw != null) {
                pw.close();
            }
        }
        return sw.toString();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject respJson;
        CrashReportApi api = new CrashReportApi();
        try {
            new StringBuilder().append("thread: ").append(thread.getName());
            // getMessage() is null for a throwable created without a message, and it is passed on
            // unchanged in that case.
            respJson = api.reportCrash(thread.getName(), throwable.getMessage(), getStackTraceString(throwable),appVersion, customData);
            new StringBuilder().append("result: ").append(respJson);

        } catch (SocketTimeoutException e) {
            respJson = JsonResponses.buildResponseWithErr(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
        } catch (IOException e) {
            respJson = JsonResponses.buildResponseWithErr(-10003, "task IOException", "网络访问异常，请检查您的网络。");
        } catch (JSONException e) {
            respJson = JsonResponses.buildResponseWithErr(-10009, "task JSONException", "数据解析失败，请稍后再试。");
        }
        new StringBuilder().append("result: ").append(respJson);
        return respJson;
    }

}
