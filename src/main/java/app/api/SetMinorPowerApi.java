/*
 * Turns power-on use of a sub number on or off through a signed POST and returns the reply. The
 * constructor fixes apiUrl, which sits under "/cloud" rather than the "/app" used by the
 * neighbouring sub-number calls. setMinorPowerOnOff sends userMdn, subMdn and setType, then posts
 * with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 副号开机启用或停用接口
 */
public class SetMinorPowerApi {

    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public SetMinorPowerApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/cloud/setMinorPowerOnOff";
    }

    /**
     * 副号开机启用或停用接口
     * @param subMdn        当前操作号码
     * @param userMdn       登陆账号
     * @param setType   设置类型
     */
    public JSONObject setMinorPowerOnOff(String userMdn, String subMdn, String setType) throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("subMdn", subMdn);
        // setType is sent as the given string; this method does not check its allowed values.
        requestParams.put("setType", setType);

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
