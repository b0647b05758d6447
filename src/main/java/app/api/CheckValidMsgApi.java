/*
 * Sends a signed request that checks a verification code for a product, returning the parsed JSON
 * reply. The constructor keeps the token and sets apiUrl. checkValidMsg puts all five arguments
 * into the body without condition and posts it with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验验证码
 */
public class CheckValidMsgApi {
    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public CheckValidMsgApi(String accessToken) {
        // Here baseUrl is set before the token. Only baseUrl matters to buildUrl, so those two
        // assignments can swap, but buildUrl must stay last.
        this.baseUrl = "https://server.example";
        this.accessToken = accessToken;
        buildUrl();
    }

    private void buildUrl() {
        // The path is at the server root, with no "/wxh-server" segment.
        this.apiUrl = baseUrl + "/checkValidMsg";
    }

    /**
     * 校验验证码
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param requestCode   请求号
     * @param validMsg      验证码
     * @param productCode   商品编码
     */
    public JSONObject checkValidMsg(String userMdn, String appver, String requestCode, 
                                      String validMsg, String productCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        requestParams.put("validMsg", validMsg);
        requestParams.put("productCode", productCode);

        // userMdn is both a body field and the account argument for postSigned.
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
