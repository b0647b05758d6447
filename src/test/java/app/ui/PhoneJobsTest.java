/*
 * Robolectric UI tests that drive the signed-in app through its contacts, dialer and SMS tabs and
 * the screens they open, as a finger would. Each test seeds phone contacts or inbox messages
 * through the device providers, calls launch(), then clicks, types, taps rows and picks dialog
 * items. Assertions read row texts, the fragment in the container, started call intents, the
 * SmsManager shadow for subscription SIM and row counts of the app's providers. Loaders deliver on
 * their own threads, so almost every step ends with settle() before the next check. Each test runs
 * between Host.start() and Host.stop().
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.android.provider.LastCallProvider;
import com.zennelia.chinaunicom.wxh.android.view.Sidebar;

import device.DeviceContactsProvider;
import device.DeviceSmsProvider;
import server.Server;

/**
 * The phone jobs from the launcher, as the user does them: the contacts, dialer and SMS tabs of a
 * signed-in user (18600000001, sub-numbers 17000000001/2) with contacts and SMS on the phone.
 * Native graphics, because a contact without a photo decodes a null stream, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneJobsTest {

    /**
     * The account launch() signs in; the server call added in the sync test is filed under this
     * user.
     */
    static final String USER = "18600000001";
    /**
     * Subscription id shared by launchAs, lastSms and the detail test's phone account; if they
     * differed, lastSms would read the shadow of another SmsManager and see no sends.
     */
    static final int SIM = 1;

    /**
     * Paired with stopHost, so every test runs between exactly one Host.start and one Host.stop.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    // ---- helpers shared with PhoneRulesTest ----

    static Application app() {
        // The Robolectric application of the running test; shadows, preferences and providers are
        // all reached through it.
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the phone permissions (all of them unless named), signs USER in and launches the app. */
    static MainActivity launch(String... permissions) throws Exception {
        // Same as launchAs with the fixed USER account.
        return launchAs(USER, permissions);
    }

    static MainActivity launchAs(String user, String... permissions) throws Exception {
        // With no arguments the default four are granted; naming any permission grants only those,
        // so a test can leave CALL_PHONE or READ_SMS out.
        shadowOf(app()).grantPermissions(permissions.length > 0 ? permissions : new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS});
        // Order matters: grant, sign in, then launch, so the activity starts with both in place;
        // the subscription is set after launch but before any settle lets SMS loading run.
        Host.signIn(user);
        MainActivity a = Host.launch().get();
        // The SIM the user picked in the settings: Robolectric serves SMS only for a given subscription.
        ((WxhApplication) app()).setDefaultSubscription(SubscriptionInfoBuilder.newBuilder().setId(SIM).setSimSlotIndex(0).buildSubscriptionInfo());
        return a;
    }

    /** Runs the main looper until the loaders' own threads have delivered. */
    static void settle() throws InterruptedException {
        // Six rounds of idling plus a 40 ms sleep, about 240 ms in all, give loader threads time
        // to post results that the next idle then runs; anything slower is not waited for.
        for (int i = 0; i < 6; i++) {
            Host.idle();
            Thread.sleep(40);
        }
    }

    static Fragment main(MainActivity a) {
        // First MainFragment among the activity's top fragments, or null, which makes callers such
        // as tab() fail with a NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return f;
            }
        }
        return null;
    }

    /** Taps one of the tab bar's tabs and returns the tab's fragment. */
    static <T extends Fragment> T tab(MainActivity a, int tabId, String tag) throws InterruptedException {
        // The tab bar is a child of MainFragment found by tag; after the click and settle, the tab
        // is looked up by its own tag, and the unchecked cast only fails at the caller's
        // assignment if the tag is wrong.
        Fragment bar = main(a).getChildFragmentManager().findFragmentByTag("indexBottomFragment");
        bar.getView().findViewById(tabId).performClick();
        settle();
        return (T) main(a).getChildFragmentManager().findFragmentByTag(tag);
    }

    static Fragment top(MainActivity a) {
        // Whatever screen fills the container: MainFragment, or a pushed screen such as detail,
        // chat, compose or picker.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void click(Fragment f, int id) throws InterruptedException {
        // Any view id inside the fragment; settle lets the click's loads and transactions finish.
        f.getView().findViewById(id).performClick();
        settle();
    }

    static void type(Fragment f, int id, String text) throws InterruptedException {
        ((TextView) f.getView().findViewById(id)).setText(text);
        settle();
    }

    /** Taps row i of a list on the screen (its row view, as a finger does). */
    static void tapRow(ListView list, int i) throws InterruptedException {
        // measure(0, 0) passes UNSPECIFIED specs and the layout gives a 1080x1920 screen, so the
        // list builds its row views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Children are counted from the first visible row: with position 2 at the top, row 3 is
        // child 1.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        // A row with its own click listener handles the tap; otherwise the list's item click runs
        // with the adapter position and id.
        if (!row.performClick()) {
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
        settle();
    }

    /** Swipes row i of a list to the left, which shows its delete button. */
    static void swipeLeft(ListView list, int i) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Unlike tapRow, i here is a child index, so it equals the position only when the list is
        // not scrolled.
        View row = list.getChildAt(i);
        // The gesture runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 900, move to 500, up at 200 within 100 ms: a 700 px leftward drag on one y.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
        settle();
        // Laid out again after settle so the revealed delete button is in place before the caller
        // reads child 0.
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Only laid-out children are read, so rows below 1920 px are not returned; rows without the
     * given text view are skipped.
     */
    static List<String> rowTexts(ListView list, int textId) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Picks an item of the list dialog on top. */
    static void choose(int item) throws InterruptedException {
        // The item's position and id are both passed as item; getChildAt(item) assumes the dialog
        // list starts at its first row.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        list.performItemClick(list.getChildAt(item), item, item);
        settle();
    }

    /** The number dialled by the next call the app placed (null: none), past permission prompts. */
    static String calledUri() {
        // Drains the queue of started activities, dropping anything before the first ACTION_CALL,
        // such as permission requests; the call intent is consumed too, so a test that reads its
        // extras peeks first.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next.getData().toString();
            }
        }
        return null;
    }

    static ShadowSmsManager.TextMultipartParams lastSms() {
        // The shadow keeps only the most recent multipart send, so after several sends only the
        // last one can be checked.
        return shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(SIM)).getLastSentMultipartTextMessageParams();
    }

    /** The SMS tab last looked at the inbox at time ms (a returning user). */
    static void lastSmsVisit(long ms) {
        // commit() writes synchronously, so the value is in the "wxh" preferences before launch()
        // starts the SMS tab's loading.
        app().getSharedPreferences("wxh", Context.MODE_PRIVATE).edit().putLong("smslastupdatetime", ms).commit();
    }

    static int rows(android.net.Uri uri) {
        // Counts every row of the provider; try-with-resources closes the cursor.
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    // ---- the jobs ----

    @Test
    public void contactsTabSortsBySectionJumpsAndSearches() throws Exception {
        // The contact with no number should not be listed: five contacts go in, four rows come
        // out.
        DeviceContactsProvider.addContact(app(), "张三", null, "13800000001");
        DeviceContactsProvider.addContact(app(), "Alice", null, "13800000002");
        DeviceContactsProvider.addContact(app(), "007", null, "13800000003");
        DeviceContactsProvider.addContact(app(), "李娜", null, "13800000004");
        DeviceContactsProvider.addContact(app(), "无号码", null);
        MainActivity a = launch();
        // Clicked and committed by hand, without settle, so the search below is typed before the
        // contact load has delivered.
        main(a).getChildFragmentManager().findFragmentByTag("indexBottomFragment").getView().findViewById(R.id.contact_tab).performClick();
        main(a).getChildFragmentManager().executePendingTransactions();
        ContactsFragment contacts = (ContactsFragment) main(a).getChildFragmentManager().findFragmentByTag("contactFragment");
        ((TextView) contacts.getView().findViewById(R.id.clearEdit)).setText("张"); // before the first load has arrived
        ((TextView) contacts.getView().findViewById(R.id.clearEdit)).setText("");
        settle();
        ListView list = contacts.getView().findViewById(R.id.contactListView);
        // Digits sort under "#" first, then by initial; the Chinese names fall under L and Z, and
        // each row shows its display name in contactNumber.
        assertEquals(List.of("007", "Alice", "李娜", "张三"), rowTexts(list, R.id.contactNumber));
        assertEquals(List.of("#", "A", "L", "Z"), rowTexts(list, R.id.contactSection));

        // A 120 px list holds about one row, so a jump to a section must scroll it.
        list.layout(0, 0, 1080, 120); // room for one row: the jump scrolls
        Sidebar bar = contacts.getView().findViewById(R.id.letterBar);
        // 270 px over a bar of 10 px letters: y = 12 * 10 + 5 = 125 is the middle of the
        // thirteenth slot, which the overlay check expects to be L.
        bar.layout(0, 0, 27, 270);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 12 * 10 + 5, 0)); // "L"
        assertEquals("L", ((TextView) contacts.getView().findViewById(R.id.letterOverlay)).getText().toString());
        // Exact specs make the list keep its 120 px height; the jump should put the L row,
        // position 2, at the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 120);
        assertEquals(2, list.getFirstVisiblePosition());

        // The same contact is found by its characters, its full romanised spelling and its
        // initials in capitals.
        for (String search : new String[]{"张", "zhangsan", "ZS"}) {
            type(contacts, R.id.clearEdit, search);
            // The search term is the assertion message, so a failure names the form that did not
            // match.
            assertEquals(search, List.of("张三"), rowTexts(list, R.id.contactNumber));
        }
        // A term matching nothing shows notFindView; clearing restores all four rows and hides it
        // again.
        type(contacts, R.id.clearEdit, "zzz");
        assertEquals("no match shows the empty view", View.VISIBLE, contacts.getView().findViewById(R.id.notFindView).getVisibility());
        type(contacts, R.id.clearEdit, "");
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, contacts.getView().findViewById(R.id.notFindView).getVisibility());
    }

    @Test
    public void contactDetailShowsNumbersAndRecordsCallsOnTheChosenLineAndOpensTheConversation() throws Exception {
        // One contact with two numbers, the first in international format with spaces.
        DeviceContactsProvider.addContact(app(), "王五", null, "+86 139 1234 5678", "13900000000");
        MainActivity a = launch();
        ContactsFragment contacts = tab(a, R.id.contact_tab, "contactFragment");
        tapRow((ListView) contacts.getView().findViewById(R.id.contactListView), 0);
        ContactDetailFragment detail = (ContactDetailFragment) top(a);
        assertEquals("王五", ((TextView) detail.getView().findViewById(R.id.tvContactName)).getText().toString());
        ListView numbers = detail.getView().findViewById(R.id.lvContactDetail);
        assertEquals(List.of("+86 139 1234 5678", "13900000000"), rowTexts(numbers, R.id.tvPhoneNo));
        ListView records = detail.getView().findViewById(R.id.lvCallRecord);
        // The synced incoming call from 13912345678 is matched to the contact stored as +86 139
        // 1234 5678.
        assertEquals("the synced incoming call with 13912345678", List.of("2026-12-01 10:00:00"), rowTexts(records, R.id.tvCallTime));

        // The chosen SIM sits in the second slot, and it has the phone's only calling account.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // One enabled calling account, mapped to subscription SIM, while the default subscription
        // moves to slot 1.
        TelecomManager telecom = app().getSystemService(TelecomManager.class);
        PhoneAccountHandle sim = new PhoneAccountHandle(new ComponentName(app(), MainActivity.class), "sim");
        telecom.registerPhoneAccount(PhoneAccount.builder(sim, "SIM").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        shadowOf(telecom).enablePhoneAccount(sim, true);
        shadowOf(app().getSystemService(TelephonyManager.class)).setPhoneAccountHandleSubscriptionId(sim, SIM);
        ((WxhApplication) app()).setDefaultSubscription(SubscriptionInfoBuilder.newBuilder().setId(SIM).setSimSlotIndex(1).buildSubscriptionInfo());
        // Tapping the second number opens the line chooser; a back press on it must leave it
        // showing.
        tapRow(numbers, 1);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue("the line chooser waits for a choice", ShadowDialog.getLatestDialog().isShowing());
        choose(2); // 小号2
        // Peeked, not taken, so calledUri still finds this call intent afterwards.
        assertEquals(sim, shadowOf(app()).peekNextStartedActivity().getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals("tel:11645213900000000", calledUri());
        // The placed call is recorded next to the synced one.
        assertEquals(2, rowTexts(records, R.id.tvCallTime).size());

        // The SMS button on the first number's row, then the main line in the chooser, opens the
        // conversation titled with the contact.
        numbers.getChildAt(0).findViewById(R.id.btnPhoneSms).performClick();
        settle();
        choose(0); // main line
        SmsChatFragment chat = (SmsChatFragment) top(a);
        assertEquals("王五", ((TextView) chat.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("主号", ((TextView) chat.getView().findViewById(R.id.subtitle)).getText().toString());

        // The first back returns to the detail screen, the second to the contacts tab under
        // MainFragment.
        a.onBackPressed();
        settle();
        assertTrue(top(a) == detail && detail.isVisible());
        a.onBackPressed();
        settle();
        assertTrue("back on the contacts tab", top(a) instanceof MainFragment && contacts.isVisible());
    }

    @Test
    public void dialerListsRecentCallsMatchesTypingAndCallsOnTheChosenLine() throws Exception {
        // Only 13912345678 matches a synced call; Bob has no call until the end of this test.
        DeviceContactsProvider.addContact(app(), "王五", null, "13912345678");
        DeviceContactsProvider.addContact(app(), "Bob", null, "15800000000");
        MainActivity a = launch();
        DialerFragment dialer = tab(a, R.id.call_tab, "callFragment");
        ListView list = dialer.getView().findViewById(R.id.home_log_list);
        // The two synced incoming calls; the unknown number shows itself as name, the known one
        // the contact name.
        assertEquals("newest first, one per party", List.of("13712345678", "13912345678"), rowTexts(list, R.id.call_card_call_number_text));
        assertEquals(List.of("13712345678", "王五"), rowTexts(list, R.id.call_card_name_text));

        AdapterView<?> keypad = dialer.getView().findViewById(R.id.home_keypad);
        // performItemClick with a null view, the grid position serving as position and id.
        for (int key : new int[]{8, 1, 5}) { // "926" = W-A-N in T9 letters
            keypad.performItemClick(null, key, key);
        }
        settle();
        assertEquals("926", dialer.getInputText());
        assertEquals(List.of("13912345678"), rowTexts(list, R.id.call_card_call_number_text));

        // Clearing the input through the fragment brings the recent calls back.
        dialer.setInputText("");
        settle();
        assertEquals("cleared: the recent calls again", 2, rowTexts(list, R.id.call_card_call_number_text).size());
        ((TextView) dialer.getView().findViewById(R.id.home_keypad_input_text)).setText("158");
        settle();
        assertEquals(List.of("Bob"), rowTexts(list, R.id.call_card_name_text));
        // Tapping the match copies its full number into the input.
        tapRow(list, 0);
        assertEquals("15800000000", dialer.getInputText());

        Fragment callBar = main(a).getChildFragmentManager().findFragmentByTag("callButtomFragment");
        assertTrue("typing swapped in the call bar", callBar != null && callBar.isVisible());
        // The call bar's first option asks for a line; choosing item 1 places the call and clears
        // the input.
        click(callBar, R.id.first_option);
        choose(1); // 小号1
        assertEquals("tel:11645115800000000", calledUri());
        assertEquals("", dialer.getInputText());
        settle();
        // The new call must be the first row once the list reloads.
        assertEquals("the call is recorded locally and heads the recent calls",
                "15800000000", rowTexts(list, R.id.call_card_call_number_text).get(0));
    }

    @Test
    public void callRecordSyncStoresTheServersNewIncomingCallsOnce() throws Exception {
        // At launch the sync stores the server's two incoming calls and saves the request time as
        // lastrequestts.
        MainActivity a = launch();
        DialerFragment dialer = tab(a, R.id.call_tab, "callFragment");
        ListView list = dialer.getView().findViewById(R.id.home_log_list);
        assertEquals(List.of("呼入 小号2", "呼入 小号1"), rowTexts(list, R.id.call_card_type_text));
        assertEquals(2, rows(CallRecordProvider.CONTENT_URI));
        String since = a.getSharedPreferences("wxh", Context.MODE_PRIVATE).getString("lastrequestts", null);
        assertNotNull(since);

        // A new incoming call for USER on 17000000001 from 8615000000000, listed later as
        // 15000000000.
        Server.backend().addCall(USER, "17000000001", "1", "8615000000000", "2099-01-01 08:00:00");
        // Bringing the app back syncs again: 2 stored calls become 3, so the two older ones are
        // not stored twice, and LastCallProvider also holds 3.
        Host.launch(); // the app comes to the front again and syncs
        settle();
        assertEquals(3, rows(CallRecordProvider.CONTENT_URI));
        assertEquals(3, rows(LastCallProvider.CONTENT_URI));
        assertEquals("15000000000", rowTexts(list, R.id.call_card_call_number_text).get(0));
    }

    @Test
    public void smsListImportsMarkedInboxMessagesAndDeletesAParty() throws Exception {
        // The SMS tab last looked an hour ago, so only marked messages newer than that are
        // imported.
        long now = System.currentTimeMillis();
        lastSmsVisit(now - 3600_000);
        // Six messages, two listed: the unmarked one, the one older than the last visit, the one
        // with the mark not at the start, and the one marked for a sub-number the user lacks are
        // left out.
        DeviceSmsProvider.addInboxSms(app(), "13912345678", "【联通小号：17000000001接收到】第一条", now - 120_000);
        DeviceSmsProvider.addInboxSms(app(), "13600000000", "普通短信", now - 90_000);
        // Listed as 13700000000 on 小号2, with the mark and the trailing bracketed tip cut from the
        // body.
        DeviceSmsProvider.addInboxSms(app(), "11645213700000000", "【联通小号：17000000002接收到】你好[小号2短信提示]", now - 60_000);
        DeviceSmsProvider.addInboxSms(app(), "13500000000", "【联通小号：17000000001接收到】旧的", now - 7200_000);
        DeviceSmsProvider.addInboxSms(app(), "13400000000", "转：【联通小号：17000000001接收到】不在开头", now - 30_000);
        DeviceSmsProvider.addInboxSms(app(), "13300000000", "【联通小号：17099999999接收到】别人的小号", now - 30_000);
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        ListView list = sms.getView().findViewById(R.id.callLogsView);
        assertEquals("newest first", List.of("13700000000", "13912345678"), rowTexts(list, R.id.tvLogName));
        assertEquals(List.of("你好", "第一条"), rowTexts(list, R.id.tvLogBody));
        assertEquals(List.of("小号2", "小号1"), rowTexts(list, R.id.tvLogLine));

        // Swiping the newest row and tapping its delete button removes that party, leaving
        // 13912345678.
        swipeLeft(list, 0);
        list.getChildAt(0).findViewById(R.id.btnLogDelete).performClick();
        settle();
        assertEquals(List.of("13912345678"), rowTexts(list, R.id.tvLogName));
    }

    @Test
    public void smsConversationSendsOnTheLineAndSwitchesIt() throws Exception {
        // The contact gives the conversation its title; the marked message puts it on 小号1.
        DeviceContactsProvider.addContact(app(), "王五", null, "13912345678");
        lastSmsVisit(System.currentTimeMillis() - 3600_000);
        DeviceSmsProvider.addInboxSms(app(), "13912345678", "【联通小号：17000000001接收到】在吗", System.currentTimeMillis() - 60_000);
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        tapRow((ListView) sms.getView().findViewById(R.id.callLogsView), 0);
        SmsChatFragment chat = (SmsChatFragment) top(a);
        assertEquals("王五", ((TextView) chat.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("小号1", ((TextView) chat.getView().findViewById(R.id.subtitle)).getText().toString());

        // On 小号1 the SMS goes to the sub-number, with the party's number appended after a space.
        type(chat, R.id.editText, "在的");
        click(chat, R.id.sendButton);
        assertEquals("17000000001", lastSms().getDestinationAddress());
        assertEquals(List.of("在的 13912345678"), lastSms().getParts());
        ListView messages = chat.getView().findViewById(R.id.messageList);
        // The received message comes before the one just sent.
        assertEquals("in order", List.of("在吗", "在的"), rowTexts(messages, R.id.bubbleMessage));

        // After switching to the main line, the next SMS goes straight to the party with the plain
        // text.
        click(chat, R.id.switchNumberButton);
        choose(0);
        assertEquals("主号", ((TextView) chat.getView().findViewById(R.id.subtitle)).getText().toString());
        type(chat, R.id.editText, "好");
        click(chat, R.id.sendButton);
        assertEquals("13912345678", lastSms().getDestinationAddress());
        assertEquals(List.of("好"), lastSms().getParts());
    }

    @Test
    public void composeTurnsNumbersIntoTagsAndSendsOnePerPersonOnTheChosenLine() throws Exception {
        // Compose is pushed over MainFragment by the SMS tab's add button.
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        click(sms, R.id.addCallLog);
        SendSmsFragment compose = (SendSmsFragment) top(a);
        ViewGroupTexts tags = new ViewGroupTexts(compose.getView().findViewById(R.id.flowlayout_sendsms_phone));
        // The second entry is the first number in international format, so only three tags should
        // appear.
        for (String number : new String[]{"13912345678", "+86 139 1234 5678", "13600000000", "15800000000"}) {
            type(compose, R.id.et_sendsms_phone, number);
            click(compose, R.id.btn_sendsms_add);
        }
        assertEquals("the duplicate is refused", List.of("13912345678", "13600000000", "15800000000"), tags.texts());
        // Tapping a tag removes it: the third tag, 15800000000, goes.
        tags.group.getChildAt(2).performClick();
        settle();
        assertEquals(List.of("13912345678", "13600000000"), tags.texts());

        click(compose, R.id.btn_sendsms_sim);
        choose(2); // 小号2
        assertEquals("小号2", ((TextView) compose.getView().findViewById(R.id.tv_sendsms_sim)).getText().toString());
        type(compose, R.id.et_sendsms_content, "开会");
        click(compose, R.id.btn_sendsms_send);
        // lastSms holds only the final send, which here is the one for 13600000000; the other
        // person's message is counted through LastSmsProvider instead.
        List<ShadowSmsManager.TextMultipartParams> sent = List.of(lastSms());
        assertEquals("17000000002", sent.get(0).getDestinationAddress());
        // On 小号2 the number is appended after " #".
        assertEquals(List.of("开会 #13600000000"), sent.get(0).getParts());
        assertTrue("the compose screen closed", top(a) instanceof MainFragment);
        assertEquals("each person is recorded", 2, rows(com.zennelia.chinaunicom.wxh.android.provider.LastSmsProvider.CONTENT_URI));
    }

    @Test
    public void contactPickerTicksContactsAndHandsThemToCompose() throws Exception {
        // Two contacts to tick in the picker.
        DeviceContactsProvider.addContact(app(), "王五", null, "13912345678");
        DeviceContactsProvider.addContact(app(), "Bob", null, "15800000000");
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        click(sms, R.id.addCallLog);
        SendSmsFragment compose = (SendSmsFragment) top(a);
        // Committed at once so the search below is typed before the picker's first load arrives.
        compose.getView().findViewById(R.id.btn_sendsms_contacts).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        ContactSelectFragment picker = (ContactSelectFragment) top(a);
        ((TextView) picker.getView().findViewById(R.id.pick_address_search)).setText("w"); // before the first load has arrived
        ((TextView) picker.getView().findViewById(R.id.pick_address_search)).setText("");
        settle();
        ListView list = picker.getView().findViewById(R.id.pick_address_contact_list);
        TextView next = picker.getView().findViewById(R.id.pick_address_next_button);
        // Each tap ticks a row; the next button counts the ticked contacts.
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals("下一步(2)", next.getText().toString());
        // Next returns to compose, which shows the picked contacts as name tags in the picker's
        // row order.
        next.performClick();
        settle();
        assertTrue(top(a) == compose && compose.isVisible());
        assertEquals(List.of("Bob", "王五"), new ViewGroupTexts(compose.getView().findViewById(R.id.flowlayout_sendsms_phone)).texts());
    }

    /** The texts of a tag layout's tags. */
    static class ViewGroupTexts {
        /**
         * Left reachable so a test can click a tag child directly.
         */
        final android.view.ViewGroup group;

        ViewGroupTexts(android.view.ViewGroup group) {
            this.group = group;
        }

        /**
         * Every child is cast to TextView, so any other child type throws ClassCastException.
         */
        List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
            return texts;
        }
    }
}
