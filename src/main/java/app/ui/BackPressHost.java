package app.ui;

import listener.ResultListener;

/**
 * Back-key routing for screens in the activity container. Its listener is the app's back-key
 * interface, so MainActivity hands Back to any screen that implements it.
 */
public final class BackPressHost {

    private BackPressHost() {
    }

    public interface OnBackPressedListener extends ResultListener {
    }
}
