/*
 * Sets the SMS-rejection state for a sub number through a signed POST and returns the JSON reply.
 * The constructor fixes apiUrl. setRefuseSms puts userMdn, appver, subMdn and refuseSmsState into
 * the body and posts it with userMdn and the token. RejectSmsApi uses its own rejectSmsOperation
 * path with an operation type instead.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒接短信接口
 */
public class SetRefuseSmsApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public SetRefuseSmsApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl +"/wxh-server/app/setRefuseSms";
    }

    /**
     * 拒接短信接口
     * @param subMdn        当前操作号码
     * @param userMdn       登陆账号
     * @param appver        版本号
     * @param refuseSmsState    短信拒接状态
     */
    public JSONObject setRefuseSms(String userMdn, String appver, String subMdn, String refuseSmsState)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("subMdn", subMdn);
        // The state is a string taken from the caller without any check of its value.
        requestParams.put("refuseSmsState", refuseSmsState);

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
