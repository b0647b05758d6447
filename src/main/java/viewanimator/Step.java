/*
 * Wraps the ViewCompat animator of one view. Duration, delay, interpolator and listener chain
 * through Step, and start and cancel run or stop the animation. Property changes such as alpha go
 * on animator(), and each setter passes straight through to that same animator.
 */
package viewanimator;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * One animation of one view. What it animates is set on animator(), e.g.
 * {@code new Step(view).animator().alpha(0f)}.
 */
public class Step {

    private final ViewPropertyAnimatorCompat animator;

    public Step(View view) {
        this.animator = ViewCompat.animate(view);
    }

    public ViewPropertyAnimatorCompat animator() {
        return animator;
    }

    public long getDuration() {
        return animator.getDuration();
    }

    public Step setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public Step setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public Step setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public Step setListener(final StepCallback callback) {
        // A null callback clears the listener; otherwise each of the three animator events goes to
        // the callback's matching method.
        animator.setListener(callback == null ? null : new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                callback.onStart(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                callback.onEnd(view);
            }

            @Override
            public void onAnimationCancel(View view) {
                callback.onCancel(view);
            }
        });
        return this;
    }

    /**
     * Runs the queued property changes with the settings in place at the time of this call.
     */
    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
