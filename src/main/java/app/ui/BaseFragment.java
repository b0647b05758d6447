/*
 * EventBus registration happens in onViewCreated and removal in onDestroy, so a subscriber stays
 * registered across view recreation until the fragment itself is destroyed.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import annotation.EventBinding;
import org.greenrobot.eventbus.EventBus;

/**
 * Keeps a reference to the host Activity and registers or unregisters with EventBus as set by the
 * class's EventBinding annotation.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the Activity overload stores the host; the Context overload below stores it
        // on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setActivity(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setActivity(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only when the unbind flag is set and the fragment is registered, so a class
        // with bind but not unbind stays subscribed.
        if (getClass().isAnnotationPresent(EventBinding.class)) {
            EventBinding eb = getClass().getAnnotation(EventBinding.class);
            if (eb.unbind()) {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void setActivity(Context context) {
        // Throws ClassCastException when the fragment is attached to a context that is not an
        // Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getClass().isAnnotationPresent(EventBinding.class)) {
            EventBinding eb = getClass().getAnnotation(EventBinding.class);
            if (eb.bind()) {
                // EventBus throws when one subscriber registers twice, so this check lets a
                // recreated view pass through here again.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
