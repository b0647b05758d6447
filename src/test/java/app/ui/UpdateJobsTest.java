/*
 * Robolectric tests cover the version check made on the splash and from the Settings about screen,
 * and the promoted splash image. The backend's update and forceversionname settings decide whether
 * the check offers an optional update, forces one, or reports the app as current. Accepting an
 * update queues the APK with the platform DownloadManager. installDownloads() first registers the
 * downloads provider package with the shadow package manager. The action setting turns on the
 * splash image fetch, and its result is stored in the application's service config.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import server.Server;

/** The update check on the splash and in Settings → 关于应用, and the promoted splash image. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    /** The phone's downloads provider, which the update download goes through. */
    private static void installDownloads() {
        // Only the package name is set, on both the info and its ApplicationInfo, before the
        // shadow package manager installs it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.downloads";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void optionalUpdateAcceptQueuesTheApkAndDeclineGoesOn() throws Exception {
        installDownloads();
        Host.signIn("18600000001");
        Server.backend().set("update", "optional");
        MainActivity activity = Host.launch().get();
        assertTrue(Host.screenTexts(activity).contains("示例应用当前有新版本:1.0.1版本。"));
        AccountSteps.tap(activity, "现在更新");
        // Accepting makes exactly one DownloadManager request. Its id is stored under
        // apkdownloadid, and that id is used to look up the request and check its URI.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        long id = activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getLong("apkdownloadid", -1);
        assertEquals("https://server.example/download/app.apk", shadowOf(shadowOf(downloads()).getRequest(id)).getUri().toString());
        assertTrue("accepting stays on the splash", AccountSteps.top(activity) instanceof SplashFragment);

        // The update is still offered, so the relaunch prompts again, and declining this time
        // routes on to the main screen.
        activity = Host.launch().get();
        AccountSteps.tap(activity, "稍后再说");
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
    }

    @Test
    public void forcedUpdateDeclinedEndsTheApp() throws Exception {
        Host.signIn("18600000001");
        Server.backend().set("update", "forced");
        MainActivity activity = Host.launch().get();
        assertTrue(Host.screenTexts(activity).contains("此版本为重要升级，必须更新后方能正常使用"));
        // Declining a forced update finishes the activity.
        AccountSteps.tap(activity, "退出应用");
        assertTrue(activity.isFinishing());

        // A minimal version written short counts its missing parts as 0: 1.0 is the app's 1.0.0.
        Server.backend().set("update", "none");
        Server.backend().set("forceversionname", "1.0");
        activity = Host.launch().get();
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
    }

    @Test
    public void aFailedVersionCheckDoesNotHoldUpTheStart() throws Exception {
        Host.signIn("18600000001");
        // Stopping the host after sign-in makes the launch's server calls fail, yet the splash
        // still routes on to the main screen.
        Host.stop();
        MainActivity activity = Host.launch().get();
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
        assertTrue("the session could not be restored either", Host.screenTexts(activity).contains("请先登录"));
    }

    @Test
    public void aboutChecksForUpdatesAndOffersNetworkSettingsWhenTheServerIsAway() throws Exception {
        installDownloads();
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        AccountSteps.openSettings(activity);
        AccountSteps.menu(activity, "关于应用");
        assertTrue(Host.screenTexts(activity).contains("20260227150636389"));

        // With no update set, the check shows a toast saying the version is current.
        AccountSteps.tap(activity, "检查更新");
        assertEquals("当前版本已经是最新版本。", ShadowToast.getTextOfLatestToast());
        Server.backend().set("forceversionname", "1.0");
        // Resetting means the next assertion sees the second check's toast, not the first one,
        // which has the same text.
        ShadowToast.reset();
        AccountSteps.tap(activity, "检查更新");
        assertEquals("a short minimal version: 1.0 is 1.0.0", "当前版本已经是最新版本。", ShadowToast.getTextOfLatestToast());

        // With an optional update set, the about screen offers it. Accepting queues the download
        // and stays on the update check screen.
        Server.backend().set("update", "optional");
        AccountSteps.tap(activity, "检查更新");
        AccountSteps.tap(activity, "现在更新");
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertTrue(AccountSteps.top(activity) instanceof UpdateCheckFragment);

        // With the host stopped, the check shows a network error. Its button opens the wireless
        // settings and dismisses the error.
        Host.stop();
        AccountSteps.tap(activity, "检查更新");
        assertTrue(Host.screenTexts(activity).contains("网络访问异常，请检查您的网络"));
        AccountSteps.tap(activity, "设置网络");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(!Host.screenTexts(activity).contains("网络访问异常，请检查您的网络"));
    }

    @Test
    public void thePromotedSplashImageIsFetchedAndScaledToTheSplash() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        WxhApplication app = (WxhApplication) activity.getApplication();
        // While action is unset, no image is fetched.
        assertNull("not fetched while the server does not enable it", app.getServiceConfig().getIcon());

        // Setting action to 1 enables the image, and the relaunch fetches it and scales it to the
        // splash resource's width and height.
        Server.backend().set("action", "1");
        Host.launch();
        Bitmap shown = ((BitmapDrawable) app.getServiceConfig().getIcon()).getBitmap();
        Bitmap splash = BitmapFactory.decodeResource(app.getResources(), R.drawable.splash);
        assertEquals(splash.getWidth(), shown.getWidth());
        assertEquals(splash.getHeight(), shown.getHeight());
        // Sampling the top-centre pixel shows that the stored image is the server's and not the
        // bundled splash.
        assertEquals("the server's image, red at the top", 0xFFDC2828, shown.getPixel(shown.getWidth() / 2, 0));
    }

    @Test
    public void aPromotedImageArrivingAfterTheSplashIsGoneIsStillKept() throws Exception {
        Host.signIn("18600000001");
        Server.backend().set("action", "1");
        // Tasks started from routeNextScreen are parked here so they can run after the splash has
        // gone.
        List<Runnable> slowDownload = new ArrayList<>();
        // The image download is held back, as on a phone where it ends after the splash has routed on.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The stack is walked from the innermost frame outward, keeping the method name of the
            // first frame whose class starts with app.ui.Splash; later frames leave it unchanged.
            String caller = "";
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                caller = caller.isEmpty() && frame.getClassName().startsWith("app.ui.Splash") ? frame.getMethodName() : caller;
            }
            // Only tasks submitted from routeNextScreen are held back, and every other AsyncTask
            // runs at once on the submitting thread.
            if (caller.equals("routeNextScreen")) {
                slowDownload.add(task);
            } else {
                task.run();
            }
        });
        MainActivity activity = Host.launch().get();
        // The main screen is reached while the image download is still parked.
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
        // The parked task is run and the host idled, and the application still keeps the image
        // even though the splash is gone.
        slowDownload.get(0).run();
        Host.idle();
        assertTrue(((WxhApplication) activity.getApplication()).getServiceConfig().getIcon() instanceof BitmapDrawable);
    }
}
