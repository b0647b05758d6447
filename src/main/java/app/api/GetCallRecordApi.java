/*
 * Fetches call records for a logged-in account through a signed POST and returns the JSON reply.
 * The body carries userMdn and lastRequestTs as given. The constructor fixes apiUrl, and
 * postSigned receives userMdn with the stored token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通话记录
 */
public class GetCallRecordApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public GetCallRecordApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/getCallRecord";
    }

    /**
     * 获取通话记录
     * @param userMdn 登录账号
     * @param appver 版本号（未发送）
     * @param lastRequestTs 上次请求时间戳
     */
    public JSONObject getCallRecord(String userMdn, String appver, String lastRequestTs)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        // lastRequestTs is put as the caller's string without parsing, so its format is whatever
        // the caller supplies.
        requestParams.put("lastRequestTs", lastRequestTs);
        requestParams.toString();
        // The account argument is userMdn, matching the body field.
        return SecureHttpClient.postSigned(
                new URL(apiUrl),
                "POST",
                userMdn,
                accessToken,
                requestParams,
                2000,
                60000
        );
    }
}
