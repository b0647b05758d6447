/*
 * Drives MainActivity under Robolectric against the local Server to check first use and the
 * start-up jobs: the consent dialog and its links, the per-install key that encrypts stored login
 * fields, the refusal to start behind a proxy, the server's grey flag, the network and background
 * toasts, and the two status-bar notifications. Each test starts the server and registers the
 * contacts and SMS providers in @Before, and stops the server in @After. Most launches go through
 * Host.launch, which runs setup() and then idles the main looper up to three seconds ahead, so
 * answers and delayed posts are handled before the checks. Tests for a returning user call
 * Host.signIn first, which stores a token and marks consent and guide as passed.
 */
package com.zennelia.chinaunicom.wxh.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.ui.AccountSteps;
import app.ui.WebPageFragment;
import app.util.AesCrypto;
import server.Server;

/** First use (consent), the start-up checks of MainActivity and WxhApplication, and the status-bar notifications. */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobsTest {

    /**
     * Host.start also makes AsyncTasks run inline on the calling thread, so Host.idle alone is
     * enough to deliver their posted results.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        // JUnit runs @After after a failed test too, so the server is stopped either way.
        Host.stop();
    }

    /**
     * Clicks the index-th ClickableSpan in the consent message and idles so the resulting screen
     * change is handled; as the test asserts, 0 opens the agreement page and 1 the privacy page,
     * and an index past the span count throws ArrayIndexOutOfBoundsException.
     */
    private static void openLink(Dialog consent, int index) {
        TextView message = consent.findViewById(R.id.agreement_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[index].onClick(message);
        Host.idle();
    }

    /**
     * A consent link hides the dialog and pushes a WebPageFragment whose "url" argument names the
     * page; both the system back and the page's own back_button must show the dialog again with no
     * page left on top.
     */
    @Test
    public void consentLinksOpenTheirPagesAndBackReturnsToTheDialog() {
        MainActivity activity = Host.launch().get();
        Dialog consent = ShadowDialog.getLatestDialog();

        openLink(consent, 0);
        WebPageFragment page = (WebPageFragment) AccountSteps.top(activity);
        assertEquals("https://app.example/docs/agreement.html", page.getArguments().getString("url"));
        // screenTexts collects only visible TextViews of the activity and of showing dialogs, so
        // the page title is found only once the page is on screen.
        assertTrue(Host.screenTexts(activity).contains("服务协议"));
        assertFalse(consent.isShowing());
        activity.onBackPressed();
        Host.idle();
        // The latest dialog is read again rather than reusing the old reference, so the check
        // holds whether the same or a new dialog is shown.
        consent = ShadowDialog.getLatestDialog();
        assertTrue("Back returns to the consent", consent.isShowing());
        assertNull(AccountSteps.top(activity));

        openLink(consent, 1);
        page = (WebPageFragment) AccountSteps.top(activity);
        assertEquals("https://app.example/docs/privacy.html", page.getArguments().getString("url"));
        page.getView().findViewById(R.id.back_button).performClick();
        Host.idle();
        consent = ShadowDialog.getLatestDialog();
        assertTrue("the page's own back returns to the consent too", consent.isShowing());

        // Disagreeing ends the process (killProcess + System.exit), which would end the test JVM:
        // only that the dialog reports it is observed here.
        List<Integer> choices = new ArrayList<>();
        // The listener is set on each UserAgreementDialog in the fragment manager; if none is
        // found, choices stays empty and the assertion below fails.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserAgreementDialog) {
                ((UserAgreementDialog) f).setListener(choices::add);
            }
        }
        consent.findViewById(R.id.agreement_disagree).performClick();
        // Disagree must report RESULT_CANCELED exactly once and leave isfirstuse not set to false;
        // the read defaults to true, so an absent key passes too.
        assertEquals(List.of(Activity.RESULT_CANCELED), choices);
        assertTrue(activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("isfirstuse", true));
    }

    /**
     * Phone number and SMS code stored in plain text before the first launch must come out
     * encrypted under a key made for this install.
     */
    @Test
    public void thePerInstallKeyIsMadeOnceAndKeepsTheStoredNumberEncrypted() {
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        prefs.edit().putString("phoneno", "18600000001").putString("validmsg", "123456").commit();
        MainActivity activity = Host.launch().get();
        // The "id" preference holds the key in Base64 without line breaks; an 8-byte key, for
        // example, gives 12 characters ending in one '='.
        String id = prefs.getString("id", "");
        // Decoded with the platform default charset, so the length check below counts characters
        // of the decoded string.
        String key = new String(Base64.decode(id, Base64.NO_WRAP));
        assertEquals(8, key.length());
        assertEquals(key, ((WxhApplication) activity.getApplication()).getAccountId());
        String phoneno = prefs.getString("phoneno", "");
        assertNotEquals("18600000001", phoneno);
        // Decrypting with the stored key must give the original values back, which shows the app
        // encrypted with the same key it saved.
        assertEquals("18600000001", AesCrypto.decrypt(phoneno, key));
        assertEquals("123456", AesCrypto.decrypt(prefs.getString("validmsg", ""), key));

        // A second launch in the same test must neither replace the key nor encrypt the already
        // encrypted values again.
        Host.launch();
        assertEquals("the key is made once", id, prefs.getString("id", ""));
        assertEquals("and the number is not encrypted twice", phoneno, prefs.getString("phoneno", ""));
    }

    /**
     * With the http.proxyHost and http.proxyPort properties set, the test expects MainActivity to
     * finish during setup and show the proxy warning toast.
     */
    @Test
    public void aProxyInUseRefusesTheStart() {
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8080");
        try {
            // Built directly rather than through Host.launch, so the looper is not idled before
            // the checks.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals("您正在使用网络代理模式访问wxh系统，可能导致通信数据被监听和篡改，导致敏感数据泄露。", ShadowToast.getTextOfLatestToast());
        } finally {
            // The properties are JVM-wide, so they are cleared in finally; otherwise later tests
            // in the same JVM would also see a proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Reads the decor view's private mLayerPaint by reflection: the window counts as grey only
     * when it draws in a hardware layer whose paint has a color filter.
     */
    private static boolean grey(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Paint paint = ReflectionHelpers.getField(decor, "mLayerPaint");
        return decor.getLayerType() == View.LAYER_TYPE_HARDWARE && paint != null && paint.getColorFilter() != null;
    }

    /**
     * A "1" from the server greys the window and stores enablegray true; the next start applies
     * the stored flag before any answer, and the "0" answer then clears both the grey and the
     * flag.
     */
    @Test
    public void theServersGreyFlagGreysTheWindowFromThenOn() throws Exception {
        Host.signIn("18600000001");
        Server.backend().set("gray", "1");
        MainActivity activity = Host.launch().get();
        assertTrue(grey(activity));
        assertTrue(activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("enablegray", false));

        Server.backend().set("gray", "0");
        // Not idled yet, so results posted to the main looper have not been handled when the first
        // check runs.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("the next start is grey before the server is asked", grey(next.get()));
        Host.idle();
        assertFalse(grey(next.get()));
        assertFalse(next.get().getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("enablegray", true));
    }

    /**
     * Builds a validated network of the given transport and hands it to every callback registered
     * with ConnectivityManager, each time as Network 1, then idles so the app's toast is posted;
     * with no registered callback nothing is delivered.
     */
    private static void networkChanges(Context context, int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        }
        Host.idle();
    }

    /**
     * For a signed-in user, each switch to a different transport is toasted once, and stopping the
     * activity toasts and posts notification 1002, which starting again removes.
     */
    @Test
    public void forAReturningUserANetworkChangeAndLeavingTheAppAreAnnounced() throws Exception {
        Host.signIn("18600000001");
        // The process starts again for the returning user (Robolectric made the application before the test).
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();

        networkChanges(activity, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("温馨提示：您当前的网络环境正在切换为wifi网络。", ShadowToast.getTextOfLatestToast());
        // Counting toasts checks that the repeated Wi-Fi change shows nothing new; comparing the
        // latest text could not tell, since it would be the same either way.
        int shown = ShadowToast.shownToastCount();
        networkChanges(activity, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("the same network again is not announced", shown, ShadowToast.shownToastCount());
        networkChanges(activity, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("温馨提示：您当前的网络环境正在切换为移动数据网络。", ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // pause then stop takes the activity through the same callbacks as leaving the app.
        controller.pause().stop();
        Host.idle();
        assertEquals("温馨提示：示例应用已经切换到后台。", ShadowToast.getTextOfLatestToast());
        Notification message = shadowOf(nm).getNotification(1002);
        assertNotNull(message);
        // The notification uses a custom RemoteViews layout; applying it into a throwaway
        // FrameLayout inflates real views so the title TextView can be read.
        assertEquals("温馨提示：示例应用已经切换到后台。", ((TextView) message.contentView.apply(activity, new FrameLayout(activity))
                .findViewById(R.id.txt_notification_title)).getText().toString());
        // start() alone, without idling, must already have cancelled notification 1002.
        controller.start();
        assertNull("coming back removes it", shadowOf(nm).getNotification(1002));
    }

    /**
     * Inflates notification 1001's custom view and returns its number text; with toggle it first
     * clicks img_notification_toggle on that copy, idles, and inflates the notification as posted
     * after the click. A missing 1001 throws NullPointerException.
     */
    private static String shownNumber(Context context, NotificationManager nm, boolean toggle) {
        View view = shadowOf(nm).getNotification(1001).contentView.apply(context, new FrameLayout(context));
        if (toggle) {
            view.findViewById(R.id.img_notification_toggle).performClick();
            Host.idle();
            view = shadowOf(nm).getNotification(1001).contentView.apply(context, new FrameLayout(context));
        }
        return ((TextView) view.findViewById(R.id.txt_notification_name)).getText().toString();
    }

    /**
     * The signed-in user has the sub-numbers 17000000001 and 17000000002, as the assertions show;
     * each toggle moves one on, and from the last it wraps back to the first.
     */
    @Test
    public void theNumberNotificationsToggleMovesToTheNextSubNumberAndWraps() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("17000000001", shownNumber(activity, nm, false));
        assertEquals("17000000002", shownNumber(activity, nm, true));
        assertEquals("17000000001", shownNumber(activity, nm, true));
    }
}
