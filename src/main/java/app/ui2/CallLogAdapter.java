package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * A contact's call records (CallRecordProvider rows): the time bound from "callTime", and the
 * direction from callType (10 outgoing, 11 incoming).
 */
public class CallLogAdapter extends SimpleCursorAdapter {

    public CallLogAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String selection) {
        // The rows come from the caller's loader, which already applies the selection.
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        int callType = cursor.getInt(cursor.getColumnIndex("callType"));
        ((TextView) view.findViewById(R.id.tvCallType)).setText(callType == 11 ? "呼入" : "呼出");
    }
}
