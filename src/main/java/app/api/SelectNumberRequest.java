/*
 * Sends number-selection data through SecureHttpClient.postSigned to one fixed endpoint. The
 * constructor stores appKey and derives endpointUrl from baseUrl once, so changing baseUrl later
 * has no effect unless buildUrl runs again.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// ========== 选号请求 ==========
public class SelectNumberRequest
{

    public String appKey;
    public String baseUrl;
    public String endpointUrl;

    public SelectNumberRequest(String appKey)
    {
        this.appKey = appKey;
        this.baseUrl = "https://service.example";
        buildUrl();
    }

    private void buildUrl()
    {
        endpointUrl = baseUrl + "/selectNumV4";
    }

    /**
     * 执行选号请求，JSON 数据加密，请求头签名
     */
    public JSONObject selectNumber(String userMdn, String appVer, String requestCode, String subMdn, String productCode,
            int useInfo) throws IOException, JSONException
    {
        // 构建业务请求
        JSONObject reqData = new JSONObject();
        // userMdn goes both into the encrypted body and to postSigned as mdn, with appKey as the
        // token for validmsg; timeouts are 2000 ms to connect and 60000 ms to read.
        reqData.put("userMdn", userMdn);
        reqData.put("appver", appVer);
        reqData.put("requestCode", requestCode);
        reqData.put("subMdn", subMdn);
        reqData.put("productCode", productCode);
        // useInfo goes out as its decimal string, so 1 becomes "1".
        reqData.put("useInfo", String.valueOf(useInfo));

        // 执行签名 POST 请求
        return SecureHttpClient.postSigned(new URL(endpointUrl), "POST", userMdn, appKey, reqData, 2000, 60000);
    }
}
