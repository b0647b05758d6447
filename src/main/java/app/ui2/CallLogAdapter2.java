/*
 * Flattens an ordered list of partitions, each an optional header plus the rows of its cursor,
 * into one ListView position space. locate maps a list position to a partition and a cursor row,
 * and getItem, getItemViewType, isEnabled and getView all go through it before moving the cursor.
 * Partition 0 rows bind as call records with decrypted numbers and a swipe-driven delete button;
 * other partitions bind as contact rows with the matched text highlighted. A partition must be
 * added with addPartition before changeCursor can address it by index.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.view.ItemFlingListView;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.ColorSpans;

/**
 * The dialer's result list, made of cursor partitions shown one after the other: partition 0 holds
 * the recent calls (LastCallProvider rows), partition 1 the contacts matching the typed digits
 * (a FilterContactCursor over phone rows). The cursors belong to the loaders, so changeCursor
 * never closes one. Every row shows its plain number in R.id.call_card_call_number_text.
 */
public class CallLogAdapter2 extends BaseAdapter implements ItemFlingListView.FlingAdapter {

    /**
     * Row action callbacks; bindCall and bindContact check for a null listener before each call.
     */
    public interface CallLogListener {
        void onContactClick(int contactId, String displayName);

        void onMarkClick(String number);

        void onItemTap(String number);
    }

    /**
     * One section of the list: the rows of its cursor, plus a header row that is counted when
     * hasHeader holds and the cursor has rows or showIfEmpty is set.
     */
    private static class Partition {
        boolean showIfEmpty;
        boolean hasHeader;
        Cursor cursor;

        /**
         * A null cursor counts as zero rows, so a header partition with showIfEmpty shows a lone
         * header before its loader delivers. Example: a header with 3 rows gives 4; a header with
         * 0 rows gives 0, or 1 with showIfEmpty.
         */
        int getCount() {
            int count = cursor == null ? 0 : cursor.getCount();
            if (hasHeader && (count > 0 || showIfEmpty)) {
                count++;
            }
            return count;
        }
    }

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#1E88E5");

    private final Context context;
    private final WxhApplication app;
    private final ArrayList<Partition> partitions = new ArrayList<>();
    /**
     * Plain numbers of the call rows swiped to reveal delete, keyed by number rather than position
     * so a mark follows its row when the cursor changes.
     */
    private final HashSet<String> marked = new HashSet<>();
    private CallLogListener listener;

    public CallLogAdapter2(Context context) {
        this.context = context;
        this.app = (WxhApplication) context.getApplicationContext();
    }

    public void addPartition(boolean showIfEmpty, boolean hasHeader) {
        Partition partition = new Partition();
        partition.showIfEmpty = showIfEmpty;
        partition.hasHeader = hasHeader;
        partitions.add(partition);
        notifyDataSetChanged();
    }

    public void changeCursor(int partition, Cursor cursor) {
        // ArrayList.get throws IndexOutOfBoundsException for a partition index that has not been
        // added yet.
        partitions.get(partition).cursor = cursor;
        notifyDataSetChanged();
    }

    public void setListener(CallLogListener listener) {
        this.listener = listener;
    }

    public void removeMarked(String number) {
        marked.remove(number);
        notifyDataSetChanged();
    }

    @Override
    public void setMarked(int position, boolean mark) {
        // Only call rows (partition 0) can be marked; headers (row -1) and contact rows are
        // ignored.
        int[] at = locate(position);
        if (at == null || at[0] != 0 || at[1] < 0) {
            return;
        }
        String number = callNumber(moveTo(at));
        if (mark) {
            marked.add(number);
        } else {
            marked.remove(number);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Partition partition : partitions) {
            count += partition.getCount();
        }
        return count;
    }

