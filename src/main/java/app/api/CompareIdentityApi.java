/*
 * Submits a signed identity comparison for a phone number: a name, an ID number and an image. It
 * returns the JSON reply. The constructor fixes apiUrl. compareIdentity Base64-encodes the raw
 * image bytes into a string field and posts the body with the stored token, using phoneNo in place
 * of userMdn.
 */
package app.api;

import android.util.Base64;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份比对接口
 */
public class CompareIdentityApi {

    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public CompareIdentityApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/identityCompareV4";
    }

    /**
     * 身份比对接口
     *
     * @param phoneNo 手机号
     * @param appver 版本号
     * @param requestCode 请求码
     * @param name 真实姓名
     * @param citizenId 身份证号码
     * @param queryPackage 图片二进制数据
     */
    public JSONObject compareIdentity(String phoneNo, String appver, String requestCode,
                                       String name, String citizenId, byte[] queryPackage)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("phoneNo", phoneNo);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        requestParams.put("name", name);
        // Wire keys differ from the parameter names: citizenId is sent as "citizen_id" and
        // queryPackage as "querypackage".
        requestParams.put("citizen_id", citizenId);
        // NO_WRAP yields one unbroken Base64 line with no newlines inside the JSON value. Every 3
        // bytes become 4 characters, so a 300000-byte image becomes 400000 characters.
        requestParams.put("querypackage", Base64.encodeToString(queryPackage, Base64.NO_WRAP));

        // phoneNo fills the account argument of postSigned here.
        return SecureHttpClient.postSigned(
                new URL(apiUrl),
                "POST",
                phoneNo,
                accessToken,
                requestParams,
                2000,
                90000
        );
    }
}
