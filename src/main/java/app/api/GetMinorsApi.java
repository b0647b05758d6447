/*
 * Fetches sub number information through an encrypted POST. Unlike most classes here, it stores no
 * token: getMinors takes the token on each call and sends it inside the JSON body as
 * "accessToken".
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取副号信息接口
 */
public class GetMinorsApi {

    public String baseUrl;
    public String apiUrl;

    public GetMinorsApi() {
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/manager/getMinorsV4";
    }

    /**
     * 获取副号信息
     *
     * @param accessToken 授权Token
     * @param appver 版本号（未发送）
     */
    public JSONObject getMinors(String accessToken, String appver)
            throws IOException, JSONException {

        JSONObject requestParams = new JSONObject();
        // The token is the only body field, since postEncrypted has no separate token argument.
        requestParams.put("accessToken", accessToken);

        return SecureHttpClient.postEncrypted(
                new URL(apiUrl),
                "POST",
                requestParams,
                2000,
                30000
        );
    }
}
