/*
 * Lists entries from LastSmsProvider, newest callTime first, and fills it from the device SMS
 * inbox. On view creation it asks for the contacts permission, then READ_SMS, and starts loader
 * 200 over the provider. Once READ_SMS is granted, loader 9999 reads inbox messages since a stored
 * time whose body carries one of the application's sub account names, parses each and saves it
 * through CallLogSaver. Item taps open a chat screen, deletes start a CallOrSmsTask and the add
 * button opens a compose screen. Each new screen is stacked over the current one in the activity's
 * fragment container.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;

import app.ui2.CallLogAdapter3;
import app.dialog.MessageDialog;
import app.model.AddressInfo;
import app.task.CallOrSmsTask;
import app.util.CallSmsSender;
import app.util.DateUtils;
import app.util.PrefsUtils;

import calllog.CallLogSaver;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.LastSmsProvider;
import com.zennelia.chinaunicom.wxh.android.view.ItemFlingListView;

import compat.database.PermissionChecker;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsListFragment extends BaseFragment implements CallLogAdapter3.CallLogItemListener  {

    private static final String TAG = SmsListFragment.class.getSimpleName();

    /**
     * The system inbox URI, queried by loader 9999 with a date filter and body patterns.
     */
    public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    CallLogAdapter3 smsAdapter;

    RelativeLayout emptyView;

    ImageView addButton;

    ItemFlingListView smsListView;

    private SendSmsFragment editFragment;

    private SmsChatFragment detailFragment;

    WxhApplication app;

    /**
     * smsCursorLoader serves loader 200 and inboxCursorLoader serves loader 9999; each is replaced
     * whenever its onCreateLoader runs.
     */
    CursorLoader smsCursorLoader, inboxCursorLoader;

    /**
     * Kept in a field so onLoadFinished can restart loader 9999 with the same callbacks.
     */
    LoaderManager.LoaderCallbacks<Cursor> inboxLoaderCallbacks;

    /**
     * The dialog for the pending request; each request call replaces it, and
     * onRequestPermissionsResult dismisses it.
     */
    MessageDialog permissionRequest;

    /**
     * Request code 100 is handled in onRequestPermissionsResult, which then asks for READ_SMS
     * whether contacts were granted or not. When contacts are not asked for, READ_SMS is asked for
     * at once.
     */
    private void requestContactsPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        addIfNotGranted(permissions, Manifest.permission.READ_CONTACTS);
        if (permissions.size() > 0) {
            this.requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
            permissionRequest = new MessageDialog(activity, permissions);
            permissionRequest.show();
        } else {
            requestReadSmsPermission();
        }
    }

    private void requestReadSmsPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        addIfNotGranted(permissions, Manifest.permission.READ_SMS);
        // If READ_SMS is already granted, or a denial was recorded for it, nothing is requested
        // and no dialog is shown.
        if (permissions.size() > 0) {
            this.requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
            permissionRequest = new MessageDialog(activity, permissions);
            permissionRequest.show();
        }
    }

    private void requestSendSmsPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        addIfNotGranted(permissions, Manifest.permission.SEND_SMS);
        if (permissions.size() > 0) {
            this.requestPermissions(permissions.toArray(new String[permissions.size()]), 102);
            permissionRequest = new MessageDialog(activity, permissions);
            permissionRequest.show();
        }
    }

    /**
     * A permission is added only if it is not granted and no flag is stored for it;
     * onRequestPermissionsResult sets that flag on denial, so a denied permission is not requested
     * again from here.
     */
    private void addIfNotGranted(ArrayList<String> permissions, String permission) {
        if (PermissionChecker.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED && ! PrefsUtils.getFlag(getContext(), permission))
            permissions.add(permission);
    }

    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsListFragment.this.showEditFragment(v);
            }
        });
    }

    private void initSmsLoader() {

        // The adapter starts with a null cursor, and loader 200 supplies the cursor in
        // onLoadFinished.
        smsAdapter = new CallLogAdapter3(getActivity(), R.layout.item_log_swiped, null, new String[] {}, new int[] {}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                smsCursorLoader = new CursorLoader(SmsListFragment.this.getContext(), LastSmsProvider.CONTENT_URI,
                        null, null, null, "callTime desc");
                return smsCursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Each load result decides what is shown: zero rows hide the list and show the
                // empty frame, and any other count does the reverse.
                if (data.getCount() == 0) {
                    smsListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    smsListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                smsAdapter.swapCursor(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Dropping the cursor on reset stops the adapter from holding one the loader is
                // releasing.
                smsAdapter.swapCursor(null);
            }
        };
        // Uses the activity's loader manager, so id 200 is scoped to the activity, and initLoader
        // reuses an existing loader with that id.
        getActivity().getSupportLoaderManager().initLoader(200, null, loaderCallbacks);
        smsAdapter.setListener(this);
        smsListView.setAdapter(smsAdapter);

    }

    private void loadInboxSms() {
        // Without READ_SMS nothing is set up; the 101 result handler calls this again once
        // READ_SMS is granted.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        app = (WxhApplication) getActivity().getApplication();
        inboxLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                Date nowDate = new Date();
                SharedPreferences sharedPreferences = SmsListFragment.this.getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                // Defaults to now when no time is stored, so a first scan matches only messages
                // from this moment on.
                long smsLastUpdateTime = sharedPreferences.getLong("smslastupdatetime", nowDate.getTime());
                // inbox messages since the last update whose body carries one of the sub account numbers
                String whereClause = "";
                // Slot 0 holds the date, and slots 1 to n hold one LIKE pattern per sub account,
                // in list order.
                String[] whereArgs = new String[app.getSubAccounts().size() + 1];
                for(int i = 1; i <= app.getSubAccounts().size(); i++) {
                    whereClause += " or body like ?";
                    whereArgs[i] = "%\u3010\u8054\u901a\u5c0f\u53f7\uff1a" + app.getSubAccounts().get(i - 1).getName() + "\u63a5\u6536\u5230\u3011%";
                }
                // With two sub accounts the loop builds " or body like ? or body like ?". Dropping
                // the first four characters gives "date >= ? and (body like ? or body like ?)",
                // with three arguments.
                if (whereClause.length() > 0) {
                    whereClause = "date >= ? and (" + whereClause.substring(4) + ")";
                } else {
                    // With no sub accounts, 1>2 matches no rows and the argument array holds only
                    // the date.
                    whereClause = "date >= ? and 1>2";
                }
                whereArgs[0] = String.valueOf(smsLastUpdateTime);
                inboxCursorLoader = new CursorLoader(SmsListFragment.this.getContext(), INBOX_URI,
                        null, whereClause, whereArgs, null);
                // The stored time moves to now as soon as the query is built, before any row is
                // read, so the next query starts where this one began.
                sharedPreferences.edit().putLong("smslastupdatetime", nowDate.getTime()).commit();
                return inboxCursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Rows are saved only when the query returned some; an empty result neither saves
                // anything nor restarts the loader.
                if (cursor.getCount() > 0) {

                    CallLogSaver callLogSaver = new CallLogSaver();

                    SharedPreferences sharedPreferences = SmsListFragment.this.getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);
                    while (cursor.moveToNext()) {
                        AddressInfo theCallLog = new AddressInfo();
                        theCallLog.setName(cursor.getString(cursor.getColumnIndex("_id")));
                        String sms_body = cursor.getString(cursor.getColumnIndex("body"));

                        // The pattern is anchored at the start of the body and its group is
                        // non-greedy. Group 1 is therefore the text before the first occurrence of
                        // the fixed closing characters, and matcher.end() is where the message
                        // text begins.
                        Pattern pattern = Pattern.compile("^\u3010\u8054\u901a\u5c0f\u53f7\uff1a(.*?)\u63a5\u6536\u5230\u3011");
                        Matcher matcher = pattern.matcher(sms_body);

                        // The LIKE filter matches the marker anywhere in the body, but only bodies
                        // that start with it are saved here.
                        if (matcher.find()) {
                            theCallLog.setPhone(matcher.group(1));
                            String mobile = CallSmsSender.normalizeNumber(cursor.getString(cursor.getColumnIndex("address")));
                            String messageBody = sms_body.substring(matcher.end());
                            // For a sender number starting with "11645", the first six characters
                            // are dropped and the last nine characters of the message text are
                            // cut. For example, a twelve-character number keeps only its last six
                            // characters.
                            if (mobile.startsWith("11645")) {
                                mobile = mobile.substring(6);
                                messageBody = messageBody.substring(0, messageBody.length() - 9);
                            }
                            // AddressInfo fields carry SMS data here: name holds the inbox _id,
                            // phone the captured sub account name, zip the sender, street the
                            // formatted date, province the message text, and city the fixed value
                            // "1".
                            theCallLog.setZip(mobile);
                            theCallLog.setCity("1");
                            Long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                            theCallLog.setStreet(DateUtils.format2(new Date(smsDate), "yyyy-MM-dd HH:mm:ss"));
                            theCallLog.setProvince(messageBody);
                            callLogSaver.saveSmsEntry(getContext(), theCallLog);
                        }

                    }
                    // Restarting runs onCreateLoader again, which queries from the time stored at
                    // the previous start and moves that time forward. Messages that arrived
                    // meanwhile are picked up, and the cycle stops once a query returns no rows.
                    getActivity().getSupportLoaderManager().restartLoader(9999, null, inboxLoaderCallbacks);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {}
        };
        // initLoader reuses an existing loader with id 9999 rather than building a new query.
        getActivity().getSupportLoaderManager().initLoader(9999, null, inboxLoaderCallbacks);
    }

    private void initViews (View view) {
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyCallLogFrame);
        smsListView = (ItemFlingListView) view.findViewById(R.id.callLogsView);
        // initSmsLoader reads smsListView and emptyView, so both must be assigned first; addButton
        // must be found before bindListeners.
        initSmsLoader();
        addButton = (ImageView) view.findViewById(R.id.addCallLog);
        bindListeners();
    }

    private void showEditFragment(View view) {

        // The compose screen opens whether or not the request is granted; the 102 result only
        // dismisses the dialog or records a denial.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED) {
            requestSendSmsPermission();
        }

        // A fresh compose screen each time: the last message's recipients must not carry over.
        editFragment = new SendSmsFragment();
        if (!editFragment.isAdded()) {
            // Hides whatever fragment currently fills the container and stacks the compose screen
            // with a back stack entry, so back returns to the hidden screen.
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, editFragment, "smsEditFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(editFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onItemTap(String contactNo, String contactName, String seqNo) {
        // One chat fragment is reused, and its arguments are replaced on every tap.
        if (detailFragment == null)
            detailFragment = new SmsChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneno", contactNo);
        bundle.putString("contactname", contactName);
        bundle.putString("seqno", seqNo);
        detailFragment.setArguments(bundle);

        // The first tap adds the chat screen; later taps only show it again over the current
        // screen.
        if (!detailFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, detailFragment, "smsDetailFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(detailFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onItemDelete(String contactNo) {
        CallOrSmsTask task = new CallOrSmsTask(this.getContext(), contactNo, "sms");
        task.execute();
        smsAdapter.unmark(contactNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sms, container, false);
        // Contacts are asked for first, and the READ_SMS request then follows from the 100 result
        // handler, or at once if contacts are not asked. If READ_CONTACTS is not denied, READ_SMS
        // is asked for directly.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            requestContactsPermission();
        }
        else
            requestReadSmsPermission();
        // The request calls above return before the user answers. On a first start this check
        // therefore fails, and loading waits for the 101 result.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            loadInboxSms();
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Redraws the rows when the list becomes visible again after a screen stacked over it
            // is popped.
            smsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 100:
                // Every result, granted or not, leads on to the READ_SMS request; a denial also
                // stores a flag so contacts are not asked for again.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionRequest.dismiss();
                        requestReadSmsPermission();
                    } else {
                        permissionRequest.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                        requestReadSmsPermission();
                    }
                }
                break;
            case 101:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Only a granted READ_SMS starts the inbox loader; any denial is recorded
                        // so it is not asked for again.
                        if (permissions[i].equals(Manifest.permission.READ_SMS))
                            loadInboxSms();
                        permissionRequest.dismiss();
                    } else {
                        permissionRequest.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                    }
                }
                break;
            case 102:
                // A SEND_SMS result does not reopen or change the compose screen; it only
                // dismisses the dialog and records a denial.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionRequest.dismiss();
                    } else {
                        permissionRequest.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                    }
                }
                break;
        }
    }
}
