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

import app.listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.view.ClearEditText;

/**
 * Search entry screen. The typed text is handed to a SearchResultFragment that is created once and
 * reused for every search.
 */
public class CardAddressSearchFragment extends BaseFragment implements ResultListener {
    private static final String TAG = MainMenuFragment.class.getSimpleName();
    ImageView backButton;
    SearchResultFragment addressFragment;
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
                // Tracks the latest text on every change. It stays null until the user types, so
                // searching right away passes null under "inputText".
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
        if(addressFragment == null){
            addressFragment = new SearchResultFragment();
        }
        // A new Bundle is built on every search, so the reused fragment always receives the
        // current text.
        Bundle args = new Bundle();
        args.putString("inputText", inputText);
        addressFragment.d2(args);
        if (!addressFragment.M0()) {
            g0().o().a().j(g0().o().d(R.id.fragment_container)).b(R.id.fragment_container, addressFragment, "OrderManyCardBusinessHallAddressFragment").d(null).f();
        } else {
            g0().o().a().j(g0().o().d(R.id.fragment_container)).l(addressFragment).d(null).f();
        }
    }

    @Override
    public void b1(Bundle savedInstanceState) {
        super.b1(savedInstanceState);
    }
    @SuppressLint("MissingInflatedId")
    @Override
    public View f1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_business_hall_address_search, container, false);
        WxhApplication app = (WxhApplication)n0().getApplicationContext();
        bindViews(view);
        return view;
    }

    @Override
    public void g1() {
        super.g1();
    }

    @Override
    public void onBackPressed() {
        s0().h();
    }
}
