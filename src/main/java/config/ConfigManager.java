package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login (ConfigInfo) in SharedPreferences so that it persists across starts.
 * AppInitializer hands it the application context when the process starts.
 */
public class ConfigManager {

    private static final String PREFS = "wxh_config";
    private static final String KEY_TOKEN = "token";

    private static Context appContext;
    private static final ConfigManager instance = new ConfigManager();

    public ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved login, or null when nobody is logged in.
     */
    public ConfigInfo getConfigInfo() {
        String token = prefs().getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        ConfigInfo info = new ConfigInfo();
        info.setToken(token);
        return info;
    }

    public boolean isLoggedIn() {
        return getConfigInfo() != null;
    }

    public void save(ConfigInfo info) {
        prefs().edit().putString(KEY_TOKEN, info.getToken()).commit();
    }

    public void clear() {
        prefs().edit().remove(KEY_TOKEN).commit();
    }
}
