/*
 * Sends a signed cancel-order request and returns the server's JSON reply. The constructor keeps
 * the access token and derives apiUrl from baseUrl. cancelOrder packs userMdn, appver and
 * requestCode into a body and passes it with userMdn and the token to postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单
 */
public class CancelOrderApi {
    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public CancelOrderApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        // Unlike many endpoints in this package, this path sits directly under baseUrl without the
        // "/wxh-server" segment.
        this.apiUrl = baseUrl + "/cancelOrder";
    }

    /**
     * 取消订单
     *
     * @param userMdn    登陆账号
     * @param appver     版本号
     * @param requestCode 请求号
     */
    public JSONObject cancelOrder(String userMdn, String appver, String requestCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);

        // Passes 60000 as the last numeric argument, where several other calls in this package
        // pass 90000.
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
