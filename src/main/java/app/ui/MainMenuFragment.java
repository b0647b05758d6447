/*
 * A menu screen with three buttons. Back and home both pop the parent fragment manager's back
 * stack. Home first reports RESULT_CANCELED with an empty Intent to the target fragment under its
 * target request code. The card button swaps whatever occupies the activity's fragment container
 * for a CardAddressSearchFragment and records that swap on the back stack. The search fragment is
 * created once, reused on later clicks, and given this fragment as its target with request code 1.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;

public class MainMenuFragment extends BaseFragment implements ResultListener {
    private static final String TAG = MainMenuFragment.class.getSimpleName();

    ImageView backButton;
    CardAddressSearchFragment manyCardFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainmenu_fragment, container, false);

        bindClicks(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the three buttons in the inflated layout. Only the back button is kept in a field;
     * the other two are needed just long enough to attach their listeners.
     */
    private void bindClicks(View parent) {
        Button homeButton = parent.findViewById(R.id.home);

        Button manyCardButton = parent.findViewById(R.id.card_get_service);

        backButton = parent.findViewById(R.id.back);
        backButton.setOnClickListener(v -> onBackClicked(v));
        homeButton.setOnClickListener(v -> onHomeClicked(v));
        manyCardButton.setOnClickListener(v -> onManyCardClicked(v));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The target fragment hears about the cancel before this screen is popped. Whoever opened the
     * menu must have set a target, since getTargetFragment is used here without a check.
     */
    private void onHomeClicked(View view) {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getParentFragmentManager().popBackStack();
    }

    /**
     * The search fragment is built only on the first click and reused after that. Target request
     * code 1 routes any result it sends back into this fragment's onActivityResult.
     */
    private void onManyCardClicked(View view) {
        if (manyCardFragment == null) {
            manyCardFragment = new CardAddressSearchFragment();
        }
        manyCardFragment.setTargetFragment(MainMenuFragment.this, 1);
        // The first time, the current occupant of fragment_container is removed and the search
        // fragment is added under a tag. Later, the existing instance is shown instead. Both paths
        // call addToBackStack, so back brings this menu back.
        if (!manyCardFragment.isAdded()) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, manyCardFragment, "OrderManyCardBusinessHallFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(manyCardFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }
}
