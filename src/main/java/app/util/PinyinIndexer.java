/*
 * Builds search and sort keys for a name. firstLetter reduces a string to its upper-cased first
 * letter, or "#" when that is not A to Z. buildSortIndex passes each character through
 * ContactFragment's tokens to build a full spelling, an initials string and maps from both back to
 * the source positions.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class PinyinIndexer {

	public static String firstLetter(String text)
	{
		if(text.length() == 0)
		{
			return "#";
		}
		char rtn = text.toUpperCase().charAt(0);
		if(rtn < 'A' || rtn > 'Z')
		{
			return "#";
		}
			
		return Character.toString(rtn);
		
	}
	
	public static Object[] buildSortIndex(String source)
	{
		StringBuilder strb = new StringBuilder();
		StringBuilder strbIdx = new StringBuilder();
		
		String strIdx = null;
		List<Integer> listIdx =  new ArrayList<Integer>();
		List<Integer> listIdx2 =  new ArrayList<Integer>();
		int current = 0;
		// current always equals i. A character with no tokens adds nothing but still advances it.
		for(int i=0;i<source.length();++i)
		{
			String item = source.substring(i, i+1);
			
			ArrayList<ContactFragment.Token> 
			pinyins = ContactFragment.getInstance().getTokens(item);
			
			if(pinyins!=null && pinyins.size()>0)
			{
				for(ContactFragment.Token pinyin: pinyins)
				{
					// A PINYIN token adds its whole target to the full string but only its first
					// letter to the initials. Every other token adds its source to both.
					if(ContactFragment.Token.PINYIN == pinyin.type)
					{
						strb.append(pinyin.target);
						strbIdx.append(firstLetter(pinyin.target));
						if(strIdx== null) strIdx = firstLetter(pinyin.target);
						
						listIdx2.add(current);
						for(int z=0;z<pinyin.target.length();++z)
						{
							listIdx.add(current);
						}
					}
					else
					{
						strb.append(pinyin.source);
						strbIdx.append(pinyin.source);
						if(strIdx == null) strIdx = "#";
						
						listIdx2.add(current);
						listIdx.add(current);
					}
				}
			}
			
			++current;
			
		}
		
		// Returns the full string, the initials, the first initial or "#", then for each character
		// of the full string and of the initials the source index it came from. For example, one
		// PINYIN token "li" at index 0 gives "LI", "L", "L", [0,0] and [0].
		return new Object[]{strb.toString().toUpperCase(), strbIdx.toString().toUpperCase(), strIdx == null ? "#" : strIdx, listIdx, listIdx2};
	}
}
