/*
 * Sends a signed empty-number filter query for the logged-in account and returns the JSON reply.
 * The constructor fixes apiUrl. queryNums builds the body, adding the number to check only when
 * one is given, then posts it with userMdn and the stored token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空号过滤接口
 */
public class QueryNumsApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public QueryNumsApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/qryNumsV4";
    }

    /**
     * 空号过滤接口
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param number        需要查询的号码（可选）
     * @param requestCode   请求码
     */
    public JSONObject queryNums(String userMdn, String appver, String number, String requestCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        // Null and "" both leave "number" out. Whitespace such as " " passes this test and is sent
        // without change.
        if (number != null && ! number.isEmpty()) {
            requestParams.put("number", number);
        }

        requestParams.put("requestCode", requestCode);

        // userMdn, not the queried number, is the account argument for postSigned.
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
