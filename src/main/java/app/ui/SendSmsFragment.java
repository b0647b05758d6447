/*
 * Lets the user compose an SMS, collect recipients as removable tags from typed numbers and from
 * the contact picker, choose which number sends it, and hand everything to
 * CallSmsSender.sendSmsToPersons. selectedPersons backs the tag layout and is the send list.
 * selectedNumbers holds each entry's normalized number for duplicate checks. pickedPersons keeps
 * the contacts last returned by ContactSelectFragment and is passed back to it as the
 * preselection. Results from the contact picker and from the two sender-choice dialogs arrive in
 * onActivityResult under request codes 1100, 1200 and 1300, and each send clears the text and pops
 * this fragment.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.bo.Person;
import com.zennelia.flowlayot.view.flowlayout.FlowLayout;
import com.zennelia.flowlayot.view.flowlayout.TagAdapter;
import com.zennelia.flowlayot.view.flowlayout.TagFlowLayout;

import listener.ResultListener;
import app.util.CallSmsSender;

import java.util.ArrayList;

public class SendSmsFragment extends Fragment implements ResultListener {
    private static final String TAG = SendSmsFragment.class.getSimpleName();

    EditText contentInput;
    EditText phoneInput;
    ImageView addButton;
    ImageView contactsButton;
    ImageView sendButton;
    TextView simLabel;
    /**
     * Sender for the next send: "-1" means not yet chosen, "0" means the main number, and any
     * other value is a sub account id. Set in initViews and by the 1200 dialog result.
     */
    String selectedSimId;
    WxhApplication app;
    private TagAdapter<Person> tagAdapter;
    private TagFlowLayout tagLayout;
    /**
     * Entries typed by hand carry id -1, and entries with any other id came from the contact
     * picker result. Each add or removal here is paired with the same change to selectedNumbers.
     */
    private ArrayList<Person> selectedPersons = new ArrayList<>();
    private ArrayList<Person> pickedPersons = new ArrayList<>();
    private ArrayList<String> selectedNumbers = new ArrayList<>();
    ContactSelectFragment contactFragment;
    ListDialogFragment simDialog;
    private String[] simNames;

    /**
     * Compares through formatCnNumber, so the same number entered with or without a +86 prefix
     * counts as a duplicate.
     */
    private boolean containsNumber(String phoneNumber){
        String key = formatCnNumber(phoneNumber);
        return selectedNumbers.contains(key);
    }

    /**
     * PhoneNumberUtils.formatNumber returns null when it cannot format the input, and then the raw
     * text is the key. A leading "+86" is cut and the rest trimmed, dropping the country code and
     * any whitespace after it.
     */
    private String formatCnNumber(String phoneNumber){
        String number = PhoneNumberUtils.formatNumber(phoneNumber,"CN");
        if(number==null){
            return phoneNumber;
        }
        if(number.startsWith("+86")){
            return number.substring(3).trim();
        }else{
            return number;
        }
    }

    private void initViews(View view){
        app = (WxhApplication) getActivity().getApplication();

        contentInput = (EditText) view.findViewById(R.id.et_sendsms_content);
        contentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The send icon is active only while at least one recipient tag exists and the message
            // text is non-empty. The tag, add and contact-result handlers apply the same test.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selectedPersons.size() != 0 && !s.toString().isEmpty()) {
                    sendButton.setImageResource(R.drawable.send_short_message_on);
                } else {
                    sendButton.setImageResource(R.drawable.send_short_message_off);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput = (EditText) view.findViewById(R.id.et_sendsms_phone);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus runs the add button's handler, so a typed number becomes a tag
                // instead of being left in the box.
                if (!hasFocus) {
                    addButton.performClick();
                }
            }
        });
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        tagLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout_sendsms_phone);
        tagAdapter = new TagAdapter<Person>(selectedPersons) {
            @Override
            public View getView(FlowLayout parent, int position, Person person) {
                TextView view = (TextView) inflater.inflate(R.layout.item_person_tag,tagLayout, false);
                view.setText(person.getName());
                return view;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag removes that recipient from every list that tracks it. Contacts
                // are also dropped from pickedPersons, so reopening the picker no longer
                // preselects them.
                Person person = selectedPersons.get(position);
                selectedNumbers.remove(formatCnNumber(person.getPhone()));
                selectedPersons.remove(person);
                if (person.getId() != -1) {
                    pickedPersons.remove(person);
                }

                if (selectedPersons.size() != 0 && !contentInput.getText().toString().isEmpty()) {
                    sendButton.setImageResource(R.drawable.send_short_message_on);
                } else {
                    sendButton.setImageResource(R.drawable.send_short_message_off);
                }
                tagAdapter.notifyDataChanged();
                return true;
            }
        });

        addButton = (ImageView) view.findViewById(R.id.btn_sendsms_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed text becomes a Person with id -1 whose name is the number itself, so the
                // tag shows the digits. A duplicate is not added, but the box is still cleared.
                // Empty text only refreshes the icon.
                if (!phoneInput.getText().toString().isEmpty()) {
                    Person p = new Person();
                    p.setId(-1);
                    p.setPhone(phoneInput.getText().toString());
                    p.setName(phoneInput.getText().toString());

                    if(!containsNumber(phoneInput.getText().toString())) {
                        selectedPersons.add(p);
                        selectedNumbers.add(formatCnNumber(phoneInput.getText().toString()));
                    }
                    phoneInput.setText("");
                    tagAdapter.notifyDataChanged();
                }

                if (selectedPersons.size() != 0 && !contentInput.getText().toString().isEmpty()) {
                    sendButton.setImageResource(R.drawable.send_short_message_on);
                } else {
                    sendButton.setImageResource(R.drawable.send_short_message_off);
                }
            }
        });
        contactsButton = (ImageView) view.findViewById(R.id.btn_sendsms_contacts);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without READ_CONTACTS only a toast is shown. Otherwise the picker is created
                // once and reused, receives the current pickedPersons as "persons" and reports
                // back under 1100. This fragment is hidden rather than replaced and the
                // transaction goes on the back stack, so popping it shows this screen again with
                // its state intact.
                if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_DENIED){
                    Toast.makeText(getContext(),"您没有赋予读取通讯录，无法从通讯录选择收件人。",Toast.LENGTH_SHORT).show();
                }else {
                    if (contactFragment == null) {
                        contactFragment = new ContactSelectFragment();
                    }
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("persons", pickedPersons);
                    contactFragment.setArguments(args);
                    contactFragment.setTargetFragment(SendSmsFragment.this, 1100);
                    if (!contactFragment.isAdded()) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(SendSmsFragment.this)
                                .add(R.id.fragment_container, contactFragment, "selectContactFragment")
                                .addToBackStack(null)
                                .commit();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(SendSmsFragment.this)
                                .show(contactFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        });

        ImageView simButton = (ImageView)view.findViewById(R.id.btn_sendsms_sim);
        simLabel = (TextView)view.findViewById(R.id.tv_sendsms_sim);
        // With exactly one sub account its id is preselected. With none or several, the sender
        // stays undecided ("-1") until one is chosen.
        if(app.getSubAccounts().size()==1){
            selectedSimId = app.getSubAccounts().get(0).getId();
            simLabel.setText("小号"+selectedSimId);
        }else{
            selectedSimId = "-1";
            simLabel.setText("待选");
        }
        simButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending typed number is added before the dialog opens. The 1200 handler treats
                // entry 0 of this list as the main number and its last entry as a return to
                // undecided.
                if (!phoneInput.getText().toString().isEmpty()) {
                    addButton.performClick();
                }

                if (app.getSubAccounts().size() > 0) {
                    simNames = app.getAccountOptionsWithExtra();
                    simDialog = ListDialogFragment.newInstance(simNames);
                    simDialog.setTargetFragment(SendSmsFragment.this, 1200);
                    simDialog.show(getParentFragmentManager(),null);
                } else {
                    Toast.makeText(SendSmsFragment.this.getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendButton = (ImageView) view.findViewById(R.id.btn_sendsms_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless there is message text and at least one recipient, either
                // as a tag or still typed in the box.
                if ((selectedPersons.size() == 0 && phoneInput.getText().toString().isEmpty()) || contentInput.getText().toString().isEmpty()) {
                    return;
                }

                // Without SEND_SMS a non-cancelable dialog explains the problem, and its only
                // button just closes it.
                if(ContextCompat.checkSelfPermission(getContext(),Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED){
                    new android.app.AlertDialog.Builder(getContext()).setCancelable(false).setMessage("权限申请：\n由于缺少部分权限，无法正常使用发送短信功能。").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
                }else{
                    //先把输入框中尚未添加的号码加入收件人
                    if (!phoneInput.getText().toString().isEmpty()) {
                        addButton.performClick();
                    }

                    // A sub account chosen earlier may have gone away since. When
                    // app.getNumberBySubId finds nothing for ids "1" to "4", the choice falls back
                    // to undecided and the branch below asks again.
                    if (selectedSimId.equals("1") || selectedSimId.equals("2") || selectedSimId.equals("3") || selectedSimId.equals("4")) {
                        if (app.getNumberBySubId(selectedSimId) == null) {
                            Toast.makeText(getContext(), "小号" + selectedSimId + "已经不存在，请重新选择", Toast.LENGTH_SHORT).show();
                            selectedSimId = "-1";
                        }
                    }

                    // Still undecided: with sub accounts, ask under 1300 and send from onActivityResult. With
                    // none, send from the main number "0". Either way, a send clears the text and
                    // calls getParentFragmentManager().popBackStack().
                    if (selectedSimId.equals("-1")) {
                        if (app.getSubAccounts().size() > 0) {
                            simNames = app.getAccountOptions();
                            simDialog = ListDialogFragment.newInstance(simNames);
                            simDialog.setTargetFragment(SendSmsFragment.this, 1300);
                            simDialog.show(getParentFragmentManager(),null);
                        } else {
                            if (selectedPersons.size() > 0 && !TextUtils.isEmpty(contentInput.getText())) {
                                CallSmsSender.sendSmsToPersons(getActivity(), "0", selectedPersons, contentInput.getText().toString());
                                contentInput.setText("");
                                getParentFragmentManager().popBackStack();
                            }
                        }
                    } else {
                        if (selectedPersons.size() > 0 && !TextUtils.isEmpty(contentInput.getText())) {
                            CallSmsSender.sendSmsToPersons(getActivity(), selectedSimId, selectedPersons, contentInput.getText().toString());
                            contentInput.setText("");
                            getParentFragmentManager().popBackStack();
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.btn_ivbackbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendSmsFragment.this.onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // For 1100, the contacts returned by the picker replace every contact-sourced tag, and
        // typed numbers stay. Example: tags [contact A, typed number N] and a result [B, C] give
        // [N, B, C]. A returned contact whose number is already a tag is skipped.
        if(requestCode==1100) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check, so the picker must return an Intent holding
                // the "selectContact" list whenever it reports RESULT_OK.
                pickedPersons = data.getParcelableArrayListExtra("selectContact");
                // Walking backwards stops each removal from shifting the indices still to be
                // visited.
                for(int i=selectedPersons.size()-1;i>=0;i--) {
                    if(selectedPersons.get(i).getId()!=-1){
                        selectedNumbers.remove(formatCnNumber(selectedPersons.get(i).getPhone()));
                        selectedPersons.remove(i);
                    }
                }

                for (Person person : pickedPersons) {
                    if(!containsNumber(person.getPhone())) {
                        selectedPersons.add(person);
                        selectedNumbers.add(formatCnNumber(person.getPhone()));
                    }
                }

                if (selectedPersons.size() != 0 && !contentInput.getText().toString().isEmpty()) {
                    sendButton.setImageResource(R.drawable.send_short_message_on);
                } else {
                    sendButton.setImageResource(R.drawable.send_short_message_off);
                }
                tagAdapter.notifyDataChanged();
            }
        }else if(requestCode==1200){
            // Position 0 maps to the main number "0" and the last position back to undecided. For
            // any other entry, the single character at offset 2 of its label becomes the sub id,
            // so those labels must carry a one-character id there.
            if(resultCode == Activity.RESULT_OK){
                simDialog.dismiss();
                int selectItem = data.getIntExtra("selectItem",-1);
                if(selectItem==simNames.length-1){
                    selectedSimId = "-1";
                    simLabel.setText("待选");
                }else if(selectItem==0){
                    selectedSimId = "0";
                    simLabel.setText("主号");
                }else{
                    selectedSimId = simNames[selectItem].substring(2,3);
                    simLabel.setText("小号"+selectedSimId);
                }
            }
        }else if(requestCode==1300){
            // The sender picked here applies only to this message, because selectedSimId and
            // simLabel are left unchanged. The list comes from getAccountOptions: position 0 is
            // the main number, and other labels carry the sub id at offset 2.
            if(resultCode == Activity.RESULT_OK){
                simDialog.dismiss();
                int selectItem = data.getIntExtra("selectItem",-1);
                String subId = "0";
                if(selectItem!=0){
                    subId = simNames[selectItem].substring(2,3);
                }

                if (selectedPersons.size() > 0 && !TextUtils.isEmpty(contentInput.getText())) {
                    CallSmsSender.sendSmsToPersons(getActivity(), subId, selectedPersons, contentInput.getText().toString());
                    contentInput.setText("");
                    getParentFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recolours the activity's status bar to the fragment background each time the view is
        // created, before inflating and wiring the views.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorFragContentBackground));
        View view = inflater.inflate(R.layout.fragment_sendsms, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves without sending by popping the parent fragment manager's back stack. No result is
     * passed to any target.
     */
    @Override
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }
}
