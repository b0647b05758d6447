package app.task;

import android.content.Context;
import android.os.AsyncTask;

import calllog.CallLogDeleter;

/**
 * Deletes the app's own call records ("call") or SMS records ("sms") of one number in the
 * background.
 */
public class CallOrSmsTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String number;
    private String type;

    public CallOrSmsTask(Context context, String number, String type) {
        this.context = context.getApplicationContext();
        this.number = number;
        this.type = type;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CallLogDeleter deleter = new CallLogDeleter();
        if ("call".equals(type)) {
            deleter.deleteCallRecords(context, number);
        } else {
            deleter.deleteSmsRecords(context, number);
        }
        return null;
    }
}
