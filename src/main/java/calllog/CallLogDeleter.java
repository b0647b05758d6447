/*
 * Removes all call or SMS history for one counterpart number from both the full-record provider
 * and the latest-entry provider. The number is encrypted with the current account id. Each table
 * is then cleared twice: once for rows whose otherPart equals the encrypted value, and once for
 * rows holding the plain number.
 */
package calllog;

import android.content.ContentResolver;
import android.content.Context;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.android.provider.LastCallProvider;
import com.zennelia.chinaunicom.wxh.android.provider.LastSmsProvider;
import com.zennelia.chinaunicom.wxh.android.provider.SmsRecordProvider;

import app.util.AesCrypto;

public class CallLogDeleter
{

    public void deleteCallRecords(Context context, String phone) {
        // The key is the account id taken from the application object, the same key CallLogSaver
        // uses when it writes otherPart.
        String otherPart = AesCrypto.encrypt(phone, ((WxhApplication) context.getApplicationContext()).getAccountId());
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(LastCallProvider.CONTENT_URI,  "otherPart=?", new String[]{otherPart});
        // The plain-number pass removes rows whose otherPart is unencrypted. A pass that matches
        // nothing deletes zero rows, so both passes always run.
        contentResolver.delete(LastCallProvider.CONTENT_URI,  "otherPart=?", new String[]{phone});
        contentResolver.delete(CallRecordProvider.CONTENT_URI,  "otherPart=?", new String[]{otherPart});
        contentResolver.delete(CallRecordProvider.CONTENT_URI,  "otherPart=?", new String[]{phone});
    }

    public void deleteSmsRecords(Context context, String phone) {
        // The same two-pass removal as for calls, applied to lastsms and smsrecord.
        String otherPart = AesCrypto.encrypt(phone, ((WxhApplication) context.getApplicationContext()).getAccountId());
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(LastSmsProvider.CONTENT_URI,  "otherPart=?", new String[]{otherPart});
        contentResolver.delete(LastSmsProvider.CONTENT_URI,  "otherPart=?", new String[]{phone});
        contentResolver.delete(SmsRecordProvider.CONTENT_URI,  "otherPart=?", new String[]{otherPart});
        contentResolver.delete(SmsRecordProvider.CONTENT_URI,  "otherPart=?", new String[]{phone});
    }
}
