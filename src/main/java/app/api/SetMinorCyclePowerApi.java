/*
 * Writes the scheduled power on/off setting of a sub number through a signed POST and returns the
 * reply. It uses the counterpart path to GetMinorCyclePowerApi's. The constructor fixes apiUrl.
 * setMinorCyclePowerOnOff sends four fields and posts them with userMdn and the stored token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主副号自动开关机
 */
public class SetMinorCyclePowerApi {
    
    public String apiUrl;
    public String accessToken;
    public String baseUrl;
    
    public SetMinorCyclePowerApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }
    
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/app/setMinorCyclePowerOnOff";

    }
    
    /**
     * 设置主副号自动开关机
     * @param userMdn 登陆号码
     * @param subMdn 设置号码
     * @param setType 设置项
     * @param timeId 时间
     * @return JSONObject响应结果
     */
    public JSONObject setMinorCyclePowerOnOff(String userMdn, String subMdn, String setType, String timeId)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("subMdn", subMdn);
        requestParams.put("setType", setType);
        // The wire key must stay "timeID" with a capital D, whatever the parameter is called.
        requestParams.put("timeID", timeId);
        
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
