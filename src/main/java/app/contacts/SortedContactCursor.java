/*
 * Wraps a contact cursor to show only rows that have a phone number and a non-empty display name,
 * sorted by section letter and then by pinyin. The constructor builds a SortedEntry for each kept
 * row, holding its pinyin, initials, section and source row number. filter narrows that sorted
 * list by a text constraint, and the count and move methods work on the narrowed list, mapping
 * each position back to the source row. Two virtual columns after the source's columns expose the
 * section and the initials.
 */
package app.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.util.PinyinIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedContactCursor extends CursorWrapper implements Comparator<SortedContactCursor.SortedEntry>{

	public static class SortedEntry
	{
		private String section;

		private String name;
		
		private String pinyin;
		
		private String initials;
		
		/**
		 * Source cursor row for this entry; moveToPosition moves the source cursor there.
		 */
		private int index;

		public String getSection() {
			return section;
		}

		public String getName() {
			return name;
		}

		public String getPinyin() {
			return pinyin;
		}

		public String getInitials() {
			return initials;
		}

		public void setSection(String section) {
			this.section = section;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}

		public void setInitials(String initials) {
			this.initials = initials;
		}
	}
	
	Cursor cursor;
	ArrayList<SortedEntry> filtered = new ArrayList<SortedEntry>();
	ArrayList<SortedEntry> entries = new ArrayList<SortedEntry>();
	/**
	 * Position in filtered, separate from the source cursor. -1 means before the first entry and
	 * filtered.size() means after the last.
	 */
	int position = -1;
	
	public SortedContactCursor(Cursor c) {
		super(c);
		cursor = c;
		if ( c != null && !c.isClosed() && cursor.getCount() > 0 )
		{
			cursor.moveToFirst();
			// Counted for every source row, skipped or not, so index equals the source position.
			int row = 0;
			while ( !cursor.isAfterLast() )
			{
				String name = c.getString(c.getColumnIndex(
						ContactsContract.Contacts.DISPLAY_NAME));
				// 电话号码>0的条目，且name不为空
				if ( c.getInt(c.getColumnIndex(
						ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1 
						&& name != null && !name.isEmpty())
				{
					// Slot 0 is used as pinyin and slot 1 as initials. Nulls become empty strings
					// so that sorting and filtering never call methods on null.
					Object [] index = PinyinIndexer.buildSortIndex(name);
					if ( index[0] == null )
						index[0] = "";
					if ( index[1] == null )
						index[1] = "";
					SortedEntry entry = new SortedEntry();
					entry.setName(name);
					entry.setPinyin((String)index[0]);
					entry.setInitials((String)index[1]);
					entry.setSection(PinyinIndexer.firstLetter(entry.getPinyin()));
					entry.index = row;
					entries.add(entry);
				}
				cursor.moveToNext();
				row++;
			}
		}
		Collections.sort(entries, this);
		filtered.addAll(entries);
	}
	
	/**
	 * Entries in the same section order by pinyin, "#" sorts before any other section, and other
	 * sections order as strings, so "C", "#", "A" sorts as "#", "A", "C".
	 */
	@Override
	public int compare(SortedEntry lhs, SortedEntry rhs) {
		if ( lhs.getSection().equals(rhs.getSection()) )
			return lhs.getPinyin().compareTo(rhs.getPinyin());
		if ( "#".equals(lhs.getSection()) )
			return -1;
		if ( "#".equals(rhs.getSection()) )
			return 1;
		return lhs.getSection().compareTo(rhs.getSection());
	}
	
	/**
	 * Keeps entries whose initials, pinyin or name contain the constraint, ignoring case. A null
	 * or empty constraint restores every entry, still in sorted order.
	 */
	public SortedContactCursor filter(CharSequence constraint) {
		if ( constraint != null && !TextUtils.isEmpty(constraint))
		{
			filtered.clear();
			for ( SortedEntry entry : entries ) {
				if ( entry.getInitials().toUpperCase().contains(
						constraint.toString().toUpperCase())
						|| entry.getPinyin().toUpperCase().contains(
						constraint.toString().toUpperCase())
						|| entry.getName().toUpperCase().contains(
						constraint.toString().toUpperCase()) )
					filtered.add(entry);
			}
		}
		else
		{
			filtered.clear();
			filtered.addAll(entries);
		}
		return this;
	}
	
	@Override
	public int getColumnIndex(String name) {
		// With 4 source columns, the section is index 4 and the initials index 5; getString serves
		// these from the entry at position.
		if ( name.equals("CURSORWRAPPER_KEY") )
			return cursor.getColumnCount()+0;
		if ( name.equals("CURSORWRAPPER_PY") )
			return cursor.getColumnCount()+1;
		return cursor.getColumnIndex(name);
	}
	@Override
	public int getCount() {
		return filtered.size();
	}
	@Override
	public int getPosition() {
		return position;
	}
	@Override
	public String getString(int columnIndex) {
		if ( columnIndex == cursor.getColumnCount()+0 )
			return filtered.get(position).getSection();
		if ( columnIndex == cursor.getColumnCount()+1 )
			return filtered.get(position).getInitials();
		return cursor.getString(columnIndex);
	}
	@Override
	public boolean move(int offset) {
		return moveToPosition(position+offset);
	}
	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}
	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount()-1);
	}
	@Override
	public boolean moveToNext() {
		return moveToPosition(position+1);
	}
	@Override
	public boolean moveToPosition(int position) {
		// An out-of-range position clamps to -1 or filtered.size() and moves the source cursor
		// past its matching edge, so the call returns false.
		if ( position >= 0 && position < filtered.size() ) {
			this.position = position;
			int base = filtered.get(position).index;
			return cursor.moveToPosition(base);
		}
		else {
			if ( position < 0 )
				this.position = -1;
			if ( position >= filtered.size() )
				this.position = filtered.size();
			return cursor.moveToPosition(position < 0 ? -1 : cursor.getCount());
		}
	}
	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position-1);
	}
}
