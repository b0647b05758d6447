/*
 * Uploads a crash record and returns the server reply: thread name, message, stack trace, phone
 * number and a map of extra details. It takes no access token. It uses SecureHttpClient.postPlain,
 * with no method string and no account argument, unlike the signed calls elsewhere in this
 * package.
 */
package app.api;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报异常崩溃信息
 */
public class CrashReportApi {
    
    public String apiUrl;
    public String baseUrl;
    
    public CrashReportApi() {
        this.baseUrl = "https://server.example";
        // Only the URL is prepared here; nothing else is stored between calls.
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/crash";
    }

    /**
     * 上报异常崩溃信息
     * @param threadName 线程名
     * @param message 异常信息
     * @param stackTraceInfo 堆栈信息
     * @param userMdn 手机号
     * @param infos 详细信息
     * @return JSONObject响应结果
     */
    public JSONObject reportCrash(String threadName, String message, String stackTraceInfo,
                                  String userMdn, Map<String, String> infos)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("threadName", threadName);
        requestParams.put("message", message);
        requestParams.put("stackTraceInfo", stackTraceInfo);
        requestParams.put("userMdn", userMdn);
        // The whole map is put as one value under "infos", and JSONObject decides how it is
        // written out.
        requestParams.put("infos", infos);

        return SecureHttpClient.postPlain(
            new URL(apiUrl),
            requestParams,
            2000,
            90000
        );
    }
}
