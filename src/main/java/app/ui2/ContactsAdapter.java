/*
 * Binds contact rows of a sorted cursor and gives the ListView its fast-scroll sections, which
 * come from a key column on each row. The static helpers sectionKey, keyAt and sectionIndex read
 * and map that key, and ContactPickAdapter uses them too. keyAt moves the cursor, so bindView
 * reads its own row first, compares with the row above, then moves back.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import app.contacts.SortedContactCursor;
import com.zennelia.chinaunicom.wxh.android.view.Sidebar;

/**
 * Rows of the contact list over a SortedContactCursor: the display name in R.id.contactNumber,
 * the contact id in R.id.ContactId, and the section letter above the first row of a section.
 * Sections are those of the Sidebar: 0 is "#", 1 to 26 are "A" to "Z".
 */
public class ContactsAdapter extends SimpleCursorAdapter implements SectionIndexer {

    public ContactsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Keeps the given cursor, which may be the current one filtered in place; the current cursor
     * is not closed.
     */
    public void setCursor(SortedContactCursor cursor) {
        // Only a different object is swapped in; a cursor filtered in place is kept as it is.
        if (getCursor() != cursor) {
            swapCursor(cursor);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String section = sectionKey(cursor);
        int position = cursor.getPosition();
        TextView nameView = view.findViewById(R.id.contactNumber);
        nameView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        TextView idView = view.findViewById(R.id.ContactId);
        // The contact id is read as a string from the _ID column and shown as text.
        idView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
        TextView sectionView = view.findViewById(R.id.contactSection);
        // Row 0, or a key change from the previous row, starts a section and shows its header.
        // keyAt moves to the previous row, and the next line returns to this one before the header
        // is set.
        boolean first = position == 0 || !section.equals(keyAt(cursor, position - 1));
        cursor.moveToPosition(position);
        sectionView.setText(section);
        sectionView.setVisibility(first ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object[] getSections() {
        return Sidebar.LETTERS;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Cursor cursor = getCursor();
        if (cursor == null || sectionIndex < 0 || sectionIndex >= Sidebar.LETTERS.length) {
            return -1;
        }
        // Scans all rows for the first one carrying the letter; -1 if none. The cursor is left on
        // the last row read.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (Sidebar.LETTERS[sectionIndex].equals(keyAt(cursor, i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || position >= cursor.getCount()) {
            return -1;
        }
        return sectionIndex(keyAt(cursor, position));
    }

    static String keyAt(Cursor cursor, int position) {
        // Moves the shared cursor and does not restore it, so callers that go on reading their own
        // row must move back.
        cursor.moveToPosition(position);
        return sectionKey(cursor);
    }

    static String sectionKey(Cursor cursor) {
        // A null key falls back to "#". For example, a row with no value in the key column lands
        // in section 0.
        String key = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY"));
        return key == null ? "#" : key;
    }

    static int sectionIndex(String key) {
        for (int i = 0; i < Sidebar.LETTERS.length; i++) {
            if (Sidebar.LETTERS[i].equals(key)) {
                return i;
            }
        }
        // Any key not among the letters, "#" included, gives 0.
        return 0;
    }
}
