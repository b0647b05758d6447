/*
 * Lets the user pick several phone contacts and hands the picks back to the fragment that opened
 * it. onCreateView reads the starting selection from the "persons" argument and starts a loader
 * over the phone data table. It then binds views and builds the list adapter, which shares
 * selectedPersons and calls onSelectionChanged on each change. Each finished load is wrapped in
 * FilterContactCursor, which the search box re-filters on every keystroke. The sidebar and the
 * list's scroll position follow each other through the adapter's sections, and the Next button
 * returns the selection to the target fragment.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.contacts.FilterContactCursor;
import listener.ResultListener;
import app.ui2.ContactPickAdapter;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.bo.Person;
import com.zennelia.chinaunicom.wxh.android.view.ClearEditText;
import com.zennelia.chinaunicom.wxh.android.view.Sidebar;

import java.util.ArrayList;

public class ContactSelectFragment extends Fragment implements ContactPickAdapter.SelectionListener, ResultListener {
    private ClearEditText searchEditText;
    private ListView contactList;
    private Sidebar sidebar;
    private TextView overlayText;
    /**
     * Built in initLoader; the loader manager calls it on the main thread.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private CursorLoader cursorLoader;
    /**
     * Replaced on every finished load; stays null until the first one, which filterContacts
     * checks.
     */
    private FilterContactCursor contactData;
    private ContactPickAdapter adapter;
    /**
     * Taken from the "persons" argument, given to the adapter, counted by onSelectionChanged and
     * returned under "selectContact".
     */
    private ArrayList<Person> selectedPersons;
    private Button nextButton;

    /**
     * The adapter starts with no cursor and empty from/to mappings; rows arrive later through
     * swapCursor in onLoadFinished. FLAG_REGISTER_CONTENT_OBSERVER makes the CursorAdapter watch
     * its cursor for content changes.
     */
    private void setupList(){

        adapter = new ContactPickAdapter(getContext(),
                R.layout.address_item,
                null,
                new String[]{},
                new int[]{},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                selectedPersons);

        sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int section;
                // "#" is the section in front of all letters.
                if(s.equals("#")){
                    section = 0;
                }else{
                    // 'A' maps to section 1
                    section = s.charAt(0) - 64;
                }
                // For "C" the section is 67 - 64 = 3. A result of -1 is treated as "no row in that
                // section" and leaves the list where it is.
                int position = adapter.getPositionForSection(section);
                if(position != -1){
                    contactList.setSelection(position);
                }
            }
        });

        adapter.setSelectionListener(this);
        contactList.setAdapter(adapter);

        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only idle and touch-scroll change the overlay; a fling leaves it as it was.
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        sidebar.setTextViewVisible(false);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        sidebar.setTextViewVisible(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Highlights the section of the top visible row. When the adapter is empty there
                // is no section to look up, so -1 is passed instead.
                if(adapter.getCount() > 0){
                    int section = adapter.getSectionForPosition(firstVisibleItem);
                    sidebar.setChoose(section);
                }else{
                    sidebar.setChoose(-1);
                }
            }
        });
    }

    /**
     * Must run before setupList, which uses the sidebar and contactList assigned here.
     */
    private void bindViews(View parent){
        nextButton = (Button) parent.findViewById(R.id.pick_address_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectContact", selectedPersons);

                // The selection goes back as a RESULT_OK intent under "selectContact" before
                // getParentFragmentManager().popBackStack() runs.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                getParentFragmentManager().popBackStack();
            }
        });
        sidebar = (Sidebar) parent.findViewById(R.id.pick_address_sidebar);
        contactList = (ListView) parent.findViewById(R.id.pick_address_contact_list);
        overlayText = (TextView) parent.findViewById(R.id.pick_address_overlay_text);
        // The sidebar gets overlayText; the scroll listener later toggles it through
        // setTextViewVisible.
        sidebar.setTextView(overlayText);

        searchEditText = (ClearEditText) parent.findViewById(R.id.pick_address_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including clearing the box, which passes an empty
                // sequence.
                filterContacts(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((ImageView) parent.findViewById(R.id.action_bar_back_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * contactData is set only in onLoadFinished; before the first finished load there is nothing
     * to filter. The adapter is refreshed after the cursor is re-filtered.
     */
    public void filterContacts(CharSequence filter){
        if(contactData == null)
            return;
        contactData.filter(filter);
        // The adapter receives the same wrapper that was just filtered in place.
        adapter.filterByDialpad(contactData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registered on the activity's loader manager under id 400, so the loader is scoped to the
     * activity, not to this fragment. If a loader with that id already exists, initLoader reuses
     * it instead of querying again.
     */
    public void initLoader(){
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Null projection, selection, arguments and sort order mean all columns and all
                // rows of the phone table, in the provider's default order.
                cursorLoader = new CursorLoader(getContext(),
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // A new wrapper per load means a later filterContacts works on the latest rows.
                contactData = new FilterContactCursor(data);
                adapter.swapCursor(contactData);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // The adapter lets go of its cursor when the loader's data is no longer valid.
                adapter.swapCursor(null);
            }
        };

        getActivity().getSupportLoaderManager().initLoader(400, null, loaderCallbacks);
    }

    @Override
    public void onSelectionChanged() {
        // With three picks the label ends in "(3)". With none, the button is GONE and takes no
        // layout space.
        if(selectedPersons.size() > 0){
            nextButton.setText("下一步(" + selectedPersons.size() + ")");
            nextButton.setVisibility(View.VISIBLE);
        }else{
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The colour is set on the activity's window, so it affects the whole screen, not only
        // this fragment's view.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.darkerPrimary));
        View v = inflater.inflate(R.layout.fragment_contact_select, container, false);
        // With no arguments the field keeps its current value, which is null on a fresh instance.
        if(getArguments() != null)
            selectedPersons = getArguments().getParcelableArrayList("persons");
        // onLoadFinished swaps into adapter, so it relies on setupList below having created it.
        initLoader();

        bindViews(v);
        setupList();
        return v;
    }

    @Override
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }
}
