package viewanimator;

import android.view.View;

/**
 * A StepCallback that does nothing; subclasses override what they need.
 */
public class StepListener implements StepCallback {

    @Override
    public void onStart(View view) {
    }

    @Override
    public void onEnd(View view) {
    }

    @Override
    public void onCancel(View view) {
    }
}
