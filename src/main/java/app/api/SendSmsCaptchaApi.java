/*
 * Asks the server to send an SMS code to a phone number. The body carries the number together with
 * a graphic captcha answer and its id. Like GetCaptchaApi and CheckSmsCaptchaApi, it posts through
 * postEncrypted without a token and returns the parsed reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码接口
 */
public class SendSmsCaptchaApi {
    public String baseUrl;
    public String apiUrl;

    public SendSmsCaptchaApi() {
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/login/smsCaptcha";
    }

    /**
     * 发送短信验证码
     * @param userMdn           用户手机号码
     * @param captchaCode       图形验证码
     * @param captchaId         图形验证码唯一标识id
     */
    public JSONObject sendSmsCaptcha(String userMdn, String captchaCode, String captchaId)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("captchaCode", captchaCode);
        requestParams.put("captchaId", captchaId);
        // No access token or account argument is passed, unlike the signed calls in this package.
        return SecureHttpClient.postEncrypted(
                new URL(apiUrl),
                "POST",
                requestParams,
                2000,
                30000
        );
    }
}
