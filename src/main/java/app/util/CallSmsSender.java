/*
 * Places phone calls and sends text messages for either the main number (subId "0") or a sub
 * number, and logs each call or message through RecordSendTask before handing it to the system.
 * call, sendSms and sendSmsToPersons first check their runtime permission; if it is missing they
 * show a Toast and return. call builds a ContentInfo record and an ACTION_CALL intent, which it
 * may pin to the default subscription's phone account. The SMS paths write an AddressInfo record
 * via saveSendRecord and send through the SmsManager chosen by getSmsManager. Both paths use
 * normalizeNumber, so stored numbers lose a leading +86 or 86.
 */
package app.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.model.AddressInfo;
import app.model.ContentInfo;
import app.task.RecordSendTask;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.bo.Person;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallSmsSender {


    /**
     * subId 为0表示拨打主号码的电话，否则为子号码
     * */
    public static void call(Context context, String subId, String otherNumber){
        // 该权限危险级别，在使用的地方检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE the method stops here. Nothing is logged or dialled, and the user
        // only sees the Toast.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "您没有赋予电话呼出权限，呼出失败。", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The cast requires the application object to be WxhApplication, which supplies the main
        // number, the sub numbers and the default subscription.
        WxhApplication wxhapp = (WxhApplication)context.getApplicationContext();
        // The number is normalized before it is both stored and dialled. For example, "+86 123"
        // becomes "123" in the record and in the tel: URI.
        otherNumber = normalizeNumber(otherNumber);
        // Call record: code holds the calling number, type the normalized other number, title the
        // local call time and label a random UUID. url and date are fixed at "0".
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setUrl("0");
        contentInfo.setDate("0");
        contentInfo.setLabel(UUID.randomUUID().toString());
        contentInfo.setTitle(DateUtils.format2(new Date(), "yyyy-MM-dd HH:mm:ss"));

        String dialNumber;
        // subId must not be null, since equals is called on it.
        if (subId.equals("0")) {
            if (wxhapp.getMainNumber() == null) {
                // A missing main number is stored as an empty string rather than null.
                contentInfo.setCode("");
            }
            else {
                contentInfo.setCode(wxhapp.getMainNumber());
            }
            dialNumber = otherNumber;
        }
        else {
            // A sub-number call records the number mapped to subId as the caller. It dials 11645,
            // then subId, then the other number, so subId "7" with "123" gives tel:116457123.
            contentInfo.setCode(wxhapp.getNumberBySubId(subId));
            // 子号码呼出需加前缀
            dialNumber = "11645" + subId + otherNumber;
        }
        contentInfo.setType(otherNumber);
        Map<String, String> map = new HashMap<>();
        map.put("subMdn", contentInfo.getCode());
        map.put("otherMdn", contentInfo.getType());
        map.put("callTime", contentInfo.getTitle());
        RecordSendTask addPhoneTable = new RecordSendTask(context, contentInfo);
        addPhoneTable.execute();
        Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + dialNumber));

        // Pinning the call to a SIM needs a default subscription. Without one, the intent goes out
        // exactly as built.
        if (wxhapp.getDefaultSubscription() != null) {
            TelecomManager phoneAccountManager = (TelecomManager)
                    context.getSystemService(Context.TELECOM_SERVICE);

            // 拨打电话，还是先检查一下权限
            if (phoneAccountManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getCallCapablePhoneAccounts needs READ_PHONE_STATE. If that is denied, the call
                // still proceeds, only without an account extra.
                int permission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                //权限判断成功，拨
                if (permission2 == PackageManager.PERMISSION_GRANTED) {
                    // The call-capable account of the chosen SIM's subscription; before API 30,
                    // the account at the SIM slot index's position in the list. Without such an
                    // account, the extra is left out and the system picks the account.
                    List<PhoneAccountHandle> accounts = phoneAccountManager.getCallCapablePhoneAccounts();
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The loop does not stop at a match, so if several accounts match, the handle
                    // of the last one is what stays in the extra.
                    for (int i = 0; i < accounts.size(); i++) {
                        // getSubscriptionId(PhoneAccountHandle) is only available from API 30,
                        // which is why older releases compare the list position with the SIM slot
                        // index.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                ? telephonyManager.getSubscriptionId(accounts.get(i)) == wxhapp.getDefaultSubscription().getSubscriptionId()
                                : i == wxhapp.getDefaultSubscription().getSimSlotIndex()) {
                            phoneIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(i));
                        }
                    }
                }
            }
        }

        // 拨打电话
        context.startActivity(phoneIntent);
    }

    /**
     * 统一手机号格式：去掉+86或86前缀
     *
     * @param inputString 输入的号码
     * @return 处理过的号码
     */
    public static String normalizeNumber(String inputString) {
        // PhoneNumberUtils.normalizeNumber drops formatting such as spaces and dashes and keeps a
        // leading plus, so "+86 12-34" becomes "+861234" before the prefix checks.
        String str = PhoneNumberUtils.normalizeNumber(inputString);
        // The two checks run one after the other, so "+868612" loses both prefixes and becomes
        // "12".
        if (str.startsWith("+86")) {
            str = str.substring(3);
        }
        if (str.startsWith("86")) {
            str = str.substring(2);
        }
        return str;
    }


    private static SmsManager getSmsManager(WxhApplication app) {
        // With no default subscription, the device's default SMS manager is used. Per-subscription
        // managers exist only from API 22, so older releases also fall back to the default.
        if (app.getDefaultSubscription() == null) {
            return SmsManager.getDefault();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SmsManager.getSmsManagerForSubscriptionId(app.getDefaultSubscription().getSubscriptionId());
        }
        else {
            return SmsManager.getDefault();

        }
    }

    /**
     * 将发送的短信添加到发信记录表
     **/
    private static void saveSendRecord(Context context, String subId, String receiver, String text) {
        WxhApplication wxhapp = (WxhApplication) context.getApplicationContext();
        // Send record: phone holds the sending number, zip the normalized receiver, province the
        // message text, street the local send time and name a random UUID. city is fixed at "0".
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setCity("0");
        String mo = UUID.randomUUID().toString();
        addressInfo.setName(mo);
        addressInfo.setStreet(DateUtils.format2(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // 短信内容
        addressInfo.setProvince(text);
        // As in call, subId "0" records the main number, or an empty string when none is set. Any
        // other subId records its mapped number.
        if (subId.equals("0")) {
            // 发送主号码短信
            if (wxhapp.getMainNumber() == null) {
                addressInfo.setPhone("");
            } else {
                addressInfo.setPhone(wxhapp.getMainNumber());
            }
        } else {
            // 发送子号码短信

            addressInfo.setPhone(wxhapp.getNumberBySubId(subId));
        }
        addressInfo.setZip(normalizeNumber(receiver));
        // The record goes to RecordSendTask, the same task that logs calls, but it carries an
        // AddressInfo instead of a ContentInfo.
        RecordSendTask addPhoneTable = new RecordSendTask(context, addressInfo);
        addPhoneTable.execute();
        Map<String, String> map = new HashMap<>();
        map.put("subMdn", addressInfo.getPhone());
        map.put("otherMdn", addressInfo.getZip());
        map.put("sendTime", addressInfo.getStreet());
    }

    /**
     * 发送单条短信
     * subId 为0表示发送主号码的短信，否则为子号码
     */
    public static void sendSms(Context context, String subId, String receiver, String text) {
        // 该权限危险级别，在使用的地方检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        // Without SEND_SMS, nothing is recorded or sent.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "您没有赋予发送短信权限，发送失败。", Toast.LENGTH_SHORT).show();
            return ;
        }

        WxhApplication wxhapp = (WxhApplication) context.getApplicationContext();
        // The sending manager depends only on the app's default subscription, not on subId.
        SmsManager smsManager = getSmsManager(wxhapp);
        // 设置发送状态（广播）
        Intent sentIntent = new Intent("SMS_SENT");
        // Request code 0 with FLAG_ONE_SHOT gives one SMS_SENT PendingIntent, and all parts of
        // this message share it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sentIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // 设置接收状态（广播）
        Intent deliverIntent = new Intent("SMS_DELIVERED");
        PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(context, 0,
                deliverIntent, PendingIntent.FLAG_IMMUTABLE);
        ArrayList<String> texts;
        String destinationAddress;
        // 添加到本地的发送记录
        saveSendRecord(context, subId, receiver, text);
        if (subId.equals("0")) {
            // 发送主号码短信
            texts = smsManager.divideMessage(text);
            destinationAddress = receiver;
        } else {
            // 发送子号码短信

            texts = smsManager.divideMessage(text + " " + receiver);
            // A sub-number message goes to the number mapped to subId, with the real receiver
            // added after a space. For example, "hi" to "123" is sent as "hi 123".
            destinationAddress = wxhapp.getNumberBySubId(subId);
        }

        // 设置发送短信广播
        ArrayList<PendingIntent> sentIntentList = new ArrayList<>();

        // divideMessage splits text that is too long for one SMS into parts. Each part gets the
        // same sent PendingIntent, so the list has one entry per part.
        for (int i = 0; i < texts.size(); i++) {
            sentIntentList.add(pendingIntent);
        }
        smsManager.sendMultipartTextMessage(destinationAddress, null, texts, sentIntentList, null);
    }


    public static void sendSmsToPersons(Context context, String subId, List<Person> persons, String text) {
        // 该权限危险级别，在使用的地方检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "您没有赋予发送短信权限，发送失败。", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Main-number sends are delegated to sendSmsToList. Sub-number sends stay here, with one
        // message per person sent to the sub number.
        if (subId.equals("0")) {
            // 发送主号码短信
            sendSmsToList(context, persons, text);
        } else {
            // 发送子号码短信
            WxhApplication wxhapp = (WxhApplication) context.getApplicationContext();
            SmsManager smsManager = getSmsManager(wxhapp);
            // Each person's message goes to this same sub-number address; the person's phone
            // travels inside the text instead.
            String destinationAddress = wxhapp.getNumberBySubId(subId);
            for (int i = 0; i < persons.size(); i++) {
                Person per = persons.get(i);
                Intent sentIntent = new Intent("SMS_SENT");
                // The request code is the person's id, so each person gets a separate one-shot
                // SMS_SENT PendingIntent, and persons sharing an id share one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, per.getId(), sentIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                Intent deliverIntent = new Intent("SMS_DELIVERED");
                PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(context, 0,
                        deliverIntent, PendingIntent.FLAG_IMMUTABLE);
                // Persons whose id is -100 are skipped: they get no record and no message.
                if (per.getId() != -100) {
                    // The sent text is the message followed by " #" and the person's phone, so
                    // "hi" for "123" becomes "hi #123". The record keeps only the plain text.
                    saveSendRecord(context, subId, per.getPhone(), text);
                    // 拼接子号码信息
                    ArrayList<String> texts = smsManager.divideMessage(text + " #" + per.getPhone());
                    ArrayList<PendingIntent> sentIntentList = new ArrayList<>();
                    for (int j = 0; j < texts.size(); j++) {
                        // 设置发送短信广播
                        sentIntentList.add(pendingIntent);
                    }
                    smsManager.sendMultipartTextMessage(destinationAddress, null, texts, sentIntentList, null);
                }
            }
        }
    }

    /**
     * 群发短信
     */
    private static void sendSmsToList(Context context, List<Person> persions, String text) {
        // 该权限危险级别，在使用的地方检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "您没有赋予发送短信权限，发送失败。", Toast.LENGTH_SHORT).show();
            return ;
        }

        WxhApplication wxhapp = (WxhApplication) context.getApplicationContext();
        SmsManager smsManager = getSmsManager(wxhapp);
        // The text is split once and the same parts go to every recipient, because this path adds
        // no per-recipient suffix.
        ArrayList<String> texts = smsManager.divideMessage(text);
        for (int i = 0; i < persions.size(); i++) {
            Person per = persions.get(i);
            // As in sendSmsToPersons, ids of -100 are skipped. Each other person gets a record
            // under subId "0" and the message at their own phone.
            if (per.getId() != -100) {
                saveSendRecord(context, "0", per.getPhone(), text);
                Intent sentIntent = new Intent("SMS_SENT");
                // The request code is the list index, so each recipient's one-shot SMS_SENT intent
                // is distinct.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, sentIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                ArrayList<PendingIntent> sentIntentList = new ArrayList<>();
                for (int j = 0; j < texts.size(); j++) {
                    // 设置发送短信广播
                    sentIntentList.add(pendingIntent);
                }
                smsManager.sendMultipartTextMessage(per.getPhone(), null, texts, sentIntentList, null);
            }
        }
    }
}
