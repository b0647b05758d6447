/*
 * Posts a signed hall search for a logged-in account to one fixed server path and returns the
 * parsed JSON reply. The constructor stores the token and builds apiUrl once. searchBusiHall then
 * builds a small JSON body and hands it, with userMdn and the token, to
 * SecureHttpClient.postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public class BusiHallSearchApi {

    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public BusiHallSearchApi(String accessToken) {
        this.accessToken= accessToken;
        // baseUrl must be assigned before buildUrl runs; with the order flipped, apiUrl would
        // begin with the text "null".
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    /**
     * Runs only from the constructor, so assigning the public baseUrl later leaves apiUrl
     * unchanged.
     */
    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/certCard/busiHallSearch";
    }

    /**
     * 营业厅查询
     * @param hallName 营业厅名称搜索（可选）
     * @param userMdn 登陆账号
     * @param pageIndex 页码（未发送）
     * @param pageSize 每页数量（未发送）
     * @param requestCode 请求号
     */
    public JSONObject searchBusiHall(String hallName, String userMdn, int pageIndex,int pageSize, String requestCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        // hallName goes in only when StringUtils.isNotBlank returns true for it; otherwise the key
        // is absent from the body.
        if (StringUtils.isNotBlank(hallName)) {
            requestParams.put("hallName", hallName);
        }
        requestParams.put("userMdn", userMdn);
        requestParams.put("requestCode", requestCode);

        // userMdn travels both inside the body and as its own account argument to postSigned.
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
