/*
 * Reads the scheduled power on/off setting of a sub number through a signed POST and returns the
 * reply. The constructor fixes apiUrl. getMinorCyclePowerOnOff sends only userMdn and subMdn, and
 * postSigned receives userMdn and the stored token as its account and token arguments.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主副号自动开关机状态
 */
public class GetMinorCyclePowerApi {
    
    public String accessToken;
    public String baseUrl;
    public String apiUrl;
    
    public GetMinorCyclePowerApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }
    
    private void buildUrl() {
        // SetMinorCyclePowerApi posts to the sibling path ending in setMinorCyclePowerOnOff.
        this.apiUrl = baseUrl + "/wxh-server/app/getMinorCyclePowerOnOff";

    }
    
    /**
     * 获取主副号自动开关机状态
     * @param userMdn 登陆号码
     * @param subMdn 查询号码
     * @return JSONObject响应结果
     */
    public JSONObject getMinorCyclePowerOnOff(String userMdn, String subMdn)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("subMdn", subMdn);

        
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
