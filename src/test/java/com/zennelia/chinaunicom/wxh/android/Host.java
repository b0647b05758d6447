package com.zennelia.chinaunicom.wxh.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.CheckSmsCaptchaApi;
import app.api.GetCaptchaApi;
import app.api.SendSmsCaptchaApi;
import config.ConfigInfo;
import config.ConfigManager;
import device.DeviceContactsProvider;
import device.DeviceSmsProvider;
import server.Server;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Does the host's part for the app in tests and in the start example: the replacement server on this
 * machine, the phone's contacts and SMS stand-ins, and MainActivity started as the launcher starts it.
 * Background tasks run in order as they are started, so a test sees each answer once the looper idles.
 */
public final class Host {

    private Host() {
    }

    /**
     * For each test: starts the replacement server (stubs/) with its seed state and registers the
     * device's contacts and SMS stand-ins with Robolectric.
     */
    public static void start() throws Exception {
        Server.start();
        Robolectric.setupContentProvider(DeviceContactsProvider.class, DeviceContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(DeviceSmsProvider.class, DeviceSmsProvider.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void stop() {
        Server.stop();
    }

    /**
     * Signs mdn in the way the login screen does (captcha, SMS code, check) through the app's own
     * request classes, reading the issued codes off the server as the user would read them, and
     * stores the token and the passed consent and guide as a returning user's phone holds them.
     * The running application takes the token as it does at process start, and the next
     * launch restores the session from the server.
     */
    public static String signIn(String mdn) throws Exception {
        JSONObject captcha = new GetCaptchaApi().getCaptcha().getJSONObject("data");
        String captchaId = captcha.getString("captchaId");
        new SendSmsCaptchaApi().sendSmsCaptcha(mdn, Server.backend().captchaText(captchaId), captchaId);
        JSONObject login = new CheckSmsCaptchaApi().checkSmsCaptcha(mdn, Server.backend().smsCode(mdn), "android1.0.0");
        String token = new JSONObject(login.getString("data")).getString("token");
        ConfigInfo config = new ConfigInfo();
        config.setToken(token);
        ConfigManager.getInstance().save(config);
        ((WxhApplication) RuntimeEnvironment.getApplication()).setAccessToken(token);
        RuntimeEnvironment.getApplication().getSharedPreferences("wxh", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirstuse", false).putBoolean("needreadguild", false).commit();
        return token;
    }

    /** Starts MainActivity as the launcher does, and lets it settle. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper, with its delayed messages up to a few seconds ahead. */
    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The texts a person sees: the activity's views, then each dialog that is showing. */
    public static List<String> screenTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
