/*
 * Updates the restricted-contact list of a sub number through a signed POST; GetBlackListApi posts
 * to the matching getBlackList path. setBlackList sends userMdn, subMdn, setType and list, then
 * posts with userMdn and the token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置限制人事列表
 */
public class SetBlackListApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public SetBlackListApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/setBlackList";
    }

    /**
     * 设置限制人事列表
     *
     * @param subMdn     当前操作号码
     * @param userMdn    登陆账号
     * @param setType    设置类型
     * @param list       限制人号码
     */
    public JSONObject setBlackList(String userMdn, String subMdn, String setType, String list)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("subMdn", subMdn);
        requestParams.put("setType", setType);
        // list is a single string, not a JSON array, so any separator between several numbers must
        // already be in the caller's text.
        requestParams.put("list", list);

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
