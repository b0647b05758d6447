/*
 * Sends a signed request to create a sub number for the main account, optionally with a card image
 * string, and returns the JSON reply. The constructor fixes apiUrl from baseUrl. createMinor
 * builds the body and posts it with userMdn and the stored token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建副号接口
 */
public class CreateMinorApi {
    public String baseUrl;
    public String apiUrl;
    public String accessToken;

    public CreateMinorApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }
    /**
     * Called only from the constructor, after baseUrl is assigned.
     */
    private void buildUrl() {
        this.apiUrl = baseUrl + "/createMinorV42";
    }

    /**
     * 创建副号接口
     * 
     * @param userMdn 主账号号码
     * @param appver 版本号
     * @param requestCode 请求码
     * @param cardImg 图片数据（可选，为空时不传）
     */
    public JSONObject createMinor(String userMdn, String appver,
                                 String requestCode, String cardImg)
            throws IOException, JSONException {
        
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        
        // Only null leaves "cardImg" out; an empty string is still sent. Unlike OcrInfoApi, the
        // image arrives here already as a String and is put without change.
        if (cardImg != null) {
            requestParams.put("cardImg", cardImg);
        }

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
