/*
 * Sends a signed card replacement request for a sub number, carrying an ID image already in string
 * form, and returns the JSON reply. The constructor fixes apiUrl. repairCard puts all four
 * arguments into the body and posts it with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机补卡接口
 */
public class RepairCardApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public RepairCardApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        // The path sits at the server root, without "/wxh-server".
        this.apiUrl = baseUrl + "/repairCard";
    }

    /**
     * 手机补卡接口
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param subMdn        当前操作号码
     * @param cardImg       证件图片
     */
    public JSONObject repairCard(String userMdn, String appver, String subMdn, String cardImg)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // Unlike CreateMinorApi, cardImg is put with no null check, so no branch here leaves the
        // key out.
        requestParams.put("cardImg", cardImg);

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
