/*
 * Retrieves an electronic agreement for a product through a signed POST and returns the JSON
 * reply. The constructor fixes apiUrl. getNoPagePaper puts userMdn, appver, requestCode and
 * productCode into the body and passes it to postSigned with userMdn and the token.
 * SubNoPagePaperApi posts to the sibling subNoPagePaper path.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取电子协议
 */
public class GetNoPagePaperApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public GetNoPagePaperApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/nopaper/getNoPagePaper";
    }

    /**
     * 获取电子协议
     * @param userMdn 登录账号
     * @param appver 版本号
     * @param requestCode 请求码
     * @param productCode 商品编码
     */
    public JSONObject getNoPagePaper(String userMdn,String appver ,
                                     String requestCode, String productCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        requestParams.put("productCode", productCode);

        // userMdn serves as both body field and account argument.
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
