/*
 * Posts a signed guardian verification request for an operating number and returns the reply. The
 * constructor sets the token and builds apiUrl once. checkCustomer puts userMdn, appver and
 * requestCode in the body and passes it to postSigned with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监管人认证接口
 */
public class CustCheckApi {

    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public CustCheckApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        // The path sits at the server root with no "/wxh-server" segment. It is built once, so
        // reassigning the public baseUrl afterwards has no effect on it.
        this.apiUrl = baseUrl + "/custCheckV4";
    }

    /**
     * 监管人认证接口
     * 
     * @param userMdn 操作号码
     * @param appver 版本号
     * @param requestCode 请求码
     */
    public JSONObject checkCustomer(String userMdn, String appver, String requestCode)
            throws IOException, JSONException {
        
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        requestParams.toString();
        // userMdn is the account argument; the token comes from the field set at construction.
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
