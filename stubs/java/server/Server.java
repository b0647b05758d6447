package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import app.util.AesCrypto;
import app.util.Md5Utils;

/**
 * Stands in for the app's backend hosts https://server.example and https://service.example, which
 * cannot be had. It speaks SecureHttpClient's wire format: the body and the reply "value" are
 * encrypted with app.util.AesCrypto under the per-request key from header "code", the reply is the
 * envelope {"code":"0","value":...}, headers ts/validmsg2 (and validmsg on signed calls) are
 * checked, and /crash is plain JSON both ways. What each path answers is worked out by Backend.
 *
 * Settings come from {dataDir}/server.properties, overridden by system properties "stub.KEY":
 * port (443), update (none|optional|forced), gray (0|1), action (0|1: the promoted splash image, served
 * at /action.png), smsTtl (seconds), delaytime (minutes),
 * keystore (created with the JDK's keytool on first start), storepass.
 * The app reaches it through -Djdk.net.hosts.file={dataDir}/hosts and
 * -Djavax.net.ssl.trustStore={keystore}; see stubs/README.md.
 */
public class Server {

    private static Server running;

    private final HttpsServer https;
    private final Backend backend;

    private Server(File dataDir, Properties settings) throws Exception {
        backend = new Backend(dataDir, settings);
        int port = Integer.parseInt(settings.getProperty("port", "443"));
        InetAddress host = InetAddress.getByName(settings.getProperty("host", "127.0.0.1"));
        https = HttpsServer.create(new InetSocketAddress(host, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(settings)));
        https.createContext("/", this::handle);
        https.start();
    }

    /**
     * Starts the server with stubs/data (or system property stub.data) unless one is running.
     */
    public static synchronized Server start() throws Exception {
        return start(new File(System.getProperty("stub.data", "stubs/data")), new Properties());
    }

    /**
     * Starts the server on dataDir; overrides win over server.properties and system properties.
     */
    public static synchronized Server start(File dataDir, Properties overrides) throws Exception {
        if (running == null) {
            Properties settings = new Properties();
            File file = new File(dataDir, "server.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    settings.load(in);
                }
            }
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("stub.")) {
                    settings.setProperty(name.substring(5), System.getProperty(name));
                }
            }
            settings.putAll(overrides);
            running = new Server(dataDir, settings);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    /** The running server's state, for tests that need to read an issued code. */
    public static Backend backend() {
        return running == null ? null : running.backend;
    }

    public static void main(String[] args) throws Exception {
        Properties overrides = new Properties();
        if (args.length > 1) {
            overrides.setProperty("port", args[1]);
        }
        start(new File(args.length > 0 ? args[0] : "stubs/data"), overrides);
        System.out.println("stub server listening");
    }

    /**
     * Loads the key store, creating it first with keytool (certificate for both host names).
     */
    private static SSLContext sslContext(Properties settings) throws Exception {
        File store = new File(settings.getProperty("keystore", "target/stub-server.p12"));
        char[] pass = settings.getProperty("storepass", "changeit").toCharArray();
        if (!store.exists()) {
            if (store.getAbsoluteFile().getParentFile() != null) {
                store.getAbsoluteFile().getParentFile().mkdirs();
            }
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=server.example",
                    "-ext", "SAN=dns:server.example,dns:service.example", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed for " + store);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = ex.getRequestHeaders().getFirst("code");
        String ts = ex.getRequestHeaders().getFirst("ts");
        String raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (path.equals("/crash")) {
                reply(ex, 200, backend.handle(path, new JSONObject(raw), null, null).toString());
                return;
            }
            if (path.equals("/action.png")) {
                byte[] png = backend.actionImage();
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            if (!backend.knows(path)) {
                reply(ex, 404, "{\"code\":\"404\"}");
                return;
            }
            // validmsg2 = MD5(salt + ts + key) in upper case, on every call that carries a ts.
            boolean signed = ts == null ? ex.getRequestMethod().equals("GET")
                    : Md5Utils.md5("SIGN_SALT_PLACEHOLDER" + ts + key).toUpperCase()
                            .equals(ex.getRequestHeaders().getFirst("validmsg2"));
            String plain = raw.isEmpty() ? "{}" : AesCrypto.decrypt(raw, key);
            if (key == null || !signed || plain == null) {
                reply(ex, 200, "{\"code\":\"1\",\"value\":\"\"}");
                return;
            }
            Sig sig = ex.getRequestHeaders().containsKey("validmsg")
                    ? new Sig(ts, ex.getRequestHeaders().getFirst("validmsg")) : null;
            JSONObject answer = backend.handle(path, new JSONObject(plain), sig,
                    ex.getRequestHeaders().getFirst("version"));
            JSONObject envelope = new JSONObject();
            envelope.put("code", "0");
            envelope.put("value", AesCrypto.encrypt(answer.toString(), key));
            reply(ex, 200, envelope.toString());
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "{\"code\":\"500\"}");
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The validmsg header of a signed call and the ts it was built with. */
    static class Sig {
        final String ts;
        final String validmsg;

        Sig(String ts, String validmsg) {
            this.ts = ts;
            this.validmsg = validmsg;
        }

        /** validmsg = md5(mdn + token + ts), the token being one issued to mdn at login. */
        boolean matches(String mdn, Iterable<String> tokens) {
            for (String token : tokens) {
                if (Md5Utils.md5(mdn + token + ts).equals(validmsg)) {
                    return true;
                }
            }
            return false;
        }
    }
}
