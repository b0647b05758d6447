/*
 * Binds one conversation row per cursor entry, decrypting the stored number, message and line
 * number with the account id before display. The shared helpers decrypt and lookupName are also
 * used by CallLogAdapter2. Swipes reach setMarked, which records the row's plain number; bindView
 * shows the delete button only for recorded numbers, and unmark removes a number again. Taps and
 * deletes go to the listener with the plain number.
 */
package app.ui2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.view.ItemFlingListView;

import java.util.HashSet;

import app.util.AesCrypto;

/**
 * The SMS conversations (LastSmsProvider rows, one per other party): name or number, last message,
 * time and line. A row swiped to the left is marked and shows its delete button.
 */
public class CallLogAdapter3 extends SimpleCursorAdapter implements ItemFlingListView.FlingAdapter {

    public interface CallLogItemListener {
        void onItemTap(String contactNo, String contactName, String seqNo);

        void onItemDelete(String contactNo);
    }

    private final WxhApplication app;
    /**
     * Plain other-party numbers of swiped rows, keyed by number so a mark survives a cursor
     * reload.
     */
    private final HashSet<String> marked = new HashSet<>();
    private CallLogItemListener listener;

    public CallLogAdapter3(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        app = (WxhApplication) context.getApplicationContext();
    }

    public void setListener(CallLogItemListener listener) {
        this.listener = listener;
    }

    /**
     * An absent number only triggers a redraw.
     */
    public void unmark(String contactNo) {
        marked.remove(contactNo);
        notifyDataSetChanged();
    }

    @Override
    public void setMarked(int position, boolean mark) {
        Cursor cursor = getCursor();
        // moveToPosition returns false for a position outside the cursor, so such swipes are
        // ignored.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        String number = decrypt(cursor.getString(cursor.getColumnIndex("otherPart")), app.getAccountId());
        if (mark) {
            marked.add(number);
        } else {
            marked.remove(number);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String number = decrypt(cursor.getString(cursor.getColumnIndex("otherPart")), app.getAccountId());
        final String name = lookupName(context, number);
        String minorNumber = decrypt(cursor.getString(cursor.getColumnIndex("minorNumber")), app.getAccountId());
        int subId = app.getSubIdByNumber(minorNumber);
        // subId -1 means the minor number belongs to no sub-account, so the row uses seqNo "0" and
        // shows the main line; for example, subId 2 gives "2" and "小号2".
        final String seqNo = subId == -1 ? "0" : String.valueOf(subId);

        ((TextView) view.findViewById(R.id.tvLogName)).setText(name != null ? name : number);
        ((TextView) view.findViewById(R.id.tvLogBody)).setText(decrypt(cursor.getString(cursor.getColumnIndex("msg")), app.getAccountId()));
        ((TextView) view.findViewById(R.id.tvLogTime)).setText(cursor.getString(cursor.getColumnIndex("callTime")));
        ((TextView) view.findViewById(R.id.tvLogLine)).setText("0".equals(seqNo) ? "主号" : "小号" + seqNo);
        View deleteButton = view.findViewById(R.id.btnLogDelete);
        // Set again on every bind because list rows are recycled.
        deleteButton.setVisibility(marked.contains(number) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(number);
                }
            }
        });
        // The whole row reacts to taps and passes the looked-up name, which may be null.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemTap(number, name, seqNo);
                }
            }
        });
    }

    /**
     * The stored value decrypted with the account id, or the value itself when it is not
     * encrypted.
     */
    static String decrypt(String value, String key) {
        // The same key is used for every column, so each stored field must be either encrypted
        // with the account id or left plain.
        String plain = AesCrypto.decrypt(value, key);
        return plain != null ? plain : value;
    }

    /**
     * The display name of the contact with this number, or null when there is none or contacts
     * may not be read.
     */
    static String lookupName(Context context, String number) {
        // An empty number or a missing READ_CONTACTS permission returns null before any query, so
        // no lookup runs without the permission.
        if (TextUtils.isEmpty(number) || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The PhoneLookup filter URI takes the number as a path segment; Uri.encode keeps
        // characters such as + or # from breaking that path.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching contact's name is returned, and the finally block closes the
            // cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
