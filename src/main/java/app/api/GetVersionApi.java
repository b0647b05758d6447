/*
 * Fetches the latest version information with SecureHttpClient.getEncrypted, which takes only the
 * URL and two numbers. There is no body, method string or token, so no login state is needed.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最新版本信息接口
 */
public class GetVersionApi {
    
    public String apiUrl;
    public String baseUrl;
    
    public GetVersionApi() {
        this.baseUrl = "https://server.example";
        buildUrl();
    }

    private void buildUrl() {
        this.apiUrl = baseUrl + "/wxh-server/version/getVersionV4";
    }

    /**
     * 获取最新版本信息
     * @return JSONObject响应结果
     */
    public JSONObject getVersion() throws IOException, JSONException {
        return SecureHttpClient.getEncrypted(
                new URL(apiUrl),
                2000,
                90000
        );
    }
}
