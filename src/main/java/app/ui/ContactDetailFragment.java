/*
 * Shows one contact's name or avatar, their phone numbers and the call records exchanged with
 * those numbers, and lets the user call or text any listed number. onCreateView starts at most one
 * runtime permission prompt, reads the arguments, binds the views and runs loadContactDetail. That
 * method fills the number list and builds the SQL selection that the call record loader queries
 * with. Tapping a number places a call, and the adapter's SMS callback opens SmsChatFragment. When
 * sub accounts exist, both first show a ListDialogFragment whose choice returns through
 * onActivityResult under request 2000 or 2050. selectedNumber and simSlots carry the number and
 * options from the tap to that result.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.dialog.MessageDialog;
import listener.ResultListener;
import app.ui2.CallLogAdapter;
import app.ui2.PhoneListAdapter;
import app.util.AesCrypto;
import app.util.BitmapUtil;
import app.util.CallSmsSender;
import app.util.PrefsUtils;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.content.ContextCompat;

public class ContactDetailFragment extends BaseFragment implements ResultListener, PhoneListAdapter.OnPhoneClickListener {
    private static final String TAG = ContactDetailFragment.class.getSimpleName();
    WxhApplication app;
    int contactId;
    String contactName;
    TextView nameView;
    TextView initialView;
    ImageView avatarView;
    ListView phoneList;
    ListView callList;
    PhoneListAdapter phoneAdapter;
    /**
     * Each map holds one key, "phoneno". List positions match the rows of phoneList, so the item
     * click handler indexes this list by position.
     */
    ArrayList<HashMap<String, String>> phoneNumbers;
    CallLogAdapter callRecordAdapter;
    private CursorLoader callRecordLoader;
    /**
     * SQL WHERE clause over the otherPart column of the call record provider. It is rebuilt by
     * every loadContactDetail run and read again when the loader is created.
     */
    String callRecordSelection;
    ImageView backButton;
    SmsChatFragment smsFragment;
    /**
     * Set on a tap or SMS request and read later in onActivityResult, after the SIM choice dialog
     * returns.
     */
    private String selectedNumber;
    /**
     * Options shown in the SIM dialog. The dialog's selectItem result indexes this array.
     */
    String[] simSlots;
    ListDialogFragment simDialog;
    /**
     * Dialog shown beside the system permission prompt. onRequestPermissionsResult dismisses it
     * once per returned permission.
     */
    MessageDialog permissionRequester;

    private void requestCallPermission() {
        ArrayList<String> needPermission = new ArrayList<>();
        addIfPermissionMissing(needPermission, Manifest.permission.CALL_PHONE);

        if (needPermission.size() > 0) {
            String[] permissions = needPermission.toArray(new String[needPermission.size()]);
            // Request code 101 is handled in onRequestPermissionsResult, which only dismisses the
            // dialog and records denials; no further prompt follows.
            requestPermissions(permissions, 101);
            permissionRequester = new MessageDialog(activity, needPermission);
            permissionRequester.show();
        }
    }

    /**
     * Request code 100 is handled in onRequestPermissionsResult, which then calls
     * requestCallPermission, as this does when SMS is not asked for. So a call prompt always
     * follows if one is still needed.
     */
    private void requestSmsPermission() {
        ArrayList<String> needPermission = new ArrayList<>();

        addIfPermissionMissing(needPermission, Manifest.permission.SEND_SMS);

        if (needPermission.size() > 0) {
            String[] permissions = needPermission.toArray(new String[needPermission.size()]);
            requestPermissions(permissions, 100);
            permissionRequester = new MessageDialog(activity, needPermission);
            permissionRequester.show();
        } else {
            requestCallPermission();
        }
    }

    // Adds the permission unless it is granted or the user chose not to be asked again
    private void addIfPermissionMissing(ArrayList<String> needPermission, String permission) {
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult sets this flag when a permission is denied. Since this
            // method is the only gate before requestPermissions, a denied permission is not asked
            // for again from this screen.
            boolean neverShow = PrefsUtils.getFlag(getContext(), permission);
            if (!neverShow) {
                needPermission.add(permission);
            }
        }
    }

    private void bindViews(View rootView) {
        app = (WxhApplication) getActivity().getApplication();
        nameView = rootView.findViewById(R.id.tvContactName);
        initialView = rootView.findViewById(R.id.tvContactInitial);
        avatarView = rootView.findViewById(R.id.ivAvatar);
        phoneList = rootView.findViewById(R.id.lvContactDetail);
        callList = rootView.findViewById(R.id.lvCallRecord);
        backButton = rootView.findViewById(R.id.iv_back);
    }

    // Quotes a value for use inside the call record selection
    private static String quoteSql(String value) {
        // String.valueOf turns a null into the text "null" before escaping, so the selection gets
        // 'null' instead of throwing. Quotes are doubled, for example O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void loadContactDetail() {
        phoneNumbers = new ArrayList<HashMap<String, String>>();
        callRecordSelection = "";

        nameView.setText(contactName);
        // The initial is the last character of the name, so "Ann Lee" shows "e". The name must be
        // non-empty or substring throws.
        initialView.setText(contactName.substring(contactName.length() - 1));

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            // Without READ_CONTACTS the contact rows can't be read, so the screen falls back to
            // treating the name as the number.
            contactId = -1;
        }
        if (contactId == -1) {
            // Without a contact the name holds the phone number itself
            HashMap<String, String> numberMap = new HashMap<String, String>();
            numberMap.put("phoneno", contactName);
            // Stored records may hold the number either in plain form or encrypted with the
            // account id as key, so the selection matches both forms. In this branch the raw name
            // is used without normalizing.
            String encrypted = AesCrypto.encrypt(contactName, app.getAccountId());
            callRecordSelection = "otherPart=" + quoteSql(contactName) + " or otherPart=" + quoteSql(encrypted);
            phoneNumbers.add(numberMap);
        } else {
            Bitmap contactPhoto = null;
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The stream is closed only when one was returned. A close failure is ignored because
            // the bitmap has already been decoded.
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), contactUri);
            contactPhoto = BitmapFactory.decodeStream(photoDataStream);
            if (photoDataStream != null) {
                try {
                    photoDataStream.close();
                } catch (IOException e) {
                }
            }
            if (contactPhoto != null) {
                // The photo is shaped by the avatar drawable before display. The initial is hidden
                // only when a photo exists, so exactly one of the two views is shown.
                Bitmap photoBitmap = BitmapUtil.applyMask(contactPhoto, BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.ic_contact_avatar));
                avatarView.setImageBitmap(photoBitmap);
                avatarView.setVisibility(View.VISIBLE);
                initialView.setVisibility(View.INVISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
                initialView.setVisibility(View.VISIBLE);
            }

            ContentResolver cr = getActivity().getContentResolver();
            // Reads every phone row of this contact. Each row adds one list entry and two
            // alternatives to the selection.
            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            while (phoneCursor.moveToNext()) {
                String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                HashMap<String, String> numberMap = new HashMap<String, String>();
                numberMap.put("phoneno", phoneNo);
                phoneNumbers.add(numberMap);

                // The displayed number keeps its original formatting. Only the selection uses the
                // form stripped by PhoneNumberUtils and then by CallSmsSender, which must match
                // how records store otherPart.
                String number = PhoneNumberUtils.normalizeNumber(phoneNo);
                number = CallSmsSender.normalizeNumber(number);
                String encrypted = AesCrypto.encrypt(number, app.getAccountId());

                // After two numbers A and B, the string reads " or otherPart='A' or
                // otherPart='encA' or otherPart='B' or otherPart='encB'".
                callRecordSelection += " or otherPart=" + quoteSql(number) + " or otherPart=" + quoteSql(encrypted);
            }
            phoneCursor.close();

            // Drop the leading " or", or match nothing when no number was found
            if (callRecordSelection.length() == 0) {
                callRecordSelection = "0=1";
            } else {
                // Removing three characters drops the leading " or". " or otherPart='A' or …"
                // becomes " otherPart='A' or …", and the leading space is harmless in SQL.
                callRecordSelection = callRecordSelection.substring(3);
            }
        }

        // Binds the "phoneno" key of each map to the tvPhoneNo view of the row layout.
        phoneAdapter = new PhoneListAdapter(getActivity(), phoneNumbers,
                R.layout.item_contact_detail, new String[]{"phoneno"}, new int[]{R.id.tvPhoneNo});
        phoneAdapter.setOnPhoneClickListener(this);
        phoneList.setAdapter(phoneAdapter);
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                HashMap<String, String> map = phoneNumbers.get(position);
                // Normalizing strips formatting characters. A number left empty by this step
                // places no call.
                selectedNumber = PhoneNumberUtils.normalizeNumber(map.get("phoneno"));
                if (TextUtils.isEmpty(selectedNumber)) {
                    return;
                }
                // With sub accounts the call waits for the SIM choice under request 2000.
                // Otherwise it goes out at once on slot "0".
                if (app.getSubAccounts().size() > 0) {
                    simSlots = app.getAccountOptions();
                    simDialog = ListDialogFragment.newInstance(simSlots);
                    simDialog.setTargetFragment(ContactDetailFragment.this, 2000);
                    simDialog.show(getParentFragmentManager(), null);
                } else {
                    CallSmsSender.call(getActivity(), "0", selectedNumber);
                }
            }
        });

        int[] viewIds = new int[]{R.id.tvCallTime};
        // The adapter starts without a cursor; onLoadFinished supplies one. It also receives the
        // selection string.
        callRecordAdapter = new CallLogAdapter(getActivity(), R.layout.layout_call_recored_item, null,
                new String[]{"callTime"}, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, callRecordSelection);
        LoaderManager.LoaderCallbacks<Cursor> callLogLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                callRecordAdapter.swapCursor(null);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The selection is read from the field when the loader is created, so it must be
                // built before initLoader runs.
                callRecordLoader = new CursorLoader(getContext(), CallRecordProvider.CONTENT_URI, null,
                        callRecordSelection, null, "callTime DESC");
                return callRecordLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                callRecordAdapter.swapCursor(data);
            }
        };
        // The id 600 is the same one passed to destroyLoader in onBackPressed.
        getActivity().getSupportLoaderManager().initLoader(600, null, callLogLoader);
        callList.setAdapter(callRecordAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPhoneSelected(String phoneNo) {
        selectedNumber = phoneNo;
        if (app.getSubAccounts().size() > 0) {
            simSlots = app.getAccountOptions();
            simDialog = ListDialogFragment.newInstance(simSlots);
            // Request 2050 marks the SIM choice as belonging to an SMS, unlike 2000 for calls.
            simDialog.setTargetFragment(ContactDetailFragment.this, 2050);
            simDialog.show(getParentFragmentManager(), null);
        } else {
            if (smsFragment == null) {
                smsFragment = new SmsChatFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("phoneno", selectedNumber);
            bundle.putString("contactname", contactName);
            // "0" is the same slot value used for calls when there are no sub accounts.
            bundle.putString("seqno", "0");
            smsFragment.setArguments(bundle);
            if (!smsFragment.isAdded()) {
                // Hides whatever fragment fills the container and adds the chat on top, with a
                // back stack entry so back returns here. A chat already added is only shown again
                // with its new arguments.
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, smsFragment, "smsDetailFragment").addToBackStack(null).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(smsFragment).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        // At most one prompt is started here, with SMS taking priority. The call prompt follows
        // from the result of request 100, or at once when SMS is not asked for.
        int smsPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS);
        int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        // Only a DENIED result triggers a prompt. Because SMS is checked first, a missing call
        // permission is asked for after the SMS result arrives.
        if (smsPermission == PackageManager.PERMISSION_DENIED) {
            requestSmsPermission();
        } else if (callPermission == PackageManager.PERMISSION_DENIED) {
            requestCallPermission();
        }
        View contentView = inflater.inflate(R.layout.fragment_contact_detail, container, false);

        // Without arguments, contactId keeps its default of 0 and contactName stays null.
        // loadContactDetail needs a name.
        if (getArguments() != null) {
            contactId = getArguments().getInt("contactId");
            contactName = getArguments().getString("contactName");
        }
        bindViews(contentView);
        loadContactDetail();
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Uses the same activity loader manager and id 600 as initLoader, so the call record query
        // does not carry over to the next contact.
        getActivity().getSupportLoaderManager().destroyLoader(600);
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Call path: the dialog result gives the index of the chosen option, and the slot is taken
        // from it.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                simDialog.dismiss();
                int selectItem = resultIntent.getIntExtra("selectItem", -1);
                String usim = "0";
                // The slot number is the third character of the chosen option
                if (selectItem != 0) {
                    // Index 0 keeps slot "0". For any other index, the character at position 2
                    // becomes the slot, so an option "ab2x" gives "2".
                    usim = simSlots[selectItem].substring(2, 3);
                }

                // CALL_PHONE may have been denied or flagged earlier. In that case an alert with a
                // single dismiss button is shown instead of calling.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage(
                            "权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。").setPositiveButton(
                            "退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    dlg.dismiss();
                                }
                            }
                    ).show();
                    return;
                }
                CallSmsSender.call(getActivity(), usim, selectedNumber);
            }
        } else if (requestCode == 2050) {
            if (resultCode == Activity.RESULT_OK) {
                // SMS path: the slot is derived the same way as for calls, then passed to the chat
                // as "seqno".
                simDialog.dismiss();
                int selectItem = resultIntent.getIntExtra("selectItem", -1);
                String usim = "0";
                if (selectItem != 0) {
                    usim = simSlots[selectItem].substring(2, 3);
                }
                if (smsFragment == null) {
                    smsFragment = new SmsChatFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("phoneno", selectedNumber);
                bundle.putString("contactname", contactName);
                bundle.putString("seqno", usim);
                smsFragment.setArguments(bundle);
                if (!smsFragment.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, smsFragment, "smsDetailFragment").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(smsFragment).addToBackStack(null).commit();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                for (int i = 0; i < permissions.length; i++) {
                    // Request 100 is the SMS prompt. Whether it was granted or not, the call
                    // prompt is chained next; a denial is also recorded so it is not asked for
                    // again.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionRequester.dismiss();
                        requestCallPermission();
                    } else {
                        permissionRequester.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                        requestCallPermission();
                    }
                }
                break;
            case 101:
                for (int i = 0; i < permissions.length; i++) {
                    // Request 101 is the call prompt. A denial is recorded, and nothing further is
                    // chained.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionRequester.dismiss();
                    } else {
                        permissionRequester.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                    }
                }
                break;
            default:
                break;
        }
    }
}
