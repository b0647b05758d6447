package columns;

/**
 * Columns of the lastcall table (CallLogDbHelper), in schema order. _id comes first, since
 * CallLogSaver reads column 0 as the row id.
 */
public class LastCallColumns
{
	
	public static final String[] PROJECTION = {"_id", "minorNumber", "otherPart", "callType", "callTime", "callDuration"};
	
}
