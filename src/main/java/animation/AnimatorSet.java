/*
 * Groups Step animations, applies a shared duration, interpolator and listener to them when
 * started, and starts them all at once; any spacing between them comes only from each step's own
 * start delay. The started flag blocks configuration while the group runs. A single inner listener
 * counts step ends and, once every step has ended, reports one end to the set's callback and
 * clears the flag so the group can be configured and started again.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import viewanimator.Step;
import viewanimator.StepCallback;
import viewanimator.StepListener;

/**
 * 动画组。
 */
public class AnimatorSet {

    private Interpolator interpolator;

    /**
     * -1 means unset: start overrides each step's duration only when this value is zero or more.
     */
    private long duration = -1;

    private boolean started;

    final ArrayList<Step> animators = new ArrayList<Step>();

    private final StepListener adapterListener = new ResetListener();

    StepCallback listener;

    public AnimatorSet() {
    }

    /**
     * 终止动画组执行，被终止后可以再次使用。
     */
    public void cancel() {
        if (!started)
            return;
        for (Step step : animators) {
            step.cancel();
        }
        started = false;
    }

    void reset(){
        //重置可以添加动画。
        started = false;
    }

    public AnimatorSet add(Step step) {
        if (started)
            return this;
        animators.add(step);
        return this;
    }

    public AnimatorSet playSequentially(Step firstStepAnim,
                                        Step secondStepAnim) {
        animators.add(firstStepAnim);
        // Delaying the second step by the first one's duration makes it begin as the first ends;
        // for example, a 300 ms first step gives a 300 ms delay. Both steps are added even while
        // the set is started.
        secondStepAnim.setStartDelay(firstStepAnim.getDuration());
        animators.add(secondStepAnim);
        return this;
    }

    public AnimatorSet setDuration(long duration) {
        if (started)
            return this;
        this.duration = duration;
        return this;
    }

    public AnimatorSet setInterpolator(Interpolator interpolator) {
        if (started)
            return this;
        this.interpolator = interpolator;
        return this;
    }

    public AnimatorSet setListener(StepCallback listener) {
        if (started)
            return this;
        this.listener = listener;
        return this;
    }

    public void start() {
        if (started)
            return;
        for (Step step : animators) {
            if (duration >= 0) {
                step.setDuration(duration);
            }
            if (interpolator != null) {
                step.setInterpolator(interpolator);
            }
            // Attached even without a set listener: it clears the started flag after the run.
            step.setListener(adapterListener);
            step.start();
        }
        started = true;
    }

    /**
     * One instance is shared by every step. It forwards only the first onStart and only the end
     * that brings the count up to the number of steps, both with a null view.
     */
    private class ResetListener extends StepListener {

        private boolean started = false;

        private int count = 0;

        @Override
        public void onEnd(View view) {
            count++;
            // With three steps, the third onEnd makes count 3 and fires the group end.
            if (count == animators.size()) {
                // 所有的异步步骤都执行完毕。
                if (listener != null) {
                    listener.onEnd(null);
                }
                resetState();
            }
        }

        @Override
        public void onStart(View view) {
            if (started) {
                return;
            }
            started = true;
            if (listener != null) {
                listener.onStart(null);
            }
        }

        void resetState() {
            count = 0;
            started = false;

            //重置所有状态，不影响动画。
            AnimatorSet.this.reset();
        }

    }
}
