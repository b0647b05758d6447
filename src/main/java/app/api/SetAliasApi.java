/*
 * Sets an alias for a sub number through a signed POST and returns the JSON reply. The constructor
 * fixes apiUrl. setAlias copies userMdn, appver, subMdn and alias into the body and posts it with
 * userMdn and the stored token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置别名
 */
public class SetAliasApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public SetAliasApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/setAlias";
    }

    /**
     * 设置别名
     *
     * @param subMdn  当前操作号码
     * @param userMdn 登陆账号
     * @param appver  版本号
     * @param alias   别名
     */
    public JSONObject setAlias(String userMdn, String appver, String subMdn, String alias)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // The alias string is sent as given; this method checks neither its length nor its
        // content.
        requestParams.put("alias", alias);

        // userMdn, not subMdn, is the account argument for postSigned.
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
