/*
 * Asks, through a signed POST, how many cards are held under the certificate behind a given
 * number, and returns the parsed reply. The constructor fixes apiUrl. checkCertMultiCards builds a
 * body of userMdn, cardNo and requestCode and posts it with the login account and token.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询证件下多卡数量
 */
public class CheckCertMultiCardsApi {
    public String apiUrl;
    public String accessToken;
    public String baseUrl;

    public CheckCertMultiCardsApi(String accessToken) {
        this.accessToken = accessToken;
        this.baseUrl = "https://server.example";
        // baseUrl has to be set before buildUrl so that apiUrl starts with the server address.
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/certCard/checkOneCertMultiCards";
    }

    /**
     * 查询证件下多卡数量
     * @param userMdn 登陆账号
     * @param cardNo 需要查询的号码
     * @param cardType 号码类型（未发送）
     * @param requestCode 请求号
     */
    public JSONObject checkCertMultiCards(String userMdn, String cardNo, int cardType, String requestCode)
            throws IOException, JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("userMdn", userMdn);
        // cardNo is the number being looked up and may differ from userMdn, which stays the
        // account passed to postSigned.
        requestParams.put("cardNo", cardNo);
        requestParams.put("requestCode", requestCode);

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
