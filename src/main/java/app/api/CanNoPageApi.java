/*
 * Sends a signed no-paper check for one account and returns the JSON reply. Only userMdn goes in
 * the body, and it is also passed with the stored token to postSigned. apiUrl is fixed once at
 * construction.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CanNoPageApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public CanNoPageApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    /**
     * Called only by the constructor after baseUrl is set; later changes to baseUrl do not reach
     * apiUrl.
     */
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/nopaper/canNoPage";
    }

    /**
     * 无纸化判断接口
     *
     * @param userMdn 登陆账号
     */
    public JSONObject canNoPage(String userMdn)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);

        // A malformed apiUrl fails here as a MalformedURLException, which is an IOException,
        // before any request is made.
        return SecureHttpClient.postSigned(
                new URL(apiUrl),
                "POST",
                userMdn,
                accessToken,
                requestParams,
                2000,
                90000
        );
    }
}
