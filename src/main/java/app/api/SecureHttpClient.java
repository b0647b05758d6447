/*
 * Sends JSON requests over HttpURLConnection in three modes: a plain POST, POSTs whose body is
 * AES-encrypted with a fresh 8-character key, and a GET whose reply is decrypted with such a key.
 * Each encrypting call makes its own key, sends it in the "code" header, and uses that same key to
 * decrypt the "value" field of a reply whose "code" is "0". Header setup runs before the body is
 * written or the status is read, because request properties must be set before the connection
 * opens. Encryption, decryption, non-200 and non-"0" failures come back as JSON objects built by
 * errorJson, while network and parse errors are thrown.
 */
package app.api;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.util.AesCrypto;
import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.Md5Utils;
import app.util.RandomStrings;
import app.util.UniqueKeys;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

// ========== 加密 HTTP 客户端，整合请求头签名和 AES 加密逻辑 ==========
// 各处 new StringBuilder() 只拼接调试文本，不做输出
public class SecureHttpClient
{

    // 错误码常量
    public static int encryptErrorCode = -20001;
    /**
     * Each code pairs with one message below: -20001 with encryptErrorMsg, -20002 with
     * serverErrorMsg when the reply's code is not "0", -20003 with decryptErrorMsg, and -20004
     * with dataErrorMsg when no 200 body arrives.
     */
    public static int serverErrorCode = -20002;
    public static int decryptErrorCode = -20003;
    public static int responseErrorCode = -20004;

    // 错误信息常量
    static String encryptErrorMsg = "您的信息走神了，加密失败了，请重试，";
    /**
     * These texts are placed as they are into the err field by errorJson.
     */
    static String serverErrorMsg = "服务器端处理信息失败，请稍后再试，";
    static String decryptErrorMsg = "您的信息走神了，解密失败了，请重试，";
    static String dataErrorMsg = "服务器端返回数据异常，请稍后再试，";

    // ========== 工具方法 ==========

    private static JSONObject errorJson(int err, String msg) throws JSONException
    {
        // Builds the failure result; code is stored as an int here, while the success test on a
        // server reply reads code as the string "0".
        JSONObject json = new JSONObject();
        json.put("code", err);
        json.put("err", msg);
        return json;
    }

    // ========== GET 请求（带加密） ==========

    public static JSONObject getEncrypted(URL url, int connectTimeout, int readTimeout)
            throws IOException, JSONException
    {
        // Nothing is sent as a body; the connection opens when readResponse asks for the status,
        // so every header must be set before that call.
        URLConnection conn = url.openConnection();
        if (conn == null)
        {
            throw new IOException("cannot open url " + url.toString());
        }

        // A new 8-character random key per request; it travels in the code header and is reused
        // below to decrypt this reply's value.
        String aesKey = RandomStrings.randomString(8);
        // The cast expects an http or https URL; any other kind of connection throws
        // ClassCastException here.
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        setupGetRequest(httpConn, aesKey, connectTimeout, readTimeout);
        logRequestHeaders(httpConn);

        new StringBuilder().append("conn:").append(httpConn.getURL());
        String response = readResponse(httpConn);
        // Null means the status was not 200, whether or not an error body was read.
        if (response == null)
        {
            return errorJson(responseErrorCode, dataErrorMsg);
        }

        JSONObject json = new JSONObject(response);
        // getString throws JSONException when the reply lacks code; only the exact text "0" counts
        // as success, and then value holds the encrypted payload.
        if (json.getString("code").equals("0"))
        {
            String value = json.getString("value");
            String decrypted = AesCrypto.decrypt(value, aesKey);
            new StringBuilder().append("requestGetMethodWithEncrypt, value: ").append(value);
            new StringBuilder().append("requestGetMethodWithEncrypt, deCryptValue: ").append(decrypted);

            // A null from decrypt maps to -20003 instead of being parsed.
            if (decrypted != null)
            {
                return new JSONObject(decrypted);
            }
            return errorJson(decryptErrorCode, decryptErrorMsg);
        }
        return errorJson(serverErrorCode, serverErrorMsg);
    }

