package config;

/**
 * The saved login: the access token from the login reply.
 */
public class ConfigInfo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
