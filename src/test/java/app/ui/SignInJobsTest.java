/*
 * Robolectric tests take a fresh launch through the agreement and the guide pager to the login
 * screen. They then sign in with an SMS code and check each refusal the login screen gives, plus a
 * stored token the server rejects. Captcha and SMS codes are read from Server.backend(), so the
 * tests type exactly what the server issued. tapFor() taps a view, idles the host and returns the
 * newest toast, which lets an assertion check the message a tap produced. The host is started
 * before each test and stopped after it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import config.ConfigInfo;
import config.ConfigManager;
import server.Server;

/** The guide, sign-in by SMS code, and the session restore's failure. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * This is the account number typed at login, and smsCode(MDN) reads back the code the backend
     * sent to it.
     */
    private static final String MDN = "18600000001";

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Host.idle() lets the tap's work finish before the toast is read. The result is the newest
     * toast, so a tap that shows none returns an older one.
     */
    private static String tapFor(View screen, int id) {
        screen.findViewById(id).performClick();
        Host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the captcha image once the limiter's two seconds (real time) since any earlier reload are over. */
    private static void reloadCaptcha(LoginFragment login) throws InterruptedException {
        // The extra 100 ms keeps the tap clear of the limiter's two-second edge. Idling the looper
        // would not help here because the limiter counts real time.
        Thread.sleep(2100);
        login.getView().findViewById(R.id.captcha_image).performClick();
        Host.idle();
    }

    @Test
    public void theGuideShowsItsPagesThenLeadsToLoginAndIsNotShownAgain() {
        MainActivity activity = Host.launch().get();
        // Accepting the agreement leads into the guide.
        AccountSteps.tap(activity, "同意");
        View guide = AccountSteps.top(activity).getView();
        ViewPager pages = guide.findViewById(R.id.guidePages);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.skipGuideIcon).getVisibility());
        // Jumping straight to index 3, the last of the four pages, swaps the skip icon for the
        // text button.
        pages.setCurrentItem(3, false);
        assertEquals("the last page offers the text button", View.VISIBLE, guide.findViewById(R.id.skipGuide).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.skipGuideIcon).getVisibility());
        guide.findViewById(R.id.skipGuide).performClick();
        Host.idle();
        assertTrue(AccountSteps.top(activity) instanceof LoginFragment);
        // The needreadguild flag is now false, which is why the relaunch below goes straight to
        // the main screen.
        assertFalse(activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("needreadguild", true));

        activity = Host.launch().get();
        assertTrue("no guide the next time", AccountSteps.top(activity) instanceof MainFragment);
    }

    @Test
    public void signingInBySmsCodeStoresTheTokenAndShowsTheUsersNumbers() {
        MainActivity activity = Host.launch().get();
        LoginFragment login = AccountSteps.agreeAndSkipGuide(activity);
        View screen = login.getView();
        type(screen, R.id.phone, MDN);
        // The captcha text is looked up by the login screen's current captchaId, so it matches the
        // image being shown.
        type(screen, R.id.code, Server.backend().captchaText(login.captchaId));
        assertEquals("短信发送成功", tapFor(screen, R.id.send_code));
        TextView send = screen.findViewById(R.id.send_code);
        // After a send, the button becomes a disabled countdown ending in the resend text.
        assertTrue(send.getText().toString().endsWith("s后重新获取"));
        assertFalse(send.isEnabled());

        type(screen, R.id.sms_code, Server.backend().smsCode(MDN));
        // btn_next is enabled only once the agreement box is ticked.
        screen.findViewById(R.id.agreement).performClick();
        assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
        tapFor(screen, R.id.btn_next);
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
        assertTrue(ConfigManager.getInstance().isLoggedIn());
        // The application's main number is MDN, and a sub-number that the backend holds for this
        // account shows on screen.
        assertEquals(MDN, ((WxhApplication) activity.getApplication()).getMainNumber());
        assertTrue(Host.screenTexts(activity).contains("17000000002"));
    }

    @Test
    public void sendCodeAndLoginRefuseWhatIsMissingOrWrong() throws Exception {
        MainActivity activity = Host.launch().get();
        LoginFragment login = AccountSteps.agreeAndSkipGuide(activity);
        View screen = login.getView();
        // The send-code checks fire in order: empty phone, short phone, missing captcha, wrong
        // captcha. Each refusal is a toast, and none of them sends a code.
        assertEquals("手机号不能为空", tapFor(screen, R.id.send_code));
        type(screen, R.id.phone, "1860000");
        assertEquals("请输入正确的手机号", tapFor(screen, R.id.send_code));
        type(screen, R.id.phone, MDN);
        assertEquals("请输入图形验证码", tapFor(screen, R.id.send_code));
        // Prefixing x keeps the captcha non-empty but wrong.
        type(screen, R.id.code, "x" + Server.backend().captchaText(login.captchaId));
        assertEquals("图形验证码错误", tapFor(screen, R.id.send_code));
        assertEquals("no code was sent", null, Server.backend().smsCode(MDN));

        // A new captcha is loaded, and its text is read for the new captchaId.
        reloadCaptcha(login);
        type(screen, R.id.code, Server.backend().captchaText(login.captchaId));
        // With smsTtl at -1, the code the backend issues is already expired, so the correct code
        // later gets the expiry message.
        Server.backend().set("smsTtl", "-1");
        assertEquals("短信发送成功", tapFor(screen, R.id.send_code));
        type(screen, R.id.sms_code, "000000");
        // With the agreement unticked, the wrong code is refused for the agreement first. After
        // ticking, it is refused as a wrong code.
        assertEquals("请阅读并同意《用户协议》和《隐私保护协议》", tapFor(screen, R.id.btn_next));
        screen.findViewById(R.id.agreement).performClick();
        assertEquals("验证码校验失败", tapFor(screen, R.id.btn_next));
        type(screen, R.id.sms_code, Server.backend().smsCode(MDN));
        assertEquals("验证码已过期，请重新获取", tapFor(screen, R.id.btn_next));
        assertTrue(AccountSteps.top(activity) instanceof LoginFragment);
        assertFalse(ConfigManager.getInstance().isLoggedIn());

        // Idling the main looper by 60 seconds runs the countdown out, which restores the label
        // and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TextView send = screen.findViewById(R.id.send_code);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue("a new code can be asked for once the countdown ends", send.isEnabled());
    }

    @Test
    public void theCaptchaReloadsOnTapButNotTwiceWithinTwoSeconds() throws Exception {
        MainActivity activity = Host.launch().get();
        LoginFragment login = AccountSteps.agreeAndSkipGuide(activity);
        String first = login.captchaId;
        reloadCaptcha(login);
        String second = login.captchaId;
        // The reload gave the captcha a new id, and the backend knows its text.
        assertNotEquals(first, second);
        assertNotNull("the server issued it", Server.backend().captchaText(second));
        // This tap comes right after the reload, inside two seconds, so it is ignored and the id
        // stays the same.
        login.getView().findViewById(R.id.captcha_image).performClick();
        Host.idle();
        assertEquals(second, login.captchaId);
    }

    @Test
    public void aStoredTokenTheServerNoLongerKnowsLeavesTheMainScreenSignedOut() throws Exception {
        // After signing in, the saved config is overwritten with one that holds only a token the
        // server does not know.
        Host.signIn(MDN);
        ConfigInfo stale = new ConfigInfo();
        stale.setToken("0123456789abcdef");
        ConfigManager.getInstance().save(stale);
        // The restore fails, but launch still reaches the main screen, which shows the sign-in
        // prompt and no sub-accounts.
        MainActivity activity = Host.launch().get();
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
        assertTrue(Host.screenTexts(activity).contains("请先登录"));
        assertTrue(((WxhApplication) activity.getApplication()).getSubAccounts().isEmpty());
    }
}
