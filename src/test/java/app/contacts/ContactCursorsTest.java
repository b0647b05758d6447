/*
 * Checks two contact cursor wrappers against one fixed in-memory cursor. SortedContactCursor is
 * expected to drop rows without a phone and sort the rest, and FilterContactCursor is driven by
 * dialpad digits and by plain text. Each test builds a fresh cursor from contacts(), applies a
 * sort or filter, then reads the visible rows back through names(). Because names() rewinds before
 * reading and ends past the last row, a test must call moveToFirst before reading a single row's
 * extra columns.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactCursorsTest {

    /**
     * Of the five rows, only Bob has HAS_PHONE_NUMBER 0. 张三's number carries a +86 prefix and
     * spaces, so the digit match of "1380000" further down needs both ignored: "13800001111"
     * contains it.
     */
    private static MatrixCursor contacts() {
        MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER});
        c.addRow(new Object[]{"张三", 1, "+86 138 0000 1111"});
        c.addRow(new Object[]{"Bob", 0, "13900002222"});
        c.addRow(new Object[]{"李四", 1, "13700003333"});
        c.addRow(new Object[]{"110", 1, "110"});
        c.addRow(new Object[]{"Anna", 1, "13600004444"});
        return c;
    }

    /**
     * moveToPosition(-1) rewinds, so rows are read from the top even after earlier moves. The loop
     * leaves the cursor after the last row.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        int col = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        c.moveToPosition(-1);
        while (c.moveToNext()) names.add(c.getString(col));
        return names;
    }

    @Test
    public void sortsByHashSectionThenPinyinAndSkipsRowsWithoutPhone() {
        SortedContactCursor c = new SortedContactCursor(contacts());
        // The expected order follows the test's name. "110" sits in the "#" section ahead of the
        // letters, then Anna (A), 李四 (L) and 张三 (Z) follow by pinyin initial. Bob is missing
        // because his HAS_PHONE_NUMBER is 0.
        assertEquals(List.of("110", "Anna", "李四", "张三"), names(c));
        c.moveToFirst();
        // The wrapper adds a CURSORWRAPPER_KEY column holding each row's section. The first row,
        // "110", is expected to be in "#".
        assertEquals("#", c.getString(c.getColumnIndex("CURSORWRAPPER_KEY")));
        // "zs" are the pinyin initials of 张三, so only that row is expected to pass the text
        // filter.
        assertEquals(List.of("张三"), names(c.filter("zs")));
    }

    @Test
    public void dialpadDigitsMatchPhonePinyinAndInitials() {
        FilterContactCursor c = new FilterContactCursor(contacts());
        // 5-4 spells L-I: 李四 by pinyin, and nobody else.
        c.filterByDialpad("54");
        assertEquals(List.of("李四"), names(c));
        c.moveToFirst();
        // Two extra columns report how the row matched and which characters matched, here
        // MATCH_PINYIN and the single character 李.
        assertEquals(FilterContactCursor.FilterEntry.MATCH_PINYIN, c.getString(c.getColumnIndex("CURSORWRAPPER_FILTETYPE")));
        assertEquals("李", c.getString(c.getColumnIndex("CURSORWRAPPER_FILTEVALUE")));
        // A phone number with +86 stripped matches by digits.
        c.filterByDialpad("1380000");
        assertEquals(List.of("张三"), names(c));
        // 9-7 spells Z-S, the initials of 张三.
        c.filterByDialpad("97");
        assertEquals(List.of("张三"), names(c));
        // The dialpad's star key is typed like any other key and matches nothing by itself.
        c.filterByDialpad("*1");
        assertEquals(List.of("110"), names(c));
    }

    @Test
    public void movingPastAFilteredEndStops() {
        FilterContactCursor c = new FilterContactCursor(contacts());
        c.filter("李");
        assertTrue(c.moveToFirst());
        // With one row left, the first moveToNext fails and lands on position 1, the row count.
        // The second call must stay there rather than run further past the end.
        assertFalse(c.moveToNext());
        assertFalse(c.moveToNext());
        assertEquals(1, c.getPosition());
        assertTrue(c.isAfterLast());
    }
}
