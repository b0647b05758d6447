/*
 * Requests a graphic captcha with no input fields. An empty JSON object is posted through
 * SecureHttpClient.postEncrypted, without any token, and the reply comes back as parsed JSON.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptchaApi {

    public String baseUrl;
    public String apiUrl;

    public GetCaptchaApi() {
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/captcha/getCaptcha";
    }

    /**
     * 获取图形验证码接口
     */
    public JSONObject getCaptcha()
            throws IOException, JSONException {
        // The body is empty but is still built, because postEncrypted takes a JSONObject argument.
        JSONObject requestParams = new JSONObject();

        return SecureHttpClient.postEncrypted(
                new URL(apiUrl),
                "POST",
                requestParams,
                2000,
                30000
        );
    }
}