    /**
     * {partition, row in its cursor}; the row is -1 for a partition header.
     */
    private int[] locate(int position) {
        // Walks the partitions, summing their counts. Example: partition 0 has a header and 2 rows
        // (count 3), and partition 1 has no header and 4 rows. Position 2 gives {0,1}, position 0
        // gives {0,-1}, position 5 gives {1,2}, and position 7 or beyond gives null.
        int start = 0;
        for (int i = 0; i < partitions.size(); i++) {
            Partition partition = partitions.get(i);
            int count = partition.getCount();
            if (position < start + count) {
                int offset = position - start;
                if (partition.hasHeader) {
                    offset--;
                }
                return new int[]{i, offset};
            }
            start += count;
        }
        return null;
    }

    private Cursor moveTo(int[] at) {
        Cursor cursor = partitions.get(at[0]).cursor;
        // The partition's single cursor is repositioned, so the returned cursor points at this row
        // only until the next locate-based call.
        cursor.moveToPosition(at[1]);
        return cursor;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at == null || at[1] < 0 ? null : moveTo(at);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its row when cursors change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 and 1 are the partition index of item rows and type 2 is a header, matching
        // getItemViewType, so convertView recycling never mixes layouts.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at == null || at[1] < 0 ? 2 : at[0];
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and out-of-range positions cannot be clicked.
        return getItemViewType(position) != 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (at == null || at[1] < 0) {
            // Header rows are empty placeholder views.
            return convertView != null ? convertView : new View(context);
        }
        Cursor cursor = moveTo(at);
        if (at[0] == 0) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_call_log, parent, false);
            bindCall(view, cursor);
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_dial_contact, parent, false);
        bindContact(view, cursor);
        return view;
    }

    private String callNumber(Cursor cursor) {
        // otherPart is stored encrypted with the account id; decrypt returns the raw value when it
        // does not decrypt.
        return CallLogAdapter3.decrypt(cursor.getString(cursor.getColumnIndex("otherPart")), app.getAccountId());
    }

    private void bindCall(View view, Cursor cursor) {
        final String number = callNumber(cursor);
        String name = CallLogAdapter3.lookupName(context, number);
        String minorNumber = CallLogAdapter3.decrypt(cursor.getString(cursor.getColumnIndex("minorNumber")), app.getAccountId());
        // A positive id labels the row with that sub-number's index; otherwise the row is labelled
        // with the main line.
        int subId = app.getSubIdByNumber(minorNumber);
        int callType = cursor.getInt(cursor.getColumnIndex("callType"));

        ((TextView) view.findViewById(R.id.call_card_call_number_text)).setText(number);
        ((TextView) view.findViewById(R.id.call_card_name_text)).setText(name != null ? name : number);
        ((TextView) view.findViewById(R.id.call_card_time_text)).setText(cursor.getString(cursor.getColumnIndex("callTime")));
        ((TextView) view.findViewById(R.id.call_card_type_text)).setText(
                (callType == 11 ? "呼入 " : "呼出 ") + (subId > 0 ? "小号" + subId : "主号"));
        View deleteButton = view.findViewById(R.id.call_card_delete_button);
        // Visibility is set again on every bind because recycled views may still show another
        // row's state.
        deleteButton.setVisibility(marked.contains(number) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarkClick(number);
                }
            }
        });
    }

    private void bindContact(View view, Cursor cursor) {
        final int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        // Extra columns added by the filtering cursor wrapper; a null value leaves both texts
        // unhighlighted.
        String filterType = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_FILTETYPE"));
        String filterValue = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_FILTEVALUE"));

        TextView numberView = view.findViewById(R.id.call_card_call_number_text);
        TextView nameView = view.findViewById(R.id.call_card_name_text);
        // The match is shown in the number for a number match ("0"), otherwise in the name.
        if (filterValue != null && "0".equals(filterType)) {
            numberView.setText(ColorSpans.colorFirstMatch(number, filterValue, HIGHLIGHT_COLOR));
            nameView.setText(name);
        } else if (filterValue != null) {
            numberView.setText(number);
            nameView.setText(ColorSpans.colorFirstMatch(name, filterValue, HIGHLIGHT_COLOR));
        } else {
            numberView.setText(number);
            nameView.setText(name);
        }
        view.findViewById(R.id.call_card_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick(contactId, name);
                }
            }
        });
    }
}
