/*
 * Inflates a static page whose back image and the activity's Back key both pop the parent fragment
 * manager's back stack, returning to the screen beneath.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import com.zennelia.chinaunicom.wxh.android.R;

/**
 * The "联系我们" page: static text and an action-bar back button.
 */
public class SimpleFragment extends Fragment implements ResultListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple, container, false);
        v.findViewById(R.id.action_bar_back_image).setOnClickListener(view -> onBackPressed());
        return v;
    }

    @Override
    public void onBackPressed() {
        // Nothing is reported to a target fragment; the page only leaves the stack.
        getParentFragmentManager().popBackStack();
    }
}
