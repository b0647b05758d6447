/*
 * Submits a signature for a product's electronic agreement through a signed POST and returns the
 * JSON reply. The body holds the signature image, the signature data and the screen resolution.
 * The constructor fixes apiUrl. subNoPagePaper fills the body and posts it with userMdn and the
 * token. GetNoPagePaperApi fetches from the sibling getNoPagePaper path.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交签名接口
 */
public class SubNoPagePaperApi {
    
    public String accessToken;
    public String baseUrl;
    public String apiUrl;
    
    public SubNoPagePaperApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }
    
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/nopaper/subNoPagePaper";
    }
    
    /**
     * 提交签名接口
     * @param userMdn 登录账号
     * @param appVer 版本号
     * @param requestCode 请求码
     * @param signImg 签名图片
     * @param signData 签名数据
     * @param productCode 商品编码
     * @param resolutionX x轴分辨率
     * @param resolutionY y轴分辨率
     * @return JSONObject响应结果
     */
    public JSONObject subNoPagePaper(String userMdn, String appVer,
                                     String requestCode, String signImg,
                                     String signData, String productCode,
                                     String resolutionX, String resolutionY)
            throws IOException, JSONException {
        
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        // The key here is "appVer" with a capital V, as in CancelUserApi, while most calls here
        // send "appver".
        requestParams.put("appVer", appVer);
        requestParams.put("requestCode", requestCode);
        requestParams.put("productCode", productCode);
        // The resolutions are strings: a value of "1080" is sent as the text "1080", not the
        // number 1080.
        requestParams.put("resolutionX", resolutionX);
        requestParams.put("resolutionY", resolutionY);
        requestParams.put("signImg", signImg);
        requestParams.put("signData", signData);

        new StringBuilder().append("requestParams : ").append(requestParams);

        // userMdn is the account argument for postSigned, together with the token stored at
        // construction.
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
