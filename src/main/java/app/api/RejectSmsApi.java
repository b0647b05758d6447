/*
 * Applies an SMS rejection operation to a sub number under the logged-in account through a signed
 * POST and returns the reply. The constructor fixes apiUrl. rejectSms copies its four arguments
 * into the body without change and posts it with userMdn and the token. SetRefuseSmsApi uses a
 * separate setRefuseSms path with a state value.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信拒收操作
 */
public class RejectSmsApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public RejectSmsApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";

        buildUrl();
    }
    /**
     * Runs once from the constructor after baseUrl is set.
     */
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/rejectSmsOperation";
    }

    /**
     * 短信拒收操作
     * @param subMdn        当前操作号码
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param operationType 操作类型
     */
    public JSONObject rejectSms(String userMdn, String appver, String subMdn,
                                       String operationType)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // operationType is sent as the caller's string; this method does not check its value.
        requestParams.put("operationType", operationType);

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