    /**
     * 配置 GET 请求
     */
    private static void setupGetRequest(HttpURLConnection conn, String aesKey, int connectTimeout, int readTimeout)
            throws java.net.ProtocolException
    {
        // Must run before anything that connects, since request properties cannot be changed once
        // the connection is open; doOutput false keeps this a GET with no body.
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        setCommonHeaders(conn);
        conn.setRequestProperty("code", aesKey);
        conn.setUseCaches(false);
    }

    /**
     * Reads back the four custom headers; getRequestProperty only works before connecting, so this
     * has to run before readResponse.
     */
    private static void logRequestHeaders(HttpURLConnection conn)
    {
        if (conn != null)
        {
            new StringBuilder().append("smslogin=").append(conn.getRequestProperty("smslogin"));
            new StringBuilder().append("platform=").append(conn.getRequestProperty("platform"));
            new StringBuilder().append("version=").append(conn.getRequestProperty("version"));
            new StringBuilder().append("code=").append(conn.getRequestProperty("code"));
        }
    }

    // ========== POST 请求（带加密） ==========

    private static void setCommonHeaders(HttpURLConnection conn)
    {
        // The null guard makes this do nothing for a missing connection; version is read from the
        // running application's version name on each call.
        if (conn != null)
        {
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "application/json;charset=utf-8");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("smslogin", "true");
            conn.setRequestProperty("platform", "android");
            conn.setRequestProperty("version", AppInfoUtils.getVersionName(WxhApplication.getInstance()));
        }
    }

    /**
     * 配置普通 POST 请求（不加密）
     */
    private static void setupPostRequest(HttpURLConnection conn, int connectTimeout, int readTimeout)
            throws java.net.ProtocolException
    {
        // Used only by postPlain: the common headers without the code, ts or signature headers,
        // since that body goes unencrypted.
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        setCommonHeaders(conn);
        conn.setUseCaches(false);
    }

    public static JSONObject postEncrypted(URL url, String tag, JSONObject request, int requestTimeoutMs,
            int responseTimeoutMs) throws IOException, JSONException
    {
        // tag becomes the HTTP method in setupEncryptedRequest; setRequestMethod rejects an
        // unknown method with ProtocolException.
        URLConnection conn = url.openConnection();
        if (conn == null)
        {
            throw new IOException("cannot open url " + url.toString());
        }

        // This method casts to HttpsURLConnection, so a plain http URL throws ClassCastException.
        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        String reqData = request.toString();
        String aesKey = RandomStrings.randomString(8);

        // Encryption happens before any header is set or stream opened, so a null result returns
        // -20001 without touching the network.
        String encryptedData = AesCrypto.encrypt(reqData, aesKey);
        if (encryptedData == null)
        {
            return errorJson(encryptErrorCode, encryptErrorMsg);
        }

        setupEncryptedRequest(httpsConn, tag, aesKey, requestTimeoutMs, responseTimeoutMs);
        new StringBuilder().append("conn:").append(httpsConn.getURL()).append(", req: ").append(reqData);

        // The encrypted text, not reqData, becomes the request body.
        String response = writeAndReadBody(httpsConn, encryptedData);
        if (response == null)
        {
            return errorJson(responseErrorCode, dataErrorMsg);
        }

        JSONObject json = new JSONObject(response);
        // Same reply rule as the GET: code "0" and a value encrypted under this request's key.
        if (json.getString("code").equals("0"))
        {
            String value = json.getString("value");
            String decrypted = AesCrypto.decrypt(value, aesKey);
            new StringBuilder().append("request(post), value: ").append(value);
            new StringBuilder().append("request(post), deCryptValue: ").append(decrypted);

            if (decrypted != null)
            {
                return new JSONObject(decrypted);
            }
            return errorJson(decryptErrorCode, decryptErrorMsg);
        }
        return errorJson(serverErrorCode, serverErrorMsg);
    }

    /**
     * 配置加密 POST 请求
     */
    private static void setupEncryptedRequest(HttpURLConnection conn, String tag, String aesKey, int connectTimeout,
            int readTimeout) throws java.net.ProtocolException
    {
        // One Date is taken so the ts header and the timestamp inside validmsg2 are the same
        // instant; two separate new Date() calls could differ by a millisecond and make them
        // disagree.
        Date now = new Date();
        conn.setRequestMethod(tag);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        setCommonHeaders(conn);
        conn.setRequestProperty("ts", DateUtils.format2(now, "yyyyMMddHHmmssSSS"));
        conn.setRequestProperty("code", aesKey);

        // The signature input is the fixed prefix, then the 17-digit yyyyMMddHHmmssSSS timestamp,
        // then the 8-character key, so 25 characters follow the prefix; the MD5 result is
        // uppercased before it is sent.
        String vm = "SIGN_SALT_PLACEHOLDER" + DateUtils.format2(now, "yyyyMMddHHmmssSSS") + aesKey;
        conn.setRequestProperty("validmsg2", Md5Utils.md5(vm).toUpperCase());
        conn.setUseCaches(false);
    }

    public static JSONObject postPlain(URL url, JSONObject request, int requestTimeoutMs, int responseTimeoutMs)
            throws IOException, JSONException
    {
        // Sends request as it is, with no key, ts or signature headers, and parses the reply
        // directly; there is no code check, so any 200 JSON object is returned whole.
        URLConnection conn = url.openConnection();
        if (conn == null)
        {
            throw new IOException("cannot open url " + url.toString());
        }

        HttpURLConnection httpConn = (HttpURLConnection) conn;

        setupPostRequest(httpConn, requestTimeoutMs, responseTimeoutMs);
        new StringBuilder().append("conn:").append(httpConn.getURL()).append(", req: ").append(request);
        String reqData = request.toString();
        String response = writeAndReadBody(httpConn, reqData);
        if (response == null)
        {
            return errorJson(responseErrorCode, dataErrorMsg);
        }
        new StringBuilder().append("response: ").append(response);
        // Throws JSONException when a 200 body is not a JSON object.
        return new JSONObject(response);
    }

    // ========== 辅助方法 ==========

    private static String writeAndReadBody(HttpURLConnection conn, String reqData) throws IOException
    {
        // Opening the output stream connects the request, so callers finish all header setup
        // first; writing needs doOutput true, which all three POST setups set.
        if (conn == null)
        {
            throw new IOException("cannot open connection");
        }

        new StringBuilder().append("conn:").append(conn.getURL()).append(", req: ").append(reqData);

        // 写入请求体
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // The body is sent as UTF-8 bytes, so a multi-byte character counts as several bytes; the
        // stream is closed before the status is read so the whole body is sent.
        byte[] data = reqData.getBytes("UTF8");
        out.write(data, 0, data.length);
        out.flush();
        out.close();

        // 读取响应
        String respData = null;
        BufferedReader in;
        // getResponseCode waits for the status; any status other than 200, including other 2xx
        // codes, takes this branch.
        if (conn.getResponseCode() != 200)
        {
            // With no error body there is nothing to read, so null is returned at once.
            if (conn.getErrorStream() == null)
            {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            new StringBuilder().append("Respond code: ").append(conn.getResponseCode());
        }
        else
        {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }

        StringBuffer toHash = new StringBuffer();
        String line;
        // readLine drops line breaks, so a multi-line body is joined into one string; for example
        // the lines {"a" and :1} become {"a":1}.
        while ((line = in.readLine()) != null)
        {
            toHash.append(line);
        }

        in.close();

        // The error body is read to the end but discarded: only a 200 reply yields text, and every
        // other status yields null.
        if (conn.getResponseCode() == 200)
        {
            respData = toHash.toString();
            new StringBuilder().append("response: ").append(respData);
        }
        else
        {
            new StringBuilder().append("response: (").append(conn.getResponseCode()).append("),")
                    .append(toHash.toString());
            respData = null;
        }

        return respData;
    }

    /**
     * Same reading logic as writeAndReadBody without writing a body; here getResponseCode is the
     * call that opens the connection and sends the GET.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException
    {
        if (conn == null)
        {
            throw new IOException("cannot open connection");
        }

        // 读取响应
        String respData = null;
        BufferedReader in;
        if (conn.getResponseCode() != 200)
        {
            if (conn.getErrorStream() == null)
            {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            new StringBuilder().append("Respond code: ").append(conn.getResponseCode());
        }
        else
        {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }

        StringBuffer toHash = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null)
        {
            toHash.append(line);
        }

        in.close();

        if (conn.getResponseCode() == 200)
        {
            respData = toHash.toString();
            new StringBuilder().append("response: ").append(respData);
        }
        else
        {
            new StringBuilder().append("response: (").append(conn.getResponseCode()).append("),")
                    .append(toHash.toString());
            respData = null;
        }

        return respData;
    }

    // ========== POST 请求（带签名） ==========

    /**
     * 配置签名 POST 请求
     */
    private static void setupSignedRequest(HttpURLConnection conn, String tag, String mdn, String token, String aesKey,
            int connectTimeout, int readTimeout) throws java.net.ProtocolException
    {
        // Adds validmsg on top of the encrypted-request headers: UniqueKeys.buildKey gets the same
        // instant as ts, plus mdn and token, and String.valueOf turns its result into header text.
        Date now = new Date();
        conn.setRequestMethod(tag);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        setCommonHeaders(conn);
        conn.setRequestProperty("ts", DateUtils.format2(now, "yyyyMMddHHmmssSSS"));
        conn.setRequestProperty("code", aesKey);
        conn.setRequestProperty("validmsg", String.valueOf(UniqueKeys.buildKey(now, mdn, token)));

        // validmsg2 is built exactly as in setupEncryptedRequest, from the same instant and key.
        String vm = "SIGN_SALT_PLACEHOLDER" + DateUtils.format2(now, "yyyyMMddHHmmssSSS") + aesKey;
        conn.setRequestProperty("validmsg2", Md5Utils.md5(vm).toUpperCase());

        // These reads must stay before anything that connects, since getRequestProperty fails once
        // the connection is open.
        new StringBuilder().append("code=").append(conn.getRequestProperty("code"));
        new StringBuilder().append("validmsg=").append(conn.getRequestProperty("validmsg"));
        new StringBuilder().append("validmsg2=").append(conn.getRequestProperty("validmsg2"));
        conn.setUseCaches(false);
    }

    /**
     * POST 请求（带签名）
     */
    public static JSONObject postSigned(URL url, String tag, String mdn, String token, JSONObject request,
            int requestTimeoutMs, int responseTimeoutMs) throws IOException, JSONException
    {
        // Flow matches postEncrypted: encrypt with a fresh key, set headers, send the ciphertext,
        // then decrypt value when code is "0"; the differences are the extra validmsg header and a
        // cast to HttpURLConnection, so http URLs work too.
        URLConnection conn = url.openConnection();
        if (conn == null)
        {
            throw new IOException("cannot open url " + url.toString());
        }

        HttpURLConnection httpsConn = (HttpURLConnection) conn;
        String reqData = request.toString();
        String aesKey = RandomStrings.randomString(8);

        // A null encryption result returns -20001 before any header is set.
        String encryptedData = AesCrypto.encrypt(reqData, aesKey);
        if (encryptedData == null)
        {
            return errorJson(encryptErrorCode, encryptErrorMsg);
        }

        setupSignedRequest(httpsConn, tag, mdn, token, aesKey, requestTimeoutMs, responseTimeoutMs);
        new StringBuilder().append("conn:").append(httpsConn.getURL()).append(", req: ").append(reqData);
        String response = writeAndReadBody(httpsConn, encryptedData);
        if (response == null)
        {
            return errorJson(responseErrorCode, dataErrorMsg);
        }
        JSONObject json = new JSONObject(response);
        if (json.getString("code").equals("0"))
        {
            // Decrypts with the key sent in this request's code header; getString throws
            // JSONException when value is missing.
            String decrypted = AesCrypto.decrypt(json.getString("value"), aesKey);
            new StringBuilder().append("deCryptValue: ").append(decrypted);
            if (decrypted != null)
            {
                return new JSONObject(decrypted);
            }
            return errorJson(decryptErrorCode, decryptErrorMsg);
        }
        return errorJson(serverErrorCode, serverErrorMsg);
    }
}
