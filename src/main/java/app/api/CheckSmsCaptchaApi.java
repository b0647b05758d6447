/*
 * Checks an SMS verification code for a phone number on the login path and returns the server's
 * JSON reply. It holds no access token. The body of userMdn, code and appver goes through
 * SecureHttpClient.postEncrypted rather than the signed path used by the token-holding calls.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSmsCaptchaApi {

    public String baseUrl;
    public String apiUrl;

    public CheckSmsCaptchaApi() {
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/login/checkSmsCaptcha";
    }

    /**
     * 校验短信验证码接口
     * @param userMdn       用户手机号
     * @param code          短信验证码
     * @param appver        当前版本号
     */
    public JSONObject checkSmsCaptcha(String userMdn, String code, String appver)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("code", code);
        requestParams.put("appver", appver);
        // The trailing 30000 is lower than the 60000 or 90000 used by the signed calls in this
        // package.
        return SecureHttpClient.postEncrypted(
                new URL(apiUrl),
                "POST",
                requestParams,
                2000,
                30000
        );
    }
}
