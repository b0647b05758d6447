/*
 * Sends an ID image for OCR through a signed POST and returns the recognised result as JSON. The
 * constructor fixes apiUrl. recognizeOcr puts the phone number, version, request code and numeric
 * card type into the body, Base64-encodes the raw image bytes into a string field, and posts with
 * phoneNo and the token.
 */
package app.api;

import android.util.Base64;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCR识别接口
 */
public class OcrInfoApi {

    public String accessToken;
    public String baseUrl;
    public String apiUrl;

    public OcrInfoApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/ocrInfoV4";
    }

    /**
     * OCR识别接口
     * 
     * @param phoneNo 手机号
     * @param appver 版本号
     * @param requestCode 请求码
     * @param cardType 证件类型
     * @param photoInfo 图片二进制数据
     */
    public JSONObject recognizeOcr(String phoneNo, String appver,
                                    String requestCode, int cardType, byte[] photoInfo)
            throws IOException, JSONException {

        JSONObject requestParams = new JSONObject();
        requestParams.put("phoneNo", phoneNo);
        requestParams.put("appver", appver);
        requestParams.put("requestCode", requestCode);
        // cardType goes in as a JSON number, not a string: 1 is sent as 1 rather than "1".
        requestParams.put("cardType", cardType);
        // NO_WRAP keeps the encoded image on one line. The output has four characters for each
        // three input bytes, rounded up, so 10 bytes become 16 characters.
        requestParams.put("photoInfo", Base64.encodeToString(photoInfo, Base64.NO_WRAP));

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
