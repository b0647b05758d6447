package columns;

/**
 * Columns of the smsrecord table (CallLogDbHelper), in schema order. _id comes first, since
 * CallLogSaver reads column 0 as the row id.
 */
public class SmsRecordColumns
{
	
	public static final String[] PROJECTION = {"_id", "callRecordId", "minorNumber", "otherPart", "callType", "callTime", "msg"};
	
}
