/*
 * Fetches, through a signed POST, the restricted-contact list for a sub number under the logged-in
 * account and returns the JSON reply. The body carries only userMdn and subMdn; no appver or
 * requestCode is sent.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取限制人事列表
 */
public class GetBlackListApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public GetBlackListApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        // Runs once from the constructor after baseUrl is assigned.
        apiUrl = baseUrl + "/wxh-server/app/getBlackList";
    }

    /**
     * 获取限制人事列表
     * @param subMdn : 当前操作号码
     * @param userMdn : 登陆账号
     */
    public JSONObject getBlackList(String userMdn, String subMdn)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("subMdn", subMdn);
        
        // userMdn is the account given to postSigned; subMdn travels only in the body.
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
