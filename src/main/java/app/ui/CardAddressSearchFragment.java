/*
 * Provides a search screen whose text box and search button hand a keyword to a results screen.
 * bindViews wires the back icon to pop the back stack and keeps the latest typed text in inputText
 * on every edit. onSearchClicked then creates SearchResultFragment once, gives it that text under
 * the key "inputText", and either adds it to the activity's fragment_container or shows the
 * already-added instance. Each search pushes a back-stack entry, so onBackPressed's popBackStack
 * returns to this screen.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.view.ClearEditText;

public class CardAddressSearchFragment extends BaseFragment implements ResultListener {
    private static final String TAG = CardAddressSearchFragment.class.getSimpleName();
    ImageView backButton;
    SearchResultFragment addressFragment;
    /**
     * Updated by the text watcher on each change and null until the user types, so a search before
     * any typing puts a null "inputText" into the arguments.
     */
    String inputText;
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.ic_back);
        backButton.setOnClickListener((v)->{
            onBackClicked(v);
        });
        Button searchButton = view.findViewById(R.id.btn_search);
        searchButton.setBackgroundResource(R.drawable.input_button_active);
        ClearEditText mClearEditText = view.findViewById(R.id.et_key_word);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged records the text; the other two watcher callbacks are empty.
                inputText = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        searchButton.setOnClickListener((v) ->{
            onSearchClicked(v);
        });

    }
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onSearchClicked(View v) {
        // One results fragment is kept across searches; each search builds a fresh Bundle for it.
        if(addressFragment == null){
            addressFragment = new SearchResultFragment();
        }
        Bundle args = new Bundle();
        args.putString("inputText", inputText);
        addressFragment.setArguments(args);
        // A first search adds the fragment under a fixed tag. Later searches find it added and
        // only show it. Both paths hide the fragment that findFragmentById returns for the
        // container and push a back-stack entry.
        if (!addressFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, addressFragment, "OrderManyCardBusinessHallAddressFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(addressFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_business_hall_address_search, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
