/*
 * Handles the "notification_refresh" broadcast and ignores any other action. It looks up the
 * sub-account whose id came in the seqNo extra and shows an item notification for the sub-account
 * after it, passing true when there is at most one sub-account.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.NotificationHelper;

import app.model.OrderInfo;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String seqNo = intent.getStringExtra("seqNo");
        if(action.equals("notification_refresh")) {
            WxhApplication app = (WxhApplication)context.getApplicationContext();
            // This is null when seqNo matches no sub-account, and the helper receives that null as
            // is.
            OrderInfo nextAccount = app.getNextSubAccount(seqNo);
            NotificationHelper.getInstance().showItemNotification(context,
                nextAccount, app.getSubAccounts().size() <= 1);
        }
    }
}
