/*
 * Drives MainActivity end to end under Robolectric against the server that Host runs, checking the
 * main tabs, the home tab's numbers and notices, the service notice and survey dialogs, the
 * Settings entries, SIM slot choice and logout. Each test signs a phone number in, launches the
 * activity, taps views by their on-screen text through AccountSteps, and then checks the fragment
 * on top, the texts shown and the state kept by the server, the preferences or the application.
 * Host.start runs before and Host.stop after every test. Some tests launch the activity a second
 * time to check what outlasts a restart, such as a silenced notice or the signed-out state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import app.model.BooleanNotifier;
import app.model.CountdownTimer;
import app.model.EventNotifier;
import app.model.OrderInfo;
import app.model.StateNotifier;
import config.ConfigManager;
import server.Server;

/** The main tabs, the home tab, the service notice and survey, and Settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Paired with stopHost, so Host is started and stopped once around every test method.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    /**
     * A fragment counts as shown only when its tag resolves, it is attached and it is not hidden.
     * A tab that is kept attached but hidden therefore reads false, and a tag that was never added
     * reads false instead of throwing.
     */
    private static boolean shown(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void theTabsSwitchAndDiallingSwapsTheTabBarForTheCallBar() throws Exception {
        Host.signIn("18600000001");
        // The timer is a singleton that may already hold observers before the activity exists, so
        // the end of the test compares against this count rather than zero.
        int timerWatchers = CountdownTimer.getInstance().countObservers();
        ActivityController<MainActivity> launched = Host.launch();
        MainActivity activity = launched.get();
        MainFragment main = (MainFragment) AccountSteps.top(activity);
        FragmentManager fm = main.getChildFragmentManager();
        // Each pair is a tab label and the fragment tag it must bring up; tapping a label must
        // show exactly that tag and leave the other three not shown.
        String[][] tabs = {{"拨号", "callFragment"}, {"短信", "smsFragment"}, {"联系人", "contactFragment"}, {"我的", "meFragment"}};
        for (String[] tab : tabs) {
            AccountSteps.tap(activity, tab[0]);
            for (String[] other : tabs) {
                // Uses identity, so only the row just tapped expects true: 4 taps by 4 tags gives
                // 16 checks.
                assertEquals(tab[0] + " shows " + other[1], other == tab, shown(fm, other[1]));
            }
        }

        AccountSteps.tap(activity, "拨号");
        DialerFragment dialer = (DialerFragment) fm.findFragmentByTag("callFragment");
        ((TextView) dialer.getView().findViewById(R.id.home_keypad_input_text)).setText("138");
        // Typing digits into the keypad input swaps the tab bar for the call bar; idle lets the
        // queued UI work run before the check.
        Host.idle();
        assertTrue(shown(fm, "callButtomFragment"));
        assertFalse(shown(fm, "indexBottomFragment"));
        // third_option on the call bar brings the tab bar back; tags are matched exactly as
        // spelled, callButtomFragment included.
        fm.findFragmentByTag("callButtomFragment").getView().findViewById(R.id.third_option).performClick();
        Host.idle();
        assertTrue(shown(fm, "indexBottomFragment"));
        assertFalse(shown(fm, "callButtomFragment"));

        // Running the activity through pause, stop and destroy checks that the closed screens
        // unregister from the notifier singletons; any leftover observer keeps a count above zero.
        launched.pause().stop().destroy();
        assertEquals("the closed screens no longer listen", 0, StateNotifier.getInstance().countObservers());
        assertEquals(0, BooleanNotifier.getInstance().countObservers());
        assertEquals(0, EventNotifier.getInstance().countObservers());
        assertEquals(timerWatchers, CountdownTimer.getInstance().countObservers());
    }

    @Test
    public void aPendingApplicationShowsItsNumberAndCountdownAndItsCardConfirmsIt() throws Exception {
        Host.signIn("18600000003");
        MainActivity activity = Host.launch().get();
        List<String> texts = Host.screenTexts(activity);
        assertTrue(texts.toString(), texts.contains("待激活17000001999"));
        // The pattern accepts 20 min 0 s up to 24 min 59 s, so the check tolerates however far the
        // countdown has run by this point.
        assertTrue(texts.stream().anyMatch(t -> t.matches("剩余时间:2[0-4]分\\d+秒")));

        AccountSteps.tap(activity, "待激活17000001999");
        assertTrue("the card leads to the waiting order", AccountSteps.top(activity) instanceof AccountInfoFragment);
        assertTrue(Host.screenTexts(activity).containsAll(List.of("17000001999", "李四", "310101199202021236")));
        // Choosing a photo and then uploading confirms the waiting order. Afterwards the server
        // holds the sub-number and the home count reads one.
        AccountSteps.top(activity).getView().findViewById(R.id.pickbutton).performClick();
        AccountSteps.answerPicker(activity);
        Thread.sleep(1100); // a person's pace: quicker taps are dropped
        AccountSteps.top(activity).getView().findViewById(R.id.uploadButton).performClick();
        Host.idle();
        assertNotNull(Server.backend().sub("18600000003", "17000001999"));
        assertTrue(Host.screenTexts(activity).contains("已有1个小号"));
    }

    @Test
    public void theHomeListsTheNumbersAndRotatesTheNotices() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        List<String> texts = Host.screenTexts(activity);
        assertTrue(texts.contains("已有2个小号"));
        assertTrue(texts.containsAll(List.of("17000000001", "工作", "17000000002", "生活")));

        View home = AccountSteps.home(activity).getView();
        TextSwitcher notices = home.findViewById(R.id.home_notify_text);
        // The first notice shows at launch; idle then lets the switcher move on to the second.
        assertEquals("系统将于周日凌晨维护", ((TextView) notices.getCurrentView()).getText().toString());
        Host.idle();
        // Robolectric's ViewAnimator shadow keeps the text in the other child: read both.
        assertEquals("小号通话记录可在拨号页查看", ((TextView) notices.getChildAt(0)).getText() + "" + ((TextView) notices.getChildAt(1)).getText());
        home.findViewById(R.id.home_notify_layout).performClick();
        Host.idle();
        Fragment page = AccountSteps.top(activity);
        // The page that opens carries the URL of the notice visible at the moment of the tap,
        // which is the second notice and not the first.
        assertEquals("the notice shown at the tap", "https://server.example/notice2.html", page.getArguments().getString("url"));
        assertTrue(Host.screenTexts(activity).contains("重要公告"));

        activity.onBackPressed();
        Host.idle();
        HomeFragment homeTab = AccountSteps.home(activity);
        // For each row, the missed-call and smart-setting pages must carry that row's number as
        // subMdn. The trailing & keeps 17000000001 from matching a longer number that starts with
        // the same digits.
        for (String minor : new String[] {"17000000001", "17000000002"}) {
            homeTab.showMissedCalls(minor);
            Host.idle();
            assertTrue(minor, AccountSteps.top(activity).getArguments().getString("url").contains("subMdn=" + minor + "&"));
            activity.onBackPressed();
            Host.idle();
            homeTab.showSmartSetting(minor);
            Host.idle();
            assertTrue(minor, AccountSteps.top(activity).getArguments().getString("url").contains("subMdn=" + minor + "&"));
            activity.onBackPressed();
            Host.idle();
        }

        OngoingNotifier.getInstance().showOngoingNotifications(activity);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each sub-account's notification is looked up by its id parsed as an int. A null channel
        // id becomes null and fails assertNotNull, and so does a channel id the
        // NotificationManager does not know.
        for (OrderInfo order : ((WxhApplication) activity.getApplication()).getSubAccounts()) {
            String channel = shadowOf(nm).getNotification(Integer.parseInt(order.getId())).getChannelId();
            assertNotNull("posted on a channel the phone has", channel == null ? null : nm.getNotificationChannel(channel));
        }
    }

    @Test
    public void theServiceNoticeCanBeSilencedAndTheSurveyIsOfferedOnceAMonth() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        // The first dialog after launch is the service notice; back must not close it, so only its
        // buttons dismiss it.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle();
        assertTrue("back leaves the notice up", Host.screenTexts(activity).contains("不再提醒"));
        AccountSteps.tap(activity, "确定");
        assertFalse(Host.screenTexts(activity).contains("不再提醒"));
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle();
        AccountSteps.tap(activity, "参与调查");
        assertEquals("https://server.example/survey.html", AccountSteps.top(activity).getArguments().getString("url"));
        assertTrue(Host.screenTexts(activity).contains("问卷调查"));
        WebView survey = AccountSteps.top(activity).getView().findViewById(R.id.loadWebView);
        ((WebPageFragment.JsBridge) shadowOf(survey).getJavascriptInterface("AndroidBackH5")).sendDataToAndroid("{}");
        Host.idle();
        assertTrue("the page that answers closes", AccountSteps.top(activity) instanceof MainFragment);

        // A second launch within the same test checks monthly state: the survey is not offered
        // again, and silencing the notice stores its code n1 under lastnotifyurlcode in the wxh
        // preferences.
        activity = Host.launch().get();
        assertFalse("the survey waits for next month", Host.screenTexts(activity).contains("参与调查"));
        AccountSteps.tap(activity, "不再提醒");
        assertEquals("n1", activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getString("lastnotifyurlcode", ""));

        activity = Host.launch().get();
        assertFalse("this notice is not shown again", Host.screenTexts(activity).contains("不再提醒"));
    }

    @Test
    public void eachSettingsEntryOpensItsPage() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        AccountSteps.openSettings(activity);
        // Each pair is a menu label and either the URL a WebPageFragment must load or a text a
        // native page must show; the type of the page on top decides which check applies.
        String[][] entries = {{"小号管理", "小号管理"}, {"常见问题", "https://help.example/pages/faq.html"},
                {"服务协议", "https://help.example/pages/agreement.html"}, {"隐私政策", "https://help.example/pages/privacy.html"},
                {"儿童隐私政策", "https://help.example/pages/minor_privacy.html"}, {"联系我们", "联系我们"},
                {"已收集个人信息清单", "已收集个人信息清单"}, {"关于应用", "关于应用"}, {"意见反馈", "https://feedback.example/t/survey"}};
        for (String[] entry : entries) {
            AccountSteps.menu(activity, entry[0]);
            Fragment page = AccountSteps.top(activity);
            if (page instanceof WebPageFragment) {
                assertEquals(entry[1], page.getArguments().getString("url"));
                assertTrue(Host.screenTexts(activity).contains(entry[0]));
            } else {
                assertTrue(entry[0], Host.screenTexts(activity).contains(entry[1]));
            }
            // Back must return to SettingsFragment each time, otherwise the next menu label would
            // not be on screen to tap.
            activity.onBackPressed();
            Host.idle();
            assertTrue(AccountSteps.top(activity) instanceof SettingsFragment);
        }
    }

    @Test
    public void theChosenSimSlotIsStored() throws Exception {
        // Reading the active subscriptions needs READ_PHONE_STATE, so it is granted before the app
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sm = (SubscriptionManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The subscriptions are given with slot 1 first, yet the dialog's first row must read slot
        // 0, so the rows come out in slot order.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("卡B").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("卡A").buildSubscriptionInfo());
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        AccountSteps.openSettings(activity);
        AccountSteps.menu(activity, "切换SIM卡");
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        assertEquals("卡槽0:卡A", ((TextView) slots.getAdapter().getView(0, null, slots)).getText().toString());
        // Choosing row 1 selects slot 1, and the choice must land in three places:
        // select_sim_slotid in the preferences, the application's default subscription and the
        // settings label.
        slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
        Host.idle();
        assertEquals(1, activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getInt("select_sim_slotid", -1));
        assertEquals(1, ((WxhApplication) activity.getApplication()).getDefaultSubscription().getSimSlotIndex());
        assertTrue(Host.screenTexts(activity).contains("切换SIM卡(当前:卡槽1)"));
    }

    @Test
    public void logoutClearsTheAccountAndReturnsHomeSignedOut() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        AccountSteps.openSettings(activity);
        AccountSteps.tap(activity, "退出登录");
        WxhApplication app = (WxhApplication) activity.getApplication();
        assertTrue(AccountSteps.top(activity) instanceof MainFragment);
        assertTrue(Host.screenTexts(activity).contains("请先登录"));
        assertFalse(ConfigManager.getInstance().isLoggedIn());
        assertNull(app.getMainNumber());
        assertTrue(app.getSubAccounts().isEmpty());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The persistent notification with id 1001 is inflated from its RemoteViews into a
        // throwaway FrameLayout so that its title text can be read.
        assertEquals("请登录", ((TextView) shadowOf(nm).getNotification(1001).contentView.apply(activity, new FrameLayout(activity))
                .findViewById(R.id.txt_notification_title)).getText().toString());

        // The signed-out prompt on home and, after a fresh launch, the settings header both lead
        // to LoginFragment, which shows that the signed-out state outlasts a restart.
        AccountSteps.tap(activity, "请先登录");
        assertTrue("the prompt leads to the login", AccountSteps.top(activity) instanceof LoginFragment);
        activity = Host.launch().get();
        assertTrue("still signed out at the next start", Host.screenTexts(activity).contains("请先登录"));
        AccountSteps.openSettings(activity);
        AccountSteps.tap(activity, "请登录");
        assertTrue("signed out, the settings header leads to the login", AccountSteps.top(activity) instanceof LoginFragment);
    }
}
