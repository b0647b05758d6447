/*
 * Shows one conversation's messages from SmsRecordProvider through a loader and sends new texts
 * through CallSmsSender from the number chosen by seqNo. The arguments give the other party's
 * number, an optional contact name and the starting seqNo. A list dialog with request 2500 can
 * change seqNo, and updateHeader keeps the subtitle in step. The loader runs under id 250 on the
 * activity's LoaderManager, so it belongs to the activity and is destroyed on back.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.SmsRecordProvider;

import app.ui2.MessageAdapter;
import app.util.AesCrypto;
import app.util.CallSmsSender;
import listener.ResultListener;

public class SmsChatFragment extends Fragment implements ResultListener {

    private static final String TAG = SmsChatFragment.class.getSimpleName();

    ImageView backButton;
    TextView titleView;
    ImageView switchNumberButton;
    TextView subtitleView;
    EditText inputEdit;
    ImageView sendButton;
    ListView messageList;
    MessageAdapter smsAdapter;
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    CursorLoader smsCursorLoader;
    /**
     * The other party's number from the arguments; the loader query is built from it once, when
     * the loader is created.
     */
    String phoneNo;
    String contactName;
    /**
     * Which number sends: "0" is the main number and other values name a sub number; updateHeader
     * and the send button call equals on it, so it must be non-null.
     */
    String seqNo;
    ListDialogFragment numberDialog;
    /**
     * Options last shown in the switch dialog, kept so the index returned in onActivityResult can
     * be mapped back to a sequence number.
     */
    private String[] numberList;
    WxhApplication application;

    public SmsChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Changes the status bar of the host activity's window, not only this fragment's area.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.download_blue));

        View root = inflater.inflate(R.layout.fragment_messages_chat, container, false);

        if (getArguments() != null) {
            phoneNo = getArguments().getString("phoneno");
            contactName = getArguments().getString("contactname");
            seqNo = getArguments().getString("seqno");
        }

        bindViews(root);
        setupContent();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // initLoader reuses an existing loader with the same id, so destroying it here keeps the
        // next chat screen from inheriting the query built for this number.
        getActivity().getSupportLoaderManager().destroyLoader(250);
        getFragmentManager().popBackStack();
    }

    private void setupContent() {
        application = (WxhApplication) getActivity().getApplication();

        // Shows the contact name when one was passed, otherwise the raw number.
        if (contactName == null)
            titleView.setText(phoneNo);
        else
            titleView.setText(contactName);

        updateHeader(seqNo);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switchNumberButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog is offered only when at least one sub account exists; otherwise a
                // toast says switching is unavailable.
                if (application.getSubAccounts().size() > 0) {
                    numberList = application.getAccountOptions();
                    numberDialog = ListDialogFragment.newInstance(numberList);
                    numberDialog.setTargetFragment(SmsChatFragment.this, 2500);
                    numberDialog.show(getFragmentManager(), null);
                } else {
                    Toast.makeText(getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only swaps the send icon between disabled and enabled; the click handler does
                // its own empty check.
                if (s.toString().isEmpty())
                    sendButton.setImageResource(R.drawable.send_disabled);
                else
                    sendButton.setImageResource(R.drawable.send_enabled);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputEdit.getText()))
                    return;

                // Without SEND_SMS permission only an explanation dialog appears and nothing is
                // sent; the permission is not requested here.
                int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS);

                boolean canBeSent = true;
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getContext()).setCancelable(false)
                            .setMessage("权限申请：\n由于缺少部分权限，无法正常使用发送短信功能。")
                            .setPositiveButton("退出",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .show();

                    canBeSent = false;
                } else {

                    // Sequence numbers 1 to 4 are checked against the application's current sub
                    // numbers, so a sub number that no longer exists blocks sending with a toast;
                    // "0" and any other value skip this check.
                    if (seqNo.equals("1") || seqNo.equals("2") || seqNo.equals("3") || seqNo.equals("4")) {
                        if (application.getNumberBySubId(seqNo) == null) {
                            Toast.makeText(getContext(), "小号" + seqNo + "已经不存在，请选择要用于发送短信的小号",
                                    Toast.LENGTH_SHORT).show();
                            canBeSent = false;
                        }
                    }

                    if (canBeSent) {
                        CallSmsSender.sendSms(getActivity(), seqNo, phoneNo, inputEdit.getText().toString());

                        // Clearing the field also fires onTextChanged, which turns the send icon
                        // back to disabled.
                        inputEdit.setText("");
                    }
                }
            }
        });

        // Starts with no cursor; the loader supplies one in onLoadFinished, and the observer flag
        // lets the adapter react to changes in the cursor it holds.
        smsAdapter = new MessageAdapter(getContext(), R.layout.smschat_leftbubble, null,
                new String[]{}, new int[]{}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The same normalized number is used plainly and, encrypted with the account id,
                // as the second argument, so rows stored under either form match.
                String normalizedRightNumber = CallSmsSender.normalizeNumber(phoneNo);
                String otherPart = AesCrypto.encrypt(normalizedRightNumber,
                        application.getAccountId());

                // Both the plain and the encrypted number are matched, and results are ordered
                // by callTime.
                smsCursorLoader = new CursorLoader(getContext(), SmsRecordProvider.CONTENT_URI,
                        null, "otherPart = ? or otherPart = ?", new String[]{normalizedRightNumber, otherPart},
                        "callTime");

                return smsCursorLoader;
            }

            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                smsAdapter.swapCursor(data);
            }

            public void onLoaderReset(Loader<Cursor> loader) {
                // Dropping the cursor on reset keeps the adapter from reading a cursor the loader
                // is about to close.
                smsAdapter.swapCursor(null);
            }
        };

        getActivity().getSupportLoaderManager().initLoader(250, null, loaderCallbacks);

        messageList.setDivider(null);
        messageList.setSelected(true);
        messageList.setSelection(messageList.getCount());
        // Always-scroll transcript mode jumps to the bottom whenever the data changes, so with
        // rows ascending by callTime the newest message stays in view.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messageList.setAdapter(smsAdapter);
    }

    /**
     * Stores the sequence number, then shows the main-number label for "0" and the sub-number
     * label followed by the value for anything else.
     */
    private void updateHeader(String seqNo) {
        this.seqNo = seqNo;

        if (seqNo.equals("0"))
            subtitleView.setText("主号");
        else
            subtitleView.setText("小号" + this.seqNo);
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.title);
        messageList = root.findViewById(R.id.messageList);
        switchNumberButton = root.findViewById(R.id.switchNumberButton);
        subtitleView = root.findViewById(R.id.subtitle);
        inputEdit = root.findViewById(R.id.editText);
        sendButton = root.findViewById(R.id.sendButton);
        backButton = root.findViewById(R.id.back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2500:
                // A cancelled dialog leaves seqNo and the dialog unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    numberDialog.dismiss();

                    // Index 0 is the main number; for any other row the sequence number is the
                    // single character at index 2 of the option text, so those options must be at
                    // least three characters long.
                    int idx = data.getIntExtra("selectItem", -1);
                    if (idx == 0) {
                        seqNo = "0";
                    } else {
                        seqNo = numberList[idx].substring(2, 3);
                    }

                    // The loader is not restarted, since its query depends only on phoneNo;
                    // switching changes only the header and the sending number.
                    updateHeader(seqNo);
                }

                break;
        }
    }
}
