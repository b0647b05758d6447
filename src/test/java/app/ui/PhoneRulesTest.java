/*
 * Robolectric tests drive a launched MainActivity through the dialer, contacts and SMS tabs to
 * check the rules and refusals behind calling and texting. They cover one recent row per party,
 * permission gates, line choice, picker ticks, and a failed sync that keeps its window. The shared
 * helpers come in by static import from PhoneJobsTest. After each tap, calledUri() and lastSms()
 * show whether a call or message actually went out, and rows() counts what a provider recorded.
 * Each test runs between a Host.start() in the @Before method and a Host.stop() in @After.
 */
package app.ui;

import static app.ui.PhoneJobsTest.app;
import static app.ui.PhoneJobsTest.calledUri;
import static app.ui.PhoneJobsTest.choose;
import static app.ui.PhoneJobsTest.click;
import static app.ui.PhoneJobsTest.lastSms;
import static app.ui.PhoneJobsTest.launch;
import static app.ui.PhoneJobsTest.launchAs;
import static app.ui.PhoneJobsTest.main;
import static app.ui.PhoneJobsTest.rowTexts;
import static app.ui.PhoneJobsTest.rows;
import static app.ui.PhoneJobsTest.settle;
import static app.ui.PhoneJobsTest.swipeLeft;
import static app.ui.PhoneJobsTest.tab;
import static app.ui.PhoneJobsTest.tapRow;
import static app.ui.PhoneJobsTest.top;
import static app.ui.PhoneJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.android.provider.SmsRecordProvider;

import device.DeviceContactsProvider;
import server.Server;

