/*
 * Wraps a contact cursor so that it shows only a sorted, searchable subset of its rows. The
 * constructor reads every row once. It keeps each row with a non-empty display name as a
 * FilterEntry holding the name, normalized phone, pinyin, initials and a section key, then sorts
 * those entries by section and then by pinyin. filter and filterByDialpad rebuild the filtered
 * list from that sorted list, and the count and move methods work on filtered, mapping a filtered
 * position back to the source row through each entry's stored row number. Virtual columns past the
 * source's own columns expose the section key, initials, match type and matched text.
 */
package app.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.util.PinyinIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterContactCursor extends CursorWrapper implements Comparator<FilterContactCursor.FilterEntry>{
	
	/**
	 * Per-contact search data. filterByDialpad rewrites the match type and value on these shared
	 * objects, so they keep the last result until the next call.
	 */
	public static class FilterEntry
	{
		/**
		 * Match type codes, returned through the virtual column at the source column count plus
		 * two. filterByDialpad gives each entry the first of these that fits, in this order.
		 */
		public static String MATCH_PHONE = "0";
		public static String MATCH_NAME = "1";
		public static String MATCH_NAME_DIGITS = "2";
		public static String MATCH_PINYIN = "3";
		public static String MATCH_INITIALS = "4";
		
		private String sectionKey;

		private String name;
		
		private String phoneNumber;
		
		private String pinyin;
		
		private String initials;
		
		/**
		 * Indexed by character offsets into pinyin. sliceByIndices treats each value as a position
		 * in name.
		 */
		private ArrayList<Integer> pinyinIndexes;
		
		private ArrayList<Integer> initialIndexes;
		
		private String filterType;
		
		private String filterValue;
		
		/**
		 * Source cursor row this entry came from; moveToPosition moves the source cursor there.
		 */
		private int index;

		public String getFilterType() {
			return filterType;
		}

		public String getFilterValue() {
			return filterValue;
		}

		public String getSectionKey() {
			return sectionKey;
		}

		public String getName() {
			return name;
		}
		
		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getPinyin() {
			return pinyin;
		}

		public String getInitials() {
			return initials;
		}

		public ArrayList<Integer> getPinyinIndexes() {
			return pinyinIndexes;
		}

		public ArrayList<Integer> getInitialIndexes() {
			return initialIndexes;
		}

		public void setFilterType(String filtertype) {
			this.filterType = filtertype;
		}
		
		public void setFilterValue(String filterValue) {
			this.filterValue = filterValue;
		}

		public void setSectionKey(String section) {
			this.sectionKey = section;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public void setPhoneNumber(String number) {
			this.phoneNumber = number;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}

		public void setInitials(String initials) {
			this.initials = initials;
		}

		public void setPinyinIndexes(ArrayList<Integer> indexes) {
			this.pinyinIndexes = indexes;
		}

		public void setInitialIndexes(ArrayList<Integer> indexes) {
			this.initialIndexes = indexes;
		}
	}
	
	Cursor cursor;
	ArrayList<FilterEntry> filtered = new ArrayList<FilterEntry>();
	/**
	 * Every kept row in sorted order. It is not changed after construction, so each filter starts
	 * from the full sorted set and filtered keeps that order.
	 */
	ArrayList<FilterEntry> entries = new ArrayList<FilterEntry>();
	/**
	 * Position within filtered, kept apart from the source cursor's position. -1 means before the
	 * first entry and filtered.size() means after the last.
	 */
	int position = -1;
	
	public FilterContactCursor(Cursor c) {
		super(c);
		cursor = c;
		if ( c != null && !c.isClosed() && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			// row counts every source row, skipped ones included, so entry.index stays equal to
			// the source cursor position.
			int row = 0;
			while ( !cursor.isAfterLast() ) {
				String name = c.getString(c.getColumnIndex(
						ContactsContract.Contacts.DISPLAY_NAME));
				String phone = PhoneNumberUtils.normalizeNumber(c.getString(
					c.getColumnIndex(Phone.NUMBER)));
				// Strips a leading +86 and then a leading 86, both checks running in turn, so
				// "+8613912" becomes "13912".
				if ( phone.startsWith("+86") )
					phone = phone.substring(3);
				if ( phone.startsWith("86") )
					phone = phone.substring(2);
				
				if ( name != null && !name.isEmpty() )
				{
					FilterEntry entry = new FilterEntry();
					// Slots 0 and 1 are used as pinyin and initials, and slots 3 and 4 as index
					// lists. Nulls in slots 0 and 1 become empty strings so that sorting and
					// filtering can call string methods on them.
					Object [] index = PinyinIndexer.buildSortIndex(name);
					if ( index[0] == null )
						index[0] = "";
					if ( index[1] == null )
						index[1] = "";
					entry.setName(name);
					entry.setPinyin((String)index[0]);
					entry.setInitials((String)index[1]);
					entry.setPinyinIndexes((ArrayList<Integer>)index[3]);
					entry.setInitialIndexes((ArrayList<Integer>)index[4]);
					entry.setSectionKey(PinyinIndexer.firstLetter(entry.getPinyin()));
					entry.setPhoneNumber(phone);
					entry.index = row;
					entries.add(entry);
				}
				cursor.moveToNext();
				row++;
			}
		}
		// Sorted only once, here. Both filter methods copy from entries in order, so their results
		// stay sorted.
		Collections.sort(entries, this);
		filtered.addAll(entries);
	}
	
	// Characters of text from position indices[from] through indices[to]
	private String sliceByIndices(String text, ArrayList<Integer> indices, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for ( int i=indices.get(from); i<=indices.get(to); i++ )
			sb.append(text.charAt(i));
		return sb.toString();
	}
	
	/**
	 * Entries in the same section order by pinyin, a "#" section sorts before any other, and other
	 * sections order as strings. For example, sections "B", "#", "A" sort as "#", "A", "B".
	 */
	@Override
	public int compare(FilterEntry lhs, FilterEntry rhs) {
		if ( lhs.getSectionKey().equals(rhs.getSectionKey()) )
			return lhs.getPinyin().compareTo(rhs.getPinyin());
		if ( "#".equals(lhs.getSectionKey()) )
			return -1;
		if ( "#".equals(rhs.getSectionKey()) )
			return 1;
		return lhs.getSectionKey().compareTo(rhs.getSectionKey());
	}
	
	/**
	 * Keeps entries whose initials, name or pinyin contain the constraint ignoring case, or whose
	 * phone contains it. A null or empty constraint restores all entries. Match type and value are
	 * left unchanged, and this is returned for chaining.
	 */
	public FilterContactCursor filter(CharSequence constraint) {
		if ( constraint != null && !TextUtils.isEmpty(constraint) ) {
			filtered.clear();
			for ( FilterEntry entry : entries ) {
				if ( entry.getInitials().toUpperCase().contains(
						constraint.toString().toUpperCase())
						|| entry.getName().toUpperCase().contains(
						constraint.toString().toUpperCase())
						|| entry.getPinyin().toUpperCase().contains(
						constraint.toString().toUpperCase())
						|| entry.getPhoneNumber().contains(
						constraint.toString().toUpperCase())
						) {
					filtered.add(entry);				
				}
			}
		}
		else {
			filtered.clear();
			filtered.addAll(entries);
		}
		return this;
	}
	
	public FilterContactCursor filterByDialpad(CharSequence constraint) {
		// Each digit becomes a character class of its keypad letters, so "23" builds
		// "[2ABC][3DEF]", which matches "BE" in "BED". Non-digits are skipped, so "2-3" builds the
		// same pattern.
		String [] sequences = {"[0]","[1]","[2ABC]","[3DEF]","[4GHI]",
								"[5JKL]","[6MNO]","[7PQRS]","[8TUV]",
								"[9WXYZ]"};
		StringBuffer sb = new StringBuffer();
		for ( int i=0; i<constraint.length(); i++ ) {
			int digit = constraint.charAt(i);
			if ( digit > 0x39 || digit < 0x30 ) continue;
			digit -= 0x30;
			sb.append(sequences[digit]);
		}
		// A constraint with no digits gives an empty pattern, and find() matches that at offset 0
		// of any string.
		Pattern pattern = Pattern.compile(sb.toString());
		
		if ( !TextUtils.isEmpty(constraint) ) {
			filtered.clear();
			for ( FilterEntry entry : entries ) {
				// The classes hold only capital letters, so the name is uppercased before
				// matching. Initials and pinyin are matched as they stand.
				Matcher matcher = pattern.matcher(entry.getName().toUpperCase());
				Matcher initialsMatcher = pattern.matcher(entry.getInitials());
				Matcher pinyinMatcher = pattern.matcher(entry.getPinyin());
				
				// The checks run in priority order: phone, literal name, keypad letters of the
				// name, pinyin, then initials. Each entry takes the first that fits and is listed
				// at most once.
				if ( entry.getPhoneNumber().contains(
						constraint.toString().toUpperCase()) ) {
					entry.setFilterType(FilterEntry.MATCH_PHONE);
					entry.setFilterValue(constraint.toString());
					filtered.add(entry);		
				}
				else if ( entry.getName().contains(
						constraint.toString().toUpperCase()) ) {
					entry.setFilterType(FilterEntry.MATCH_NAME);
					entry.setFilterValue(constraint.toString());
					filtered.add(entry);		
					
				}
				else if ( matcher.find() ) {
					StringBuilder sbb = new StringBuilder();
					// Copies the matched span from the original name, so the name "bed" matched as
					// "BE" stores "be".
					for ( int start = matcher.start(); start < matcher.end(); start++ )
						sbb.append(entry.getName().charAt(start));
					entry.setFilterType(FilterEntry.MATCH_NAME_DIGITS);
					entry.setFilterValue(sbb.toString());
					filtered.add(entry);		
				}
				else if ( pinyinMatcher.find() ) {
					// end()-1 is the last matched pinyin offset. Both offsets go through
					// pinyinIndexes to positions in the name, and the name characters between them
					// become the value.
					String lastValue = sliceByIndices(entry.getName(), 
							entry.getPinyinIndexes(), pinyinMatcher.start(), pinyinMatcher.end()-1);
					entry.setFilterType(FilterEntry.MATCH_PINYIN);
					entry.setFilterValue(lastValue);
					filtered.add(entry);		
				}
				else if ( initialsMatcher.find() ) {
					String lastValue = sliceByIndices(entry.getName(),
							entry.getInitialIndexes(), initialsMatcher.start(), initialsMatcher.end()-1);
					entry.setFilterType(FilterEntry.MATCH_INITIALS);
					entry.setFilterValue(lastValue);					
					filtered.add(entry);		
				}
				
			}
		}
		else {
			filtered.clear();
			filtered.addAll(entries);
		}
		return this;
	}
	
	
	@Override
	public int getColumnIndex(String name) {
		// Virtual column names map to indexes just past the source's columns. With 5 source
		// columns, key is 5, PY is 6, filter type is 7 and filter value is 8, and getString
		// answers these from the entry at position.
		if ( name.equals("CURSORWRAPPER_KEY") )
			return cursor.getColumnCount()+0;
		if ( name.equals("CURSORWRAPPER_PY") )
			return cursor.getColumnCount()+1;
		if ( name.equals("CURSORWRAPPER_FILTETYPE") )
			return cursor.getColumnCount()+2;
		if ( name.equals("CURSORWRAPPER_FILTEVALUE") )
			return cursor.getColumnCount()+3;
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
			return filtered.get(position).getSectionKey();
		// The PY column returns the initials, not the pinyin.
		if ( columnIndex == cursor.getColumnCount()+1 )
			return filtered.get(position).getInitials();
		if ( columnIndex == cursor.getColumnCount()+2 )
			return filtered.get(position).getFilterType();
		if ( columnIndex == cursor.getColumnCount()+3 )
			return filtered.get(position).getFilterValue();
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
		// The position counts within filtered, and the source cursor moves to that entry's stored
		// row.
		if ( position >= 0 && position < filtered.size() ) {
			this.position = position;
			int base = filtered.get(position).index;
			return cursor.moveToPosition(base);
		}
		else {
			// An out-of-range position clamps this.position to -1 or filtered.size() and moves the
			// source cursor before its first row or past its last, so the call returns false.
			if ( position < 0 ) {
				this.position = -1;
			}
			if ( position >= filtered.size() ) {
				this.position = filtered.size();
			}
			return cursor.moveToPosition(position < 0 ? -1 : cursor.getCount());
		}
	}
	
	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position-1);
	}
}
