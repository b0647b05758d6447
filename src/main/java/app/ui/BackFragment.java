/*
 * Inflates fragment_back and hooks the action-bar back image in that layout to onBackPressed. A
 * tap therefore takes the same exit as the ResultListener callback, and no result is handed to any
 * other fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import com.zennelia.chinaunicom.wxh.android.R;

/**
 * A screen with only an action-bar back button. Both the button and onBackPressed end in getParentFragmentManager().popBackStack().
 */
public class BackFragment extends Fragment implements ResultListener {

    /**
     * Expects parent to contain action_bar_back_image. The anonymous listener only forwards to
     * onBackPressed, so the exit logic lives in one place.
     */
    private void bindBackButton(View parent){
        ((ImageView) parent.findViewById(R.id.action_bar_back_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager, not the inflater, adds the returned view
        // to container.
        View v = inflater.inflate(R.layout.fragment_back, container, false);

        bindBackButton(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // popBackStack only enqueues the pop, which runs asynchronously after this method returns.
        getParentFragmentManager().popBackStack();
    }
}
