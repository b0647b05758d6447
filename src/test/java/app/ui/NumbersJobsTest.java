/*
 * Exercises each sub-number job under Robolectric: renaming, power switching, blacklist, refusal
 * of calls and SMS, power schedules, the management list with its pending order, removal with a
 * reason, photo re-upload and card download. Each test signs in through Host, launches
 * MainActivity on a fixed 360x800 dp screen, reaches views through the small helpers below, and
 * compares what the server backend stored with what the screen shows. After every click, Host.idle
 * lets queued work finish. tapLater waits a second between taps on screens that drop quick
 * repeats. The failure tests replace or clear the app's access token so that the server refuses
 * requests, and then check that server and screen both keep their earlier state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.model.BooleanNotifier;
import app.model.CountdownTimer;
import server.Server;

/** The sub-number jobs, from the home screen's rows and from Settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NumbersJobsTest {

    /**
     * This user's home list shows 17000000001 as row 0 (alias 工作) and 17000000002 as row 1; the
     * tests rely on that order.
     */
    static final String USER = "18600000001";

    /**
     * Set by signInAndLaunch or pendingOrder; every helper that reads it must run after one of
     * them.
     */
    MainActivity activity;

    @Before
    public void startHost() throws Exception {
        Host.start();
        // The download helper keeps the first Application it was given; each test has its own.
        ReflectionHelpers.setStaticField(app.download.DownloadHelper.class, "instance", null);
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    private void signInAndLaunch(String mdn) throws Exception {
        Host.signIn(mdn);
        activity = Host.launch().get();
    }

    /**
     * The home tab sits in mainFragment's child manager under the tag meFragment, so this works
     * only while the main screen is in the container.
     */
    private HomeFragment home() {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("mainFragment");
        return (HomeFragment) main.getChildFragmentManager().findFragmentByTag("meFragment");
    }

    /**
     * Whatever page was last placed in the activity's container; tests compare its type to see
     * where a tap led.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View homeRow(int i) {
        return ((ListView) home().getView().findViewById(R.id.minor_list_view)).getChildAt(i);
    }

    /**
     * Idling after each click lets dialogs, server answers and fragment changes settle before the
     * next lookup.
     */
    private static void click(View view) {
        view.performClick();
        Host.idle();
    }

    /** A second tap on a screen that drops taps within a second of the last (ClickThrottle, wall clock). */
    private static void tapLater(View view) throws InterruptedException {
        Thread.sleep(1000);
        click(view);
    }

    /**
     * Returns the most recently created dialog, which may already be closed; tests check isShowing
     * where that matters.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** "更多" on a home row, then the picker's icon (0 blacklist, 1 schedule, 2 refusal, 3 alias). */
    private void pick(int row, int icon) {
        // Opens the row's picker dialog and then clicks the icon at the given adapter position,
        // which opens the page for that job.
        click(homeRow(row).findViewById(R.id.item_minor_more));
        RecyclerView icons = dialog().findViewById(R.id.icon_picker_list);
        click(icons.findViewHolderForAdapterPosition(icon).itemView);
    }

    private boolean shows(String text) {
        return Host.screenTexts(activity).contains(text);
    }

    /**
     * The backend's record for a sub-number under a user; tests read a null result as the number
     * being gone.
     */
    private static JSONObject serverSub(String mdn, String minor) throws Exception {
        return Server.backend().sub(mdn, minor);
    }

    @Test
    public void renameSubNumberThroughAliasDialog() throws Exception {
        signInAndLaunch(USER);
        // Tapping the row itself opens the alias dialog directly, without the picker.
        click(homeRow(0));
        // Back leaves the dialog up: only its buttons answer.
        dialog().onBackPressed();
        Host.idle();
        assertTrue(dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.alias_input)).setText("出差");
        // Cancel must send nothing: the server alias and the row both keep 工作.
        click(dialog().findViewById(R.id.alias_cancel));
        assertEquals("工作", serverSub(USER, "17000000001").getString("alias"));
        assertTrue(shows("工作"));

        // The same dialog reached through the picker's icon 3; confirm must update both the server
        // and the row's alias text.
        pick(0, 3);
        ((EditText) dialog().findViewById(R.id.alias_input)).setText("出差");
        click(dialog().findViewById(R.id.alias_confirm));
        assertEquals("出差", serverSub(USER, "17000000001").getString("alias"));
        assertEquals("出差", ((TextView) homeRow(0).findViewById(R.id.item_minor_alias)).getText().toString());
    }

    @Test
    public void powerSwitchTurnsNumberOffAndOn() throws Exception {
        signInAndLaunch(USER);
        // Row 1 starts powered off. The first click sets curStatus 1 and checks the switch, and
        // the second click returns both to off.
        click(homeRow(1).findViewById(R.id.item_minor_power));
        assertEquals("1", serverSub(USER, "17000000002").getString("curStatus"));
        assertTrue(((android.widget.Switch) homeRow(1).findViewById(R.id.item_minor_power)).isChecked());
        click(homeRow(1).findViewById(R.id.item_minor_power));
        assertEquals("0", serverSub(USER, "17000000002").getString("curStatus"));
        assertFalse(((android.widget.Switch) homeRow(1).findViewById(R.id.item_minor_power)).isChecked());
    }

    @Test
    public void blacklistLoadsAddsAndRemoves() throws Exception {
        signInAndLaunch(USER);
        // Row 1's blacklist starts empty, so the empty view is visible until a number is added.
        pick(1, 0);
        assertTrue(top() instanceof BlackListFragment);
        View empty = top().getView().findViewById(R.id.iv_blacklist_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());

        click(top().getView().findViewById(R.id.iv_black_list_add));
        dialog().onBackPressed();
        Host.idle();
        // Back does not close the input dialog; only its buttons do.
        assertTrue("back leaves the input up", dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.et_input_number)).setText("13500000005");
        click(dialog().findViewById(R.id.btn_input_ok));
        // The server list must hold exactly the one number, and the empty view must hide once the
        // list has a row.
        assertEquals("[\"13500000005\"]", serverSub(USER, "17000000002").getJSONArray("black").toString());
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(shows("13500000005"));

        ListView list = top().getView().findViewById(R.id.lv_blacklist);
        // Deleting the only entry empties the server list and shows the empty view again.
        click(list.getChildAt(0).findViewById(R.id.btn_item_delete));
        assertEquals(0, serverSub(USER, "17000000002").getJSONArray("black").length());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void refusalSwitchesAndHeldSms() throws Exception {
        signInAndLaunch(USER);
        pick(0, 2);
        assertTrue(top() instanceof SmsInterceptFragment);
        TextView callState = top().getView().findViewById(R.id.status);
        TextView smsState = top().getView().findViewById(R.id.status_1);
        assertEquals("已关闭", callState.getText().toString());
        assertEquals("已开启", smsState.getText().toString());

        // For both the call state and the SMS state, a server value of 0 shows as 已开启 and 1 as
        // 已关闭. Here the call state goes from 已关闭 to 0 and 已开启.
        click(top().getView().findViewById(R.id.start_close_1));
        assertEquals("0", serverSub(USER, "17000000001").getString("refuseCallState"));
        assertEquals("已开启", callState.getText().toString());
        // Waits a second first, because this screen drops taps that come within a second of the
        // last.
        tapLater(top().getView().findViewById(R.id.start_close_2));
        assertEquals("1", serverSub(USER, "17000000001").getString("refuseSmsState"));
        assertEquals("已关闭", smsState.getText().toString());

        tapLater(top().getView().findViewById(R.id.clear_btn));
        // The question counts the 3 messages the server holds for this number.
        assertTrue(shows("小号拒收短信期间，共拦截了3条短信，确认接收吗?"));
        dialog().onBackPressed();
        Host.idle();
        assertTrue("back leaves the question up", dialog().isShowing());
        tapLater(dialog().findViewById(R.id.button_confirm));
        // Confirming releases the held messages, so the server count drops to 0 and a toast says
        // they are on their way.
        assertEquals(0, serverSub(USER, "17000000001").getInt("heldSms"));
        assertEquals("短信正在接受中，稍后请到系统信息查看", ShadowToast.getTextOfLatestToast());

        // With nothing held, the same button shows the empty message instead of the question.
        tapLater(top().getView().findViewById(R.id.clear_btn));
        assertTrue(shows("暂无被拦截的短信"));
    }

    @Test
    public void powerScheduleRowsSwitchAndTimePicker() throws Exception {
        signInAndLaunch(USER);
        pick(0, 1);
        assertTrue(top() instanceof MinorCycleFragment);
        ListView rows = top().getView().findViewById(R.id.list);
        // The seeded schedule has two slots, one for the weekdays and one for the weekend.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(shows("周一、周二、周三、周四、周五"));
        assertTrue(shows("周六、周日"));

        click(rows.getChildAt(1).findViewById(R.id.sw_valid));
        // Cycle keys are the day numbers joined by colons, a comma, and then the start and end as
        // HHmmHHmm. So 6:7,08002000 is days 6 and 7 from 08:00 to 20:00, and the value 1 marks the
        // slot as switched on.
        assertEquals("1", serverSub(USER, "17000000001").getJSONObject("cycle").getString("6:7,08002000"));
        assertTrue(((android.widget.Switch) rows.getChildAt(1).findViewById(R.id.sw_valid)).isChecked());

        click(rows.getChildAt(0));
        assertTrue(top() instanceof TimePickerFragment);
        android.widget.TimePicker picker = top().getView().findViewById(R.id.time_picker);
        picker.setHour(8);
        picker.setMinute(0);
        click(top().getView().findViewById(R.id.tv_confirm));
        // The edit left the start equal to the end, so confirm is refused with this toast and the
        // picker stays on top.
        assertEquals("开机时间和关机时间 不能相同！", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof TimePickerFragment);

        // The start and end tabs share one TimePicker; each tab takes the values set while it is
        // selected.
        click(top().getView().findViewById(R.id.start_time_tab));
        picker.setHour(7);
        picker.setMinute(30);
        click(top().getView().findViewById(R.id.end_time_tab));
        picker.setHour(21);
        picker.setMinute(15);
        assertTrue(shows("07:30"));
        click(top().getView().findViewById(R.id.tv_confirm));
        JSONObject cycle = serverSub(USER, "17000000001").getJSONObject("cycle");
        // Still two keys, so the weekday slot's old key is replaced by 1:2:3:4:5,07302115 rather
        // than kept beside it.
        assertEquals(2, cycle.length());
        assertEquals("1", cycle.getString("1:2:3:4:5,07302115"));
        assertTrue(top() instanceof MinorCycleFragment);
        assertTrue(shows("21:15"));

        // The list is read again from the returned page. Its row order after the edit is not
        // fixed, so the weekend row is found by its 周六、周日 text.
        rows = top().getView().findViewById(R.id.list);
        assertEquals("each slot once, after the picker too", 2, rows.getAdapter().getCount());
        int weekend = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_weekly)).getText().toString().equals("周六、周日") ? 0 : 1;
        click(rows.getChildAt(weekend));
        click(top().getView().findViewById(R.id.end_time_tab));
        ((android.widget.TimePicker) top().getView().findViewById(R.id.time_picker)).setHour(22);
        click(top().getView().findViewById(R.id.tv_confirm));
        cycle = serverSub(USER, "17000000001").getJSONObject("cycle");
        // Only the end hour changes, to 22 with the minute still 00, so the weekend key becomes
        // 08002200 while the weekday slot is left alone.
        assertEquals("the weekend row edits the weekend slot", "1", cycle.getString("6:7,08002200"));
        assertEquals("1", cycle.getString("1:2:3:4:5,07302115"));
    }

    /** The settings icon on the home screen, then "小号管理": the list page of MinorHostFragment. */
    private MinorListFragment openManagement() {
        click(home().getView().findViewById(R.id.home_settings_icon));
        ListView menu = top().getView().findViewById(R.id.settingsMenuList);
        // Item 0 of the settings menu is the management entry; clicking it by position leaves out
        // any text lookup.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Host.idle();
        assertTrue(top() instanceof MinorHostFragment);
        // The list page is the first child fragment of MinorHostFragment, and the caller keeps its
        // view to check it after later pages come and go.
        return (MinorListFragment) top().getChildFragmentManager().getFragments().get(0);
    }

    /**
     * This user already has 17000000003; its orders wait for a card photo, which the confirm,
     * repair and removal tests use.
     */
    static final String CARD_USER = "18600000002";
    /**
     * The same order code is passed to every step of pendingOrder and later to cancelOrder, so all
     * of them refer to one order.
     */
    static final String ORDER = "20261216000000001";

    /**
     * An application of CARD_USER (whose orders wait for the informed-card photo) that has chosen
     * 17000001001 and passed the ID and face checks, made through the app's own request classes.
     */
    private String pendingOrder() throws Exception {
        String token = Host.signIn(CARD_USER);
        String rc = ORDER;
        byte[] photo = {1, 2, 3};
        // The four requests carry the same rc and follow the flow's order: customer check, number
        // choice, ID recognition, identity comparison.
        new app.api.CustCheckApi(token).checkCustomer(CARD_USER, "android1.0.0", rc);
        new app.api.SelectNumberRequest(token).selectNumber(CARD_USER, "android1.0.0", rc, "17000001001", "WXH5", 0);
        new app.api.OcrInfoApi(token).recognizeOcr(CARD_USER, "android1.0.0", rc, 1, photo);
        new app.api.CompareIdentityApi(token).compareIdentity(CARD_USER, "android1.0.0", rc, "李四", "310101199202021236", photo);
        // Launched only after the requests, so the app finds the pending order when it starts.
        activity = Host.launch().get();
        return token;
    }

    @Test
    public void managementListsNumbersAndConfirmsThePendingOrder() throws Exception {
        pendingOrder();
        MinorListFragment page = openManagement();
        View view = page.getView();
        ListView list = view.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.minorInfoLayout).getVisibility());
        assertEquals("17000001001", ((TextView) view.findViewById(R.id.tv_number)).getText().toString());
        // The countdown text is read, a real second passes, and after idle the text must differ.
        String remaining = ((TextView) view.findViewById(R.id.tv_minor)).getText().toString();
        Thread.sleep(1000);
        Host.idle();
        assertFalse("the countdown ticks", remaining.equals(((TextView) view.findViewById(R.id.tv_minor)).getText().toString()));

        click(view.findViewById(R.id.btn_order_confirm));
        assertTrue(top() instanceof AccountInfoFragment);
        assertTrue(shows("17000001001"));
        click(top().getView().findViewById(R.id.pickbutton));
        AccountSteps.answerPicker(activity);
        // Confirms the waiting order. The server then holds 17000001001 and no held number, the
        // header hides and the list grows from 1 to 2 rows.
        tapLater(top().getView().findViewById(R.id.uploadButton));
        assertTrue(serverSub(CARD_USER, "17000001001") != null);
        assertNull(Server.backend().heldNumber(CARD_USER));
        assertTrue(top() instanceof MinorHostFragment);
        assertEquals(View.GONE, view.findViewById(R.id.minorInfoLayout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pendingOrderIsCancelledFromItsHeader() throws Exception {
        pendingOrder();
        // Counted before the list opens, so that leaving the page must bring the count back to
        // this value.
        int watchers = BooleanNotifier.getInstance().countObservers();
        View view = openManagement().getView();
        // Cancels the pending order from its header: the server releases the held number and the
        // header hides.
        tapLater(view.findViewById(R.id.btn_remove_minor));
        assertNull(Server.backend().heldNumber(CARD_USER));
        assertEquals(View.GONE, view.findViewById(R.id.minorInfoLayout).getVisibility());

        // A new order's countdown starts, as the user-info refresh starts it: the header returns above the list.
        CountdownTimer timer = ((WxhApplication) activity.getApplication()).getUserInfo();
        timer.setTag("17000001002");
        timer.setState((short) 2);
        timer.start(60000);
        // The flag is posted after the timer already holds a tag, state 2 and a 60000 ms
        // countdown, so the list finds a running order when it reacts.
        BooleanNotifier.getInstance().postFlag(true);
        Host.idle();
        View header = view.findViewById(R.id.minorInfoLayout);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Compares layout positions: the list's top must not be above the header's bottom, so the
        // header does not cover the first row.
        assertTrue("the list sits below the header", view.findViewById(R.id.list).getTop() >= header.getBottom());

        activity.onBackPressed();
        Host.idle();
        assertEquals("the closed list no longer listens", watchers, BooleanNotifier.getInstance().countObservers());
    }

    @Test
    public void removeSubNumberWithReasonAndKeepTheWait() throws Exception {
        signInAndLaunch(USER);
        ListView list = openManagement().getView().findViewById(R.id.list);
        // Row 1 is 17000000002; the confirmation opens CancelOrderFragment for it only through its
        // confirm button.
        click(list.getChildAt(1).findViewById(R.id.btn_record_remove));
        dialog().onBackPressed();
        Host.idle();
        assertTrue("back leaves the confirmation up", dialog().isShowing());
        click(dialog().findViewById(R.id.button_confirm));
        assertTrue(top() instanceof CancelOrderFragment);
        assertTrue(shows("17000000002"));

        // With no reason chosen, the request is refused by a toast and nothing reaches the server.
        tapLater(top().getView().findViewById(R.id.request_button));
        assertEquals("请先选择取消原因。", ShadowToast.getTextOfLatestToast());
        assertTrue(Server.backend().cancellations().isEmpty());

        RecyclerView reasons = top().getView().findViewById(R.id.reasonList);
        // The reason at adapter position 3 is sent as cancelCause 3, so position and cause code
        // match here.
        click(reasons.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rb_reason));
        ((EditText) top().getView().findViewById(R.id.remark_string)).setText("换号了");
        // The counter reads 3/200 because the remark 换号了 has three characters.
        assertTrue(shows("3/200"));
        tapLater(top().getView().findViewById(R.id.request_button));
        assertTrue(shows("小号：17000000002取消成功，感谢您的使用。"));
        JSONObject sent = Server.backend().cancellations().get(0);
        assertEquals("3", sent.getString("cancelCause"));
        assertEquals("换号了", sent.getString("cancelMemo"));
        assertNull(serverSub(USER, "17000000002"));

        // Closing the success dialog returns to the list, and both the management list and the
        // home list drop to one row.
        click(dialog().findViewById(R.id.dialog_button_cancel));
        assertTrue(top() instanceof MinorHostFragment);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.minor_list_view)).getAdapter().getCount());

        // The server holds the next removal for one minute after a cancellation, so removing the
        // last number right away is refused.
        click(list.getChildAt(0).findViewById(R.id.btn_record_remove));
        assertTrue("the server's wait (1 minute) holds the next removal", shows("当前无法取消小号"));
    }

    @Test
    public void reuploadIdPhotoAndDownloadInformedCard() throws Exception {
        signInAndLaunch(CARD_USER);
        MinorListFragment page = openManagement();
        View row = ((ListView) page.getView().findViewById(R.id.list)).getChildAt(0);
        click(row.findViewById(R.id.btn_record_repair));
        assertTrue(top() instanceof ProfileFragment);
        // Upload stays disabled until a picture has been chosen.
        assertFalse(top().getView().findViewById(R.id.btn_upload).isEnabled());

        click(top().getView().findViewById(R.id.btn_open_picker));
        AccountSteps.answerPicker(activity);
        assertTrue(top().getView().findViewById(R.id.btn_upload).isEnabled());
        click(top().getView().findViewById(R.id.btn_upload));
        // A successful upload raises the number's repair count on the server to 1 and returns to
        // the management list.
        assertEquals(1, serverSub(CARD_USER, "17000000003").getInt("repairs"));
        assertTrue(top() instanceof MinorHostFragment);

        View card = page.getView().findViewById(R.id.wx_dowland_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        // While the downloads provider package is absent, the card tap opens that package's
        // details settings instead of downloading.
        click(card);
        assertEquals("the downloads service is off: its settings page opens", Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Installing the package lets the second tap queue a DownloadManager request.
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        click(card);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request id is read through getLastSyncTime, where the app keeps it, and then used to
        // look up the queued URI.
        long id = ((WxhApplication) activity.getApplication()).getLastSyncTime();
        assertEquals("https://files.example/img-zhiqingpai.png", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
    }

    /** The phone keeps a token the server no longer honours (signed in elsewhere, expired). */
    private void sessionGoesStale() {
        ((WxhApplication) activity.getApplication()).setAccessToken("0123456789abcdef");
    }

    @Test
    public void homeRowRulesOfflineAndRejectedSession() throws Exception {
        signInAndLaunch(USER);
        // Row 1 is powered off, so the schedule icon shows a refusal dialog instead of opening the
        // schedule page.
        pick(1, 1);
        assertTrue("a powered-off number's schedule is not offered", shows("关机状态下无法设置"));
        assertFalse(top() instanceof MinorCycleFragment);
        click(dialog().findViewById(R.id.dialog_button_cancel));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline check, because the later steps
        // need to reach the server.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pick(0, 0);
        assertFalse(top() instanceof BlackListFragment);
        assertTrue(shows("网络未打开，请检查您的网络"));
        // The dialog's process button sends the user to the wireless settings.
        click(dialog().findViewById(R.id.dialog_button_process));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        sessionGoesStale();
        // With the token refused, the power switch fails: the server keeps curStatus 1 and the
        // switch stays checked.
        click(homeRow(0).findViewById(R.id.item_minor_power));
        assertTrue(shows("失败"));
        assertEquals("1", serverSub(USER, "17000000001").getString("curStatus"));
        assertTrue(((android.widget.Switch) homeRow(0).findViewById(R.id.item_minor_power)).isChecked());
        click(dialog().findViewById(R.id.dialog_button_cancel));

        // Holding no token at all is refused as well.
        ((WxhApplication) activity.getApplication()).setAccessToken(null);
        click(homeRow(0));
        ((EditText) dialog().findViewById(R.id.alias_input)).setText("出差");
        click(dialog().findViewById(R.id.alias_confirm));
        // The alias is not changed without a token; the row still reads 工作.
        assertTrue(shows("登录信息已失效，请重新登录"));
        assertEquals("工作", ((TextView) homeRow(0).findViewById(R.id.item_minor_alias)).getText().toString());
    }

    @Test
    public void rejectedSessionOnTheNumberScreensLeavesEverythingAsItWas() throws Exception {
        signInAndLaunch(USER);
        pick(0, 1);
        sessionGoesStale();
        ListView rows = top().getView().findViewById(R.id.list);
        // The refused switch must fall back to unchecked, the state it had before the tap.
        click(rows.getChildAt(1).findViewById(R.id.sw_valid));
        assertTrue(shows("系统异常，请稍后再试"));
        assertFalse(((android.widget.Switch) rows.getChildAt(1).findViewById(R.id.sw_valid)).isChecked());
        click(dialog().findViewById(R.id.dialog_button_cancel));
        // Switched again and left before the answer comes: the refusal meets a closed screen.
        rows.getChildAt(1).findViewById(R.id.sw_valid).performClick();
        // Leaving before the answer arrives makes the refusal reach a closed screen; the test only
        // needs the steps that follow to work.
        activity.onBackPressed();
        Host.idle();

        pick(0, 0);
        // On this path the message ends in ,code:-1, unlike the power switch's plain 失败.
        assertTrue(shows("系统异常，请稍后再试,code:-1"));
        click(dialog().findViewById(R.id.dialog_button_cancel));
        click(top().getView().findViewById(R.id.iv_black_list_add));
        ((EditText) dialog().findViewById(R.id.et_input_number)).setText("13500000005");
        click(dialog().findViewById(R.id.btn_input_ok));
        assertTrue(shows("您好，验证码错误，请重新登录"));
        // A refused add leaves the server's two seeded entries for 17000000001 as they were.
        assertEquals(2, serverSub(USER, "17000000001").getJSONArray("black").length());
        click(dialog().findViewById(R.id.dialog_button_cancel));
        activity.onBackPressed();
        Host.idle();

        pick(0, 2);
        tapLater(top().getView().findViewById(R.id.start_close_1));
        assertTrue(shows("登录信息已失效，请重新登录 code:-1"));
        // The refused toggle leaves the call refusal showing 已关闭.
        assertEquals("已关闭", ((TextView) top().getView().findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void failedOrderCancellationAndRemovalKeepWhatTheyHad() throws Exception {
        String token = pendingOrder();
        View view = openManagement().getView();
        // The order is cancelled through the API behind the screen's back, so the header still
        // shows it when its cancel button is tapped.
        new app.api.CancelOrderApi(token).cancelOrder(CARD_USER, "android1.0.0", ORDER);
        tapLater(view.findViewById(R.id.btn_remove_minor));
        assertTrue("the order had already lapsed on the server", shows("申请已失效，请重新申请"));
        // The server calls the order lapsed, and the header stays visible because the screen
        // changes nothing on that answer.
        assertEquals(View.VISIBLE, view.findViewById(R.id.minorInfoLayout).getVisibility());
        click(dialog().findViewById(R.id.dialog_button_cancel));

        ListView list = view.findViewById(R.id.list);
        click(list.getChildAt(0).findViewById(R.id.btn_record_remove));
        // Cancelling the confirmation stays on the list without opening the removal page.
        click(dialog().findViewById(R.id.button_cancel));
        assertTrue(top() instanceof MinorHostFragment);

        click(list.getChildAt(0).findViewById(R.id.btn_record_remove));
        click(dialog().findViewById(R.id.button_confirm));
        RecyclerView reasons = top().getView().findViewById(R.id.reasonList);
        click(reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_reason));
        sessionGoesStale();
        // A refused removal keeps the removal page on top, the number on the server and the number
        // in the app's sub-account list.
        tapLater(top().getView().findViewById(R.id.request_button));
        assertTrue(shows("登录信息已失效，请重新登录"));
        assertTrue(top() instanceof CancelOrderFragment);
        assertTrue(serverSub(CARD_USER, "17000000003") != null);
        assertTrue(((WxhApplication) activity.getApplication()).findSubAccountByNumber("17000000003") != null);
    }

    @Test
    public void reuploadWaitsForAPictureAndKeepsTheScreenOnRejection() throws Exception {
        signInAndLaunch(CARD_USER);
        View row = ((ListView) openManagement().getView().findViewById(R.id.list)).getChildAt(0);
        click(row.findViewById(R.id.btn_record_repair));
        click(top().getView().findViewById(R.id.btn_open_picker));
        ShadowActivity.IntentForResult picking = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker result brings no picture, so upload stays disabled.
        shadowOf(activity).receiveResult(picking.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertFalse("no picture, no upload", top().getView().findViewById(R.id.btn_upload).isEnabled());

        click(top().getView().findViewById(R.id.btn_open_picker));
        AccountSteps.answerPicker(activity);
        sessionGoesStale();
        // With the token refused, the upload fails, ProfileFragment stays on top and the server's
        // repair count stays 0.
        click(top().getView().findViewById(R.id.btn_upload));
        assertTrue(shows("登录信息已失效，请重新登录"));
        assertTrue(top() instanceof ProfileFragment);
        assertEquals(0, serverSub(CARD_USER, "17000000003").getInt("repairs"));
    }
}
