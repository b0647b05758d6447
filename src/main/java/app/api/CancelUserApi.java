/*
 * Sends a signed request to cancel a sub number (subMdn) under the logged-in account and returns
 * the JSON reply. The constructor fixes apiUrl from baseUrl. cancelUser puts four required fields
 * and up to two optional reason fields in the body, then posts it with userMdn and the stored
 * token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelUserApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public CancelUserApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/cannelUserV4";
    }

    /**
     * 注销副号接口
     * @param userMdn       登陆账号
     * @param appVer        版本号
     * @param requestCode   请求号
     * @param subMdn        当前操作账号
     * @param cancelCause   注销原因
     * @param cancelMemo    注销备注
     */
    public JSONObject cancelUser(String userMdn, String appVer, String requestCode,
                                 String subMdn, String cancelCause, String cancelMemo)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        // The key here is "appVer" with a capital V, while most calls in this package send
        // "appver".
        requestParams.put("appVer", appVer);
        requestParams.put("subMdn", subMdn);
        requestParams.put("requestCode", requestCode);
        // Only null leaves "cancelCause" out; an empty string is still sent as "". cancelMemo
        // below follows the same rule.
        if (cancelCause != null) {
            requestParams.put("cancelCause", cancelCause);
        }
        if (cancelMemo != null) {
            requestParams.put("cancelMemo", cancelMemo);
        }

        // userMdn, not subMdn, is the account argument given to postSigned alongside the token.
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
