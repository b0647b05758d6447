/*
 * Shows phone rows with a section header and a check box, and keeps the ticked Persons in a list
 * shared with the caller, which the adapter changes in place. bindView builds a Person from each
 * row and shows it ticked when indexOf finds a match in that list. A tap toggles the match and
 * calls the SelectionListener. Section headers and the SectionIndexer methods reuse the static key
 * helpers of ContactsAdapter, which move the shared cursor, so bindView moves the cursor back to
 * its row after looking at the previous one.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.bo.Person;
import com.zennelia.chinaunicom.wxh.android.view.Sidebar;

import java.util.ArrayList;

import app.contacts.FilterContactCursor;

/**
 * Phone rows to tick for the SMS recipients, over a FilterContactCursor. A row is ticked when the
 * shared selection holds a Person with its phone row id or its number; a tap adds or removes that
 * Person in the shared list and tells the SelectionListener.
 */
public class ContactPickAdapter extends SimpleCursorAdapter implements SectionIndexer {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private final ArrayList<Person> selected;
    private SelectionListener selectionListener;

    public ContactPickAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
                              ArrayList<Person> selected) {
        super(context, layout, c, from, to, flags);
        // A null list gives a private empty one, so ticks then stay inside this adapter instead of
        // reaching the caller.
        this.selected = selected != null ? selected : new ArrayList<Person>();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Shows the given cursor after it was filtered in place.
     */
    public void filterByDialpad(FilterContactCursor cursor) {
        // When the dial pad filtered the current cursor in place there is nothing to swap, so the
        // notify below is what redraws the rows.
        if (getCursor() != cursor) {
            swapCursor(cursor);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        String section = ContactsAdapter.sectionKey(cursor);
        // A fresh Person is built on each bind, so the tick comes from matching id or number
        // against the selection, not from object identity.
        final Person person = new Person();
        person.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
        person.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        person.setPhone(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        // A header shows only on a section's first row: row 0, or a row whose key differs from the
        // row above. keyAt leaves the cursor on that row above, so the next line moves it back to
        // the row being bound.
        boolean first = position == 0 || !section.equals(ContactsAdapter.keyAt(cursor, position - 1));
        cursor.moveToPosition(position);

        TextView sectionView = view.findViewById(R.id.pickSection);
        sectionView.setText(section);
        sectionView.setVisibility(first ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.pickName)).setText(person.getName());
        ((TextView) view.findViewById(R.id.pickNumber)).setText(person.getPhone());
        final CheckBox check = view.findViewById(R.id.pickCheck);
        check.setChecked(indexOf(person) >= 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is looked up at tap time, since the selection may have changed after
                // binding. A missing match adds this row's Person and a found one is removed, so
                // the box ends checked exactly when index was -1.
                int index = indexOf(person);
                if (index >= 0) {
                    selected.remove(index);
                } else {
                    selected.add(person);
                }
                check.setChecked(index < 0);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        });
    }

    private int indexOf(Person person) {
        for (int i = 0; i < selected.size(); i++) {
            Person p = selected.get(i);
            // Matches on the same phone row id, or on the same number when the selected Person has
            // one. For example, a selected Person with id 5 and number 123 matches a row with id 7
            // and number 123. Only the first match is returned.
            if (p.getId() == person.getId() || p.getPhone() != null && p.getPhone().equals(person.getPhone())) {
                return i;
            }
        }
        return -1;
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
        // Linear scan for the first row whose key is the letter. keyAt moves the cursor, which
        // ends on the matched or last row; -1 if no row has that letter.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (Sidebar.LETTERS[sectionIndex].equals(ContactsAdapter.keyAt(cursor, i))) {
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
        // A key not in Sidebar.LETTERS maps to section 0.
        return ContactsAdapter.sectionIndex(ContactsAdapter.keyAt(cursor, position));
    }
}
