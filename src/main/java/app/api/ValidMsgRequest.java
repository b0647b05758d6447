/*
 * Sends a verification-message request: the constructor fixes endpointUrl once, and sendValidMsg
 * posts userMdn, appver and requestCode through SecureHttpClient.postSigned with appKey as the
 * signing token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// ========== 验证码发送请求 ==========
public class ValidMsgRequest
{

    public String appKey;
    /** 基础 URL */
    public String baseUrl;
    /** 完整的接口地址，构建函数中赋值 */
    public String endpointUrl;

    /**
     * 初始化验证码发送请求，构造完整接口地址
     */
    public ValidMsgRequest(String appKey)
    {
        this.appKey = appKey;
        this.baseUrl = "https://service.example";
        buildUrl();
    }

    /**
     * 构建接口 URL：后缀接口名 /sendValidMsg，和基础地址拼接
     */
    private void buildUrl()
    {
        endpointUrl = baseUrl + "/sendValidMsg";
    }

    /**
     * 执行验证码发送请求，JSON 数据加密，请求头签名
     */
    public JSONObject sendValidMsg(String userMdn, String appVer, String requestCode) throws IOException, JSONException
    {
        // 构建业务请求
        JSONObject reqData = new JSONObject();
        // userMdn is also passed to postSigned for the validmsg header; timeouts are 2000 ms to
        // connect and 60000 ms to read, and the result is the decrypted reply or an error object.
        reqData.put("userMdn", userMdn);
        reqData.put("appver", appVer);
        reqData.put("requestCode", requestCode);

        // 执行请求
        return SecureHttpClient.postSigned(new URL(endpointUrl), "POST", userMdn, appKey, reqData, 2000, 60000);
    }
}