/** The rules and error paths under the phone jobs (see PhoneJobsTest for the jobs themselves). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRulesTest {

    /**
     * JUnit runs this before each test and stopHost after it, even when the test fails, so every
     * start is paired with a stop.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    @Test
    public void dialerKeepsOneRecentRowPerPartyDeletesItsRecordsAndPastes() throws Exception {
        MainActivity a = launch();
        DialerFragment dialer = tab(a, R.id.call_tab, "callFragment");
        ListView list = dialer.getView().findViewById(R.id.home_log_list);
        // Two calls go to the same number a second apart, so the list later has several records of
        // one party to collapse.
        for (int i = 0; i < 2; i++) {
            dialer.setInputText("13912345678");
            settle();
            // The call bar is not found in the dialer's own manager but by tag in the main
            // fragment's child fragment manager, and it is looked up again on each pass.
            Fragment callBar = main(a).getChildFragmentManager().findFragmentByTag("callButtomFragment");
            // Only the first pass opens the chooser; if the second pass also picked a line, the
            // test could not show that the earlier choice carries over.
            if (i == 0) {
                click(callBar, R.id.second_option);
                choose(0); // the main line, kept for the next calls
            }
            click(callBar, R.id.first_option);
            assertEquals("tel:13912345678", calledUri());
            Thread.sleep(1000); // the next call is a second later
        }
        assertEquals("two calls beside the two synced ones are recorded", 4, rows(CallRecordProvider.CONTENT_URI));
        // Four records exist, but the list shows one row per number, and the number just called
        // heads the list above the synced party.
        assertEquals("one recent row per party", List.of("13912345678", "13712345678"), rowTexts(list, R.id.call_card_call_number_text));
        // The first row's type text joins the call direction with the line label picked in the
        // chooser.
        assertEquals("呼出 主号", rowTexts(list, R.id.call_card_type_text).get(0));

        // Deleting the swiped row removes every record of that party, both placed calls and its
        // synced one, so the count falls from 4 to 1.
        swipeLeft(list, 0);
        list.getChildAt(0).findViewById(R.id.call_card_delete_button).performClick();
        settle();
        assertEquals(List.of("13712345678"), rowTexts(list, R.id.call_card_call_number_text));
        assertEquals("the synced record of the other party stays", 1, rows(CallRecordProvider.CONTENT_URI));
        // Deleting the last row empties the list, and the dialer swaps it for its empty layout.
        swipeLeft(list, 0);
        list.getChildAt(0).findViewById(R.id.call_card_delete_button).performClick();
        settle();
        assertEquals(View.VISIBLE, dialer.getView().findViewById(R.id.home_empty_layout).getVisibility());

        // Pasting is triggered by a long press on the keypad input, and the first press comes
        // before any clip is set.
        TextView input = dialer.getView().findViewById(R.id.home_keypad_input_text);
        input.performLongClick();
        assertEquals("an empty clipboard keeps the input", "", dialer.getInputText());
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("n", "10086"));
        // The pasted number is read back only after settle().
        input.performLongClick();
        settle();
        assertEquals("10086", dialer.getInputText());
        // The delete button removes one character from the end, so 10086 becomes 1008.
        click(dialer, R.id.home_keypad_delete_button);
        assertEquals("1008", dialer.getInputText());
    }

    @Test
    public void callingWithoutSubNumbersGoesStraightOutAndWithoutPermissionNotAtAll() throws Exception {
        // The contact is added before launch so that it is the first row on the contacts tab.
        DeviceContactsProvider.addContact(app(), "Bob", null, "15800000000");
        // The app signs in as an account with no sub-numbers, and contacts and SMS are granted but
        // CALL_PHONE is not.
        MainActivity a = launchAs("18600000004", Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        ContactsFragment contacts = tab(a, R.id.contact_tab, "contactFragment");
        tapRow((ListView) contacts.getView().findViewById(R.id.contactListView), 0);
        ListView numbers = top(a).getView().findViewById(R.id.lvContactDetail);
        // The first tap on the number is refused. No call is placed, a toast explains, and nothing
        // is recorded.
        tapRow(numbers, 0);
        assertNull("no call without CALL_PHONE", calledUri());
        assertEquals("您没有赋予电话呼出权限，呼出失败。", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is recorded", 0, rows(CallRecordProvider.CONTENT_URI));

        // CALL_PHONE is granted on the application shadow, so the same tap on the open screen now
        // goes through without reopening it.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapRow(numbers, 0);
        assertEquals("no line to choose: the main line", "tel:15800000000", calledUri());

        // The row's SMS button opens a chat. With no sub-numbers, the switch button only shows a
        // toast.
        numbers.getChildAt(0).findViewById(R.id.btnPhoneSms).performClick();
        settle();
        SmsChatFragment chat = (SmsChatFragment) top(a);
        click(chat, R.id.switchNumberButton);
        assertEquals("您当前无法切换小号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationSendsNothingEmptyWithoutPermissionOrOnAGoneLine() throws Exception {
        // Only contacts permission is granted, so the compose screen's send hits the SEND_SMS
        // alert.
        MainActivity a = launch(Manifest.permission.READ_CONTACTS);
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        click(sms, R.id.addCallLog);
        SendSmsFragment compose = (SendSmsFragment) top(a);
        type(compose, R.id.et_sendsms_phone, "13912345678");
        click(compose, R.id.btn_sendsms_add);
        type(compose, R.id.et_sendsms_content, "hi");
        click(compose, R.id.btn_sendsms_send);
        assertTrue("without SEND_SMS an alert explains", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(lastSms());
        assertEquals("hi", ((TextView) compose.getView().findViewById(R.id.et_sendsms_content)).getText().toString());
        // Compose is closed before a chat screen is built by hand.
        compose.onBackPressed();
        settle();

        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // The chat is built with explicit arguments so that its sequence number can name a line
        // the account lacks.
        SmsChatFragment chat = new SmsChatFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("phoneno", "13912345678");
        args.putString("seqno", "3"); // a line the user no longer has
        chat.setArguments(args);
        // The chat is added on the back stack after hiding the current top, so popping the stack
        // reverses both steps and the hidden screen shows again.
        a.getSupportFragmentManager().beginTransaction().hide(top(a)).add(R.id.fragment_container, chat).addToBackStack(null).commit();
        settle();
        assertEquals("without a name the number is the title", "13912345678", ((TextView) chat.getView().findViewById(R.id.title)).getText().toString());
        click(chat, R.id.sendButton);
        assertNull("an empty message is not sent", lastSms());
        type(chat, R.id.editText, "hi");
        click(chat, R.id.sendButton);
        assertNull(lastSms());
        assertEquals("小号3已经不存在，请选择要用于发送短信的小号", ShadowToast.getTextOfLatestToast());
        assertEquals("hi", ((TextView) chat.getView().findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void composeAsksForTheLineWhenUndecidedAndSendsOnePerPersonOnTheMainLine() throws Exception {
        // A plain launch() uses an account with two sub-numbers, so compose starts with the line
        // undecided.
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        click(sms, R.id.addCallLog);
        SendSmsFragment compose = (SendSmsFragment) top(a);
        assertEquals("two sub-numbers: the line waits", "待选", ((TextView) compose.getView().findViewById(R.id.tv_sendsms_sim)).getText().toString());
        type(compose, R.id.et_sendsms_phone, "13912345678");
        click(compose, R.id.btn_sendsms_add);
        type(compose, R.id.et_sendsms_content, "明天见");
        // The second number carries a country prefix and is only typed, not added with the add
        // button.
        type(compose, R.id.et_sendsms_phone, "+8613600000000");
        click(compose, R.id.btn_sendsms_send); // the typed number joins first
        choose(0); // the chooser: main line
        // The destination keeps the prefix exactly as typed, and the body goes out as a single
        // part.
        assertEquals("straight to the person, as typed", "+8613600000000", lastSms().getDestinationAddress());
        assertEquals(List.of("明天见"), lastSms().getParts());
        // Two recipients give two SMS records, one per person.
        assertEquals(2, rows(SmsRecordProvider.CONTENT_URI));
        // After sending, compose closes and the main fragment is back on top.
        assertTrue(top(a) instanceof MainFragment);
        ListView list = sms.getView().findViewById(R.id.callLogsView);
        // Both new list rows carry the main-line label picked at the prompt.
        assertEquals(List.of("主号", "主号"), rowTexts(list, R.id.tvLogLine));

        click(sms, R.id.addCallLog);
        compose = (SendSmsFragment) top(a);
        assertEquals("a new message starts without the last recipients", 0,
                ((android.view.ViewGroup) compose.getView().findViewById(R.id.flowlayout_sendsms_phone)).getChildCount());
    }

    @Test
    public void pickerCountsTicksKeepsEarlierPicksAndFilters() throws Exception {
        DeviceContactsProvider.addContact(app(), "王五", null, "13912345678");
        DeviceContactsProvider.addContact(app(), "Bob", null, "15800000000");
        MainActivity a = launch();
        SmsListFragment sms = tab(a, R.id.sms_tab, "smsFragment");
        click(sms, R.id.addCallLog);
        SendSmsFragment compose = (SendSmsFragment) top(a);
        click(compose, R.id.btn_sendsms_contacts);
        Fragment picker = top(a);
        ListView list = picker.getView().findViewById(R.id.pick_address_contact_list);
        TextView next = picker.getView().findViewById(R.id.pick_address_next_button);
        // Row 0 is ticked, row 1 is ticked and then unticked, which leaves one tick, so the next
        // button shows a count of 1.
        tapRow(list, 0);
        tapRow(list, 1);
        tapRow(list, 1);
        assertEquals("下一步(1)", next.getText().toString());
        // Unticking row 0 leaves no ticks, and the next button is hidden instead of showing a
        // count of 0.
        tapRow(list, 0);
        assertEquals(View.GONE, next.getVisibility());
        // The search matches pinyin initials, so only the contact whose name's initials fit
        // remains.
        type(picker, R.id.pick_address_search, "ww");
        assertEquals(List.of("王五"), rowTexts(list, R.id.pickName));
        // Row 0 of the filtered list is that contact. Ticking it and tapping next carries the pick
        // back to compose.
        tapRow(list, 0);
        next.performClick();
        settle();

        click(compose, R.id.btn_sendsms_contacts);
        picker = top(a);
        list = picker.getView().findViewById(R.id.pick_address_contact_list);
        // Clearing the search brings back both contacts. Their rows are then located by name, so
        // the test does not depend on list order.
        type(picker, R.id.pick_address_search, "");
        List<String> names = rowTexts(list, R.id.pickName);
        assertTrue("the earlier pick is still ticked", ((android.widget.CheckBox) list.getChildAt(names.indexOf("王五")).findViewById(R.id.pickCheck)).isChecked());
        assertFalse(((android.widget.CheckBox) list.getChildAt(names.indexOf("Bob")).findViewById(R.id.pickCheck)).isChecked());
    }

    @Test
    public void syncFailureKeepsTheWindowAndARefusedPermissionIsNotAskedAgain() throws Exception {
        MainActivity a = launch(Manifest.permission.CALL_PHONE);
        // lastrequestts in the wxh preferences is the time the next sync asks from.
        String since = a.getSharedPreferences("wxh", Context.MODE_PRIVATE).getString("lastrequestts", null);
        // Waiting more than a second means a successful sync would have written a different
        // timestamp, so an unchanged value shows the failure left it alone.
        Thread.sleep(1100);
        // The server is stopped before the relaunch so that the relaunch's sync fails.
        Server.stop();
        Host.launch();
        settle();
        assertEquals("a failed sync asks again from the same time", since,
                a.getSharedPreferences("wxh", Context.MODE_PRIVATE).getString("lastrequestts", null));

        // Opening contacts without READ_CONTACTS makes the activity request exactly that one
        // permission.
        tab(a, R.id.contact_tab, "contactFragment");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(asked.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, so the request is answered with a refusal.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        tab(a, R.id.call_tab, "callFragment");
        // The same request object is still the last one, which proves that no new request was
        // made.
        assertTrue("the dialer does not ask again", asked == shadowOf(a).getLastRequestedPermission());
        // The SMS tab still asks for its own permission, so the refusal holds back only the
        // contacts request.
        tab(a, R.id.sms_tab, "smsFragment");
        assertEquals("the SMS tab goes on to the inbox", List.of(Manifest.permission.READ_SMS),
                List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }
}
