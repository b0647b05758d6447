/*
 * Drives the dialer tab. Keypad presses write digits into inputText, and every text change reloads
 * a two-partition list through the fragment's loader manager. Loader 0 reads recent calls from
 * LastCallProvider, newest first. Loader 1 reads phone contacts, which are wrapped in
 * FilterContactCursor and narrowed by the typed digits. Each loader's id is also the adapter
 * partition it fills. onCreateView runs the permission requests (contacts, then calling), binds
 * views and subscribes to StateNotifier and BooleanNotifier, which onDestroyView undoes. Row taps
 * fill the input or open ContactDetailFragment, and the host hears about search mode through
 * SearchStateListener.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.contacts.FilterContactCursor;
import app.dialog.MessageDialog;
import app.model.BooleanNotifier;
import app.model.StateNotifier;
import app.task.CallOrSmsTask;
import app.ui2.CallLogAdapter2;
import app.ui2.HighlightSimpleAdapter;
import app.util.ClipboardUtils;
import app.util.PrefsUtils;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.LastCallProvider;
import com.zennelia.chinaunicom.wxh.android.view.ItemFlingListView;
import com.zennelia.chinaunicom.wxh.android.view.TagsGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class DialerFragment extends BaseFragment implements CallLogAdapter2.CallLogListener, Observer {

    private static final String TAG = DialerFragment.class.getSimpleName();

    TagsGridView keypad;
    ItemFlingListView callLogList;
    ImageView deleteButton;
    RelativeLayout resultLayout;
    RelativeLayout emptyLayout;
    MessageDialog permissionRequester;

    TextView inputText;
    ImageView showKeypadButton;
    CallLogAdapter2 callLogAdapter;
    /**
     * Created on the first contact tap and then kept, so later taps reuse the same instance with
     * new arguments.
     */
    ContactDetailFragment contactDetailFragment;

    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Wraps the latest loader 1 cursor; replaced on each contacts load.
     */
    FilterContactCursor contactData;
    /**
     * Holds whichever loader onCreateLoader built last, call log or contacts.
     */
    CursorLoader cursorLoader;

    /**
     * Set by the host through setSearchListener. The text watcher and showKeypadButton call it
     * without a null check, so it has to be set before input can arrive.
     */
    private SearchStateListener searchListener;

    /**
     * Relies on bindViews having found inputText, deleteButton and keypad. The watcher uses
     * loaderCallbacks, which setupCallLogList creates right after this method, before any text
     * change can fire.
     */
    private void setupKeypad(){
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Bundle args = new Bundle();
                args.putString("filter",  s.toString());
                // Empty text destroys the contacts loader and restarts the call-log loader with
                // filter "". Since the filter is empty, the selection stays null and all recent
                // calls show again.
                if(s.toString().isEmpty()){
                    deleteButton.setVisibility(View.INVISIBLE);
                    getLoaderManager().destroyLoader(1);
                    getLoaderManager().restartLoader(0, args, loaderCallbacks);
                }else{
                    // Non-empty text turns on search mode. Loader 1 runs only while contacts
                    // access is not denied, and with null args. Its query is therefore unfiltered,
                    // and the digits are applied later in onLoadFinished.
                    deleteButton.setVisibility(View.VISIBLE);

                    showResults();

                    searchListener.switchBottomFragment(true);

                    if(ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED){
                        // initLoader on an existing id would hand back the old results, so once
                        // loader 1 exists, restartLoader is used to query again.
                        if(getLoaderManager().getLoader(1) == null){
                            getLoaderManager().initLoader(1, null, loaderCallbacks);
                        }else{
                            getLoaderManager().restartLoader(1, null, loaderCallbacks);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the last character: "138" becomes "13". An empty field is left alone.
                if(inputText.getText().length() > 0)
                    inputText.setText(inputText.getText().subSequence(0 ,inputText.getText().length() - 1));
            }
        });

        ArrayList<HashMap<String, Object>> lstImageItem = buildKeypadItems();
        HighlightSimpleAdapter saImageItems = new HighlightSimpleAdapter(getActivity(),
                lstImageItem,
                R.layout.keypad_item,
                new String[] {"ItemImage"},
                new int[] {R.id.ItemImage});
        // The grid shows each key's image through the "ItemImage" mapping; "key" is read back on
        // click.
        keypad.setAdapter(saImageItems);
        keypad.setSelected(false);
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // The two blank cells carry an empty key and add nothing.
                if(TextUtils.isEmpty((String) item.get("key")))
                    return;
                // Appending through setText fires the text watcher, so every key press reloads the
                // results.
                inputText.setText(inputText.getText().toString() + (String) item.get("key"));
            }
        });
    }

    private void bindViews(View parent){
        WxhApplication app = (WxhApplication)getActivity().getApplication();
        callLogList = (ItemFlingListView) parent.findViewById(R.id.home_log_list);
        resultLayout = (RelativeLayout) parent.findViewById(R.id.home_result_layout);
        inputText = (TextView) parent.findViewById(R.id.home_keypad_input_text);
        // Replaces the input with the clipboard text when there is any; returning true marks the
        // long press as consumed.
        inputText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(!ClipboardUtils.getClipboardText(getContext()).isEmpty())
                    inputText.setText(ClipboardUtils.getClipboardText(getContext()));
                return true;
            }
        });
        emptyLayout = (RelativeLayout) parent.findViewById(R.id.home_empty_layout);
        deleteButton = (ImageView) parent.findViewById(R.id.home_keypad_delete_button);
        showKeypadButton = (ImageView) parent.findViewById(R.id.home_show_keypad_button);
        showKeypadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchListener.switchBottomFragment(true);
                showResults();
            }
        });
        keypad = (TagsGridView) parent.findViewById(R.id.home_keypad);
        // Copies the number shown in the tapped row into the input, which starts a search.
        callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView numberTextView = (TextView) view.findViewById(R.id.call_card_call_number_text);
                inputText.setText(numberTextView.getText());
            }
        });
        // setupKeypad first, then setupCallLogList, which builds the adapter and starts loader 0.
        setupKeypad();
        setupCallLogList();
    }

    /**
     * Asks for CALL_PHONE under request code 100 when it is missing. MessageDialog is shown
     * alongside the system prompt, and onRequestPermissionsResult dismisses it.
     */
    private void requestCallPermission(){
        ArrayList<String> missingPermissions = new ArrayList<>();
        addMissingPermission(missingPermissions, Manifest.permission.CALL_PHONE);
        if(missingPermissions.size() > 0){
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                    100);
            permissionRequester = new MessageDialog(activity, missingPermissions);
            permissionRequester.show();
        }
    }

    /**
     * Asks for READ_CONTACTS under code 101. With nothing to ask, it goes straight to the call
     * permission; otherwise that follows from the 101 result, so the two prompts come one after
     * the other.
     */
    private void requestContactsPermission(){
        ArrayList<String> missingPermissions = new ArrayList<>();
        addMissingPermission(missingPermissions, Manifest.permission.READ_CONTACTS);
        if(missingPermissions.size() > 0){
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                    101);
            permissionRequester = new MessageDialog(activity, missingPermissions);
            permissionRequester.show();
        }else{
            requestCallPermission();
        }
    }

    /**
     * Twelve cells in order: 1 to 9, a blank, 0, a blank. The blanks have an empty key and the
     * ic_blank_keypad image.
     */
    private ArrayList<HashMap<String, Object>> buildKeypadItems(){
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        lstImageItem.add(createKeyItem("1", R.drawable.one_dark_selector));
        lstImageItem.add(createKeyItem("2", R.drawable.two_dark_selector));
        lstImageItem.add(createKeyItem("3", R.drawable.three_dark_selector));
        lstImageItem.add(createKeyItem("4", R.drawable.four_dark_selector));
        lstImageItem.add(createKeyItem("5", R.drawable.five_dark_selector));
        lstImageItem.add(createKeyItem("6", R.drawable.six_dark_selector));
        lstImageItem.add(createKeyItem("7", R.drawable.seven_dark_selector));
        lstImageItem.add(createKeyItem("8", R.drawable.eight_dark_selector));
        lstImageItem.add(createKeyItem("9", R.drawable.nine_dark_selector));
        lstImageItem.add(createKeyItem("", R.drawable.ic_blank_keypad));
        lstImageItem.add(createKeyItem("0", R.drawable.zero_dark_selector));
        lstImageItem.add(createKeyItem("", R.drawable.ic_blank_keypad));
        return lstImageItem;
    }

    /**
     * A permission is missing only if it is not granted and no PrefsUtils flag is stored for it.
     * For example, CALL_PHONE refused earlier, and so flagged, is not asked for again.
     */
    private void addMissingPermission(ArrayList<String> permissions, String key){
        if(ContextCompat.checkSelfPermission(getContext(), key) != PackageManager.PERMISSION_GRANTED &&
            !PrefsUtils.getFlag(getContext(), key)){
            permissions.add(key);
        }
    }

    /**
     * Two partitions are added: index 0 takes the call log and index 1 the contacts, matching the
     * loader ids.
     */
    private void setupCallLogList(){
        callLogAdapter = new CallLogAdapter2(getContext());
        callLogAdapter.addPartition(false, false);
        callLogAdapter.addPartition(false, false);
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Loader 1 is always started with null args, so filter stays null for it unless
                // args are supplied.
                String filter = null;
                if(args != null){
                    filter = args.getString("filter");
                }
                if(id == 0){
                    String selection = null;
                    if(filter != null && !filter.isEmpty()){
                        // matches nothing, so the call log is hidden while filtering
                        selection = " 1>2 ";
                    }
                    cursorLoader = new CursorLoader(getContext(),
                            LastCallProvider.CONTENT_URI,
                            null,
                            selection,
                            null,
                            "callTime DESC");
                    return cursorLoader;
                }else if(id == 1){
                    String selection = null;
                    String[] selectionArgs = null;
                    if(filter != null && !filter.isEmpty()){
                        // For filter "138" the pattern is "%138%", which matches data1 values
                        // containing those digits anywhere.
                        selection = "data1 like ? ";
                        selectionArgs = new String[1];
                        selectionArgs[0] = "%" + filter + "%";
                    }
                    cursorLoader = new CursorLoader(getContext(),
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            selection,
                            selectionArgs,
                            null);
                    return cursorLoader;
                }
                // Any other id yields no loader.
                return null;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                if(loader.getId() == 0){
                    // The empty layout shows only when loader 0 returns no rows.
                    if(data.getCount() == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }
                    callLogAdapter.changeCursor(loader.getId(), data);
                }else if(loader.getId() == 1){
                    //通讯录数据

                    callLogAdapter.changeCursor(0, null);
                    emptyLayout.setVisibility(View.GONE);

                    // Partition 0 was just cleared, so only contacts show. The raw cursor is
                    // wrapped and narrowed by the current input, because loader 1 queried without
                    // it.
                    contactData = new FilterContactCursor(data);
                    if(!inputText.getText().toString().isEmpty()){
                        contactData.filterByDialpad(inputText.getText().toString());
                    }
                    callLogAdapter.changeCursor(loader.getId(), contactData);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // The loader id names the partition whose cursor is dropped.
                callLogAdapter.changeCursor(loader.getId(), null);
            }
        };
        // Only the call-log loader starts here. LoaderManager.getInstance(this) is the same
        // fragment-scoped manager that getLoaderManager returns in the text watcher.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        callLogAdapter.setListener(this);
        callLogList.setAdapter(callLogAdapter);
    }

    private HashMap<String, Object> createKeyItem(String key, int resId){
        HashMap<String, Object> item = new HashMap<>();
        item.put("ItemImage", resId);
        item.put("key", key);
        return item;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public DialerFragment() {
    }

    /**
     * Has the same effect as typing: the watcher runs and a search starts. It needs the view to
     * exist, because inputText is set in bindViews.
     */
    public void setInputText(String text){
        inputText.setText(text);
    }

    public void setSearchListener(SearchStateListener listener){
        this.searchListener = listener;
    }

    /**
     * Opposite of hideResults: shows the results and keypad and hides the button that brings them
     * back.
     */
    public void showResults(){
        resultLayout.setVisibility(View.VISIBLE);
        keypad.setVisibility(View.VISIBLE);
        showKeypadButton.setVisibility(View.GONE);
    }

    @Override
    public void onContactClick(int contactId, String displayName) {
        // The detail fragment gets new arguments on every tap.
        if(contactDetailFragment == null)
            contactDetailFragment = new ContactDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("contactId", contactId);
        bundle.putString("contactName", displayName);

        contactDetailFragment.setArguments(bundle);

        // Hides whatever sits in fragment_container and shows the detail screen in one back-stack
        // entry, so Back brings the hidden fragment back. The first time, the detail screen is
        // added with tag "contactDetailFragment"; after that it is only shown again.
        if(!contactDetailFragment.isAdded()){
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, contactDetailFragment, "contactDetailFragment")
                    .addToBackStack(null)
                    .commit();
        }else{
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(contactDetailFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMarkClick(String number) {
        // Deletes that number's call records through CallOrSmsTask and then drops the marked entry.
        new CallOrSmsTask(getContext(), number, "call").execute();
        callLogAdapter.removeMarked(number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);

        // If contacts access is denied, that is asked first. The answer to 101, or no question
        // at all, then leads on to the CALL_PHONE request.
        if(ContextCompat.checkSelfPermission(getContext() ,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
            requestContactsPermission();
        }else{
            requestCallPermission();
        }

        bindViews(view);
        // The subscriptions last as long as the view and are removed in onDestroyView, so updates
        // stop once the view is gone.
        StateNotifier.getInstance().addObserver(this);
        BooleanNotifier.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        StateNotifier.getInstance().deleteObserver(this);
        BooleanNotifier.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemTap(String number) {
        // Setting the number starts a search through the text watcher.
        inputText.setText(number);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public String getInputText(){
        return inputText.getText().toString();
    }

    public void hideResults(){
        resultLayout.setVisibility(View.GONE);
        keypad.setVisibility(View.GONE);
        showKeypadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host, where true means search mode. This fragment only ever passes true.
     */
    public interface SearchStateListener{
        void switchBottomFragment(boolean isSearch);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                   int[] grantResults) {
        // For code 101, each contacts result closes the dialog and moves on to the call request; a
        // refusal is also flagged, so addMissingPermission skips it from then on. Code 100 only
        // closes the dialog and flags refusals.
        switch (requestCode) {
            case 101:
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        permissionRequester.dismiss();
                        requestCallPermission();
                    }else{
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                        permissionRequester.dismiss();
                        requestCallPermission();
                    }
                }
                break;
            case 100:
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        permissionRequester.dismiss();
                    }else{
                        permissionRequester.dismiss();
                        PrefsUtils.setFlag(getContext(), permissions[i]);
                    }
                }
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Both notifiers lead to the same redraw of the list. The payload must be a non-null
        // Boolean, or the unboxing cast throws.
        if(observable instanceof StateNotifier){
            boolean marked = (boolean) data;
            callLogAdapter.notifyDataSetChanged();
        }

        if(observable instanceof BooleanNotifier){
            boolean marked = (boolean) data;
            callLogAdapter.notifyDataSetChanged();
        }
    }
}
