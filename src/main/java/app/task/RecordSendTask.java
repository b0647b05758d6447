/*
 * Writes one call or SMS record on a background thread; the constructor chosen decides which.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.model.AddressInfo;
import app.model.ContentInfo;
import calllog.CallLogSaver;

/**
 * Saves one outgoing call (ContentInfo) or sent SMS (AddressInfo) into the app's own records in
 * the background.
 */
public class RecordSendTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ContentInfo call;
    private AddressInfo sms;

    public RecordSendTask(Context context, ContentInfo call) {
        // The application context is kept, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.call = call;
    }

    public RecordSendTask(Context context, AddressInfo sms) {
        this.context = context.getApplicationContext();
        this.sms = sms;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CallLogSaver saver = new CallLogSaver();
        // Each constructor sets only one of call and sms, so a null call means the SMS constructor
        // was used.
        if (call != null) {
            saver.saveCallEntry(context, call);
        } else {
            saver.saveSmsEntry(context, sms);
        }
        return null;
    }
}
