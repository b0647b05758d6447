/*
 * Builds status-bar notifications through one shared instance. Id 1002 carries a free-text message
 * on channel "wxh_background". Id 1001, on channel "wxh", shows either a status text or one sub
 * account. refreshNotification decides what 1001 shows from the login state and the sub-account
 * list. shownSeqNo records the account currently on 1001, so cancel(context, seqNo) removes it
 * only for that account. Below API 26 only the message notification is posted; the item and status
 * methods post nothing.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.NotificationBroadcastReceiver;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.model.OrderInfo;

public class NotificationHelper {

    /**
     * Created eagerly; shownSeqNo lives on this single instance and is shared by every caller.
     */
    private static NotificationHelper instance = new NotificationHelper();
    // The sub account shown by the 1001 item notification, null when 1001 shows a status text.
    private String shownSeqNo;
    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Removes only the message notification 1002; the 1001 notification stays.
     */
    public void cancelNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1002);
    }

    public void showMessageNotification(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same request code and an equal intent are used in the other methods, so they all
        // resolve to one PendingIntent that FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String myChannel = "wxh_background";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.item_message_notification);
            notificationLayout.setTextViewText(R.id.txt_notification_title, text);
            notificationLayout.setOnClickPendingIntent(R.id.layout_root, pendingIntent);

            // Creating a channel that already exists is allowed, so this runs on every call.
            NotificationChannel channel = new NotificationChannel(myChannel, myChannel, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder mBuilder = new Notification.Builder(context, myChannel);
            // From API 26 the notification uses the custom layout and stays after a tap; the older
            // branch below uses plain text and is removed when tapped.
            mBuilder.setSmallIcon(R.drawable.icon_wxh).setCustomContentView(notificationLayout).setAutoCancel(false);
            notificationManager.notify(1002, mBuilder.build());
        } else {
            Notification.Builder mBuilder = new Notification.Builder(context);
            mBuilder.setSmallIcon(R.drawable.icon_wxh).setContentText(text).setContentIntent(pendingIntent).setAutoCancel(true);
            notificationManager.notify(1002, mBuilder.build());
        }
    }

    /**
     * The toggle image is shown only when toggleVisible is false, and a tap on it broadcasts
     * "notification_refresh" with the account id as "seqNo". refreshNotification passes false when
     * there is more than one sub account.
     */
    public void showItemNotification(Context context, OrderInfo order, boolean toggleVisible) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String myChannel = "wxh";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.item_notification);
            notificationLayout.setTextViewText(R.id.txt_notification_name, order.getName());
            notificationLayout.setTextViewText(R.id.txt_notification_sn, "小号" + order.getId());
            if (toggleVisible == false) {
                Intent toggleIntent = new Intent(context, NotificationBroadcastReceiver.class);
                toggleIntent.setAction("notification_refresh");
                toggleIntent.putExtra("seqNo", order.getId());
                notificationLayout.setViewVisibility(R.id.img_notification_toggle, View.VISIBLE);
                // getBroadcast and getActivity create different kinds of PendingIntent, so sharing
                // request code 1001 with the activity intent does not make them collide.
                notificationLayout.setOnClickPendingIntent(R.id.img_notification_toggle, PendingIntent.getBroadcast(context, 1001, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                notificationLayout.setViewVisibility(R.id.img_notification_toggle, View.GONE);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.layout_root, pendingIntent);

            NotificationChannel channel = new NotificationChannel(myChannel, myChannel, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder mBuilder = new Notification.Builder(context, myChannel);
            mBuilder.setSmallIcon(R.drawable.icon_wxh2).setCustomContentView(notificationLayout).setAutoCancel(false);
            notificationManager.notify(1001, mBuilder.build());
            // Recorded only after posting, so cancel() matches the account that is actually on
            // screen.
            shownSeqNo = order.getId();
        }
    }

    /**
     * Uses the same id 1001 as the item notification, so it replaces it; clearing shownSeqNo then
     * keeps cancel() from removing this status text.
     */
    public void showStatusNotification(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String myChannel = "wxh";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.item_message_notification);
            notificationLayout.setTextViewText(R.id.txt_notification_title, text);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.layout_root, pendingIntent);

            NotificationChannel channel = new NotificationChannel(myChannel, myChannel, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder mBuilder = new Notification.Builder(context, myChannel);
            mBuilder.setSmallIcon(R.drawable.icon_wxh).setCustomContentView(notificationLayout).setAutoCancel(false);
            notificationManager.notify(1001, mBuilder.build());
            shownSeqNo = null;
        }
    }

    /**
     * Removes the 1001 item notification when it shows the sub account seqNo.
     */
    public void cancel(Context context, String seqNo) {
        // A null seqNo never matches, and nothing is cancelled while 1001 shows a status text.
        if (seqNo != null && seqNo.equals(shownSeqNo)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1001);
            shownSeqNo = null;
        }
    }

    /**
     * Order of checks: no main number shows the login status text, an empty sub-account list shows
     * the apply text, and otherwise the first account is shown. Example: three accounts show
     * account 0 with the toggle, while one account shows it without the toggle.
     */
    public void refreshNotification(Context context) {
        if (context == null)
            return;
        WxhApplication app = (WxhApplication) context.getApplicationContext();
        if (app.getMainNumber() == null)
            NotificationHelper.getInstance().showStatusNotification(context, "请登录");
        else {
            if (app.getSubAccounts().size() == 0)
                NotificationHelper.getInstance().showStatusNotification(context, "申请小号");
            else
                NotificationHelper.getInstance().showItemNotification(context, app.getSubAccounts().get(0), app.getSubAccounts().size() > 1 ? false : true);
        }
    }
}
