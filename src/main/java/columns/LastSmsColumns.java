package columns;

/**
 * Columns of the lastsms table (CallLogDbHelper), in schema order. _id comes first, since
 * CallLogSaver reads column 0 as the row id.
 */
public class LastSmsColumns
{
	
	public static final String[] PROJECTION = {"_id", "minorNumber", "otherPart", "callType", "callTime", "msg"};
	
}
