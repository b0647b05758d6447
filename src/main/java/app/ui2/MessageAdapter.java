/*
 * Lists chat messages from a cursor in two bubble layouts, chosen per row by the callType column.
 * getItemViewType and newView apply the same test, so a recycled view always has the layout its
 * row needs. bindView then fills in the message text and its time.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

/**
 * The messages of one conversation (SmsRecordProvider rows) as chat bubbles: received messages
 * (callType 11) in the given left-bubble layout, sent ones (10) in R.layout.smschat_rightbubble.
 */
public class MessageAdapter extends SimpleCursorAdapter {

    private final int leftLayout;
    private final WxhApplication app;

    public MessageAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.leftLayout = layout;
        this.app = (WxhApplication) context.getApplicationContext();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle left and right bubbles separately; the types
        // returned must stay within 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's cursor to the asked row before reading its callType.
        cursor.moveToPosition(position);
        return isReceived(cursor) ? 0 : 1;
    }

    private static boolean isReceived(Cursor cursor) {
        // Only callType 11 counts as received; any other value, 10 included, takes the right
        // bubble.
        return cursor.getInt(cursor.getColumnIndex("callType")) == 11;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(isReceived(cursor) ? leftLayout : R.layout.smschat_rightbubble,
                parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.bubbleMessage)).setText(
                CallLogAdapter3.decrypt(cursor.getString(cursor.getColumnIndex("msg")), app.getAccountId()));
        ((TextView) view.findViewById(R.id.bubbleTime)).setText(cursor.getString(cursor.getColumnIndex("callTime")));
    }
}
