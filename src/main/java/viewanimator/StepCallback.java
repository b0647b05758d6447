package viewanimator;

import android.view.View;

/**
 * Told when a step's animation starts, ends or is cancelled.
 */
public interface StepCallback {

    void onStart(View view);

    void onEnd(View view);

    void onCancel(View view);
}
