/*
 * Sends a signed "upgrade AI" request for a sub number and returns the reply. The constructor
 * fixes apiUrl at the server root, with no "/wxh-server" segment. upgradeAi copies userMdn,
 * appver, subMdn and method into the body and posts it with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级AI
 */
public class UpgradeAiApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public UpgradeAiApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/upgradeAI";
    }

    /**
     * 升级AI
     *
     * @param subMdn 当前操作号码
     * @param userMdn 登陆账号
     * @param appver 版本号
     * @param method method方法参数
     */
    public JSONObject upgradeAi(String userMdn, String appver, String subMdn, String method)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // method is an ordinary body field holding the caller's string; the HTTP verb stays the
        // literal "POST" passed below.
        requestParams.put("method", method);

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
