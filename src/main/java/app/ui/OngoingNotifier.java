/*
 * Posts and removes ongoing notifications keyed by sub-account id through one shared, stateless
 * instance. showOngoingNotifications builds one notification per account in the application's
 * list. cancelNotificationBySeqNo removes one entry by parsing the same id. cancelAllNotifications
 * clears everything the app has posted.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.model.OrderInfo;

public class OngoingNotifier {

    private static OngoingNotifier instance = new OngoingNotifier();
    private OngoingNotifier() {
    }

    public static OngoingNotifier getInstance() {
        return instance;
    }

    /**
     * Posts one ongoing notification per sub account. The numeric account id serves as both
     * notification id and request code, so each account gets its own entry and a repeat post
     * replaces it. A non-numeric id throws NumberFormatException. From API 26 they are posted on
     * the "wxh" channel, created first.
     */
    public void showOngoingNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("wxh", "wxh", NotificationManager.IMPORTANCE_LOW));
        }

        WxhApplication app = (WxhApplication) context.getApplicationContext();
        for (OrderInfo order : app.getSubAccounts()) {
            int seqNo = Integer.parseInt(order.getId());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, seqNo, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // setOngoing(true) keeps the user from swiping these away, so they disappear only
            // through the cancel methods here.
            Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "wxh") : new Notification.Builder(context))
                    .setSmallIcon(R.drawable.icon_wxh3)
                    .setContentTitle(order.getName())
                    .setContentText("小号" + order.getId())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // These ids share one space with the fixed ids 1001 and 1002 used by
            // NotificationHelper.
            mNotificationManager.notify(seqNo, notification);
        }
    }

    /**
     * cancelAll removes every notification this app posted, including NotificationHelper's 1001
     * and 1002.
     */
    public void cancelAllNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    public void cancelNotificationBySeqNo(Context context, String seqNo) {
        // The id must be in the same numeric form as the account id, for example "42" becomes 42;
        // a non-numeric value throws NumberFormatException.
        int id = Integer.parseInt(seqNo);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }
}
