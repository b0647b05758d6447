/*
 * Sets the call-rejection state for a sub number through a signed POST and returns the JSON reply.
 * The constructor fixes apiUrl from baseUrl. setRefuseCall puts userMdn, appver, subMdn and
 * refuseCallState into the body and hands it, with userMdn and the stored token, to postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置拒接来电
 */
public class SetRefuseCallApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public SetRefuseCallApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    /**
     * Runs once from the constructor, after baseUrl is assigned.
     */
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/setRefuseCall";
    }

    /**
     * 设置拒接来电
     * @param subMdn        当前操作号码
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param refuseCallState   拒接来电状态
     */
    public JSONObject setRefuseCall(String userMdn, String appver, String subMdn,
                                       String refuseCallState)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // The state travels as a string, not a boolean, so whatever text the caller passes is
        // sent.
        requestParams.put("refuseCallState", refuseCallState);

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
