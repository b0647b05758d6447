/*
 * Checks an AnimatorSet built from Steps inside a Robolectric activity by advancing the main
 * looper's clock. The test asserts that sequential play delays the second step by the first one's
 * duration and that both views reach their target alpha. It also checks that the set's listener
 * hears one start and one end per run, that a second start replays with a changed target, and that
 * setDuration on a finished set reaches its step.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viewanimator.Step;
import viewanimator.StepListener;

@RunWith(RobolectricTestRunner.class)
public class AnimatorSetTest {

    @Test
    public void runsStepsInOrderAndReportsTheSetOnceAndCanRunAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        root.addView(first);
        root.addView(second);
        // Attaching the views to a shown activity lets their animators run.
        activity.setContentView(root);
        final List<String> events = new ArrayList<>();

        Step a = new Step(first).setDuration(100);
        a.animator().alpha(0f);
        Step b = new Step(second).setDuration(100);
        b.animator().alpha(0f);
        AnimatorSet set = new AnimatorSet().playSequentially(a, b).setListener(new StepListener() {
            @Override
            public void onStart(View view) { events.add("start"); }

            @Override
            public void onEnd(View view) { events.add("end"); }
        });
        set.start();
        // The second step waits for the first one's duration.
        assertEquals(100, b.animator().getStartDelay());
        // 300 ms covers both 100 ms steps run back to back, which end at 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, first.getAlpha(), 0f);
        assertEquals(0f, second.getAlpha(), 0f);
        assertEquals(List.of("start", "end"), events);

        // Only the first view is reset and given a new target, so the second run's effect can be
        // read from its alpha.
        first.setAlpha(1f);
        a.animator().alpha(0.5f);
        set.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0.5f, first.getAlpha(), 0f);
        // Each run adds exactly one start and one end.
        assertEquals(List.of("start", "end", "start", "end"), events);

        // A set with no listener takes changes again once its run has ended.
        View third = new View(activity);
        root.addView(third);
        Step c = new Step(third).setDuration(100);
        c.animator().alpha(0f);
        AnimatorSet plain = new AnimatorSet().add(c);
        plain.start();
        // Lets this run end before the duration is changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        plain.setDuration(200).start();
        // The set's new duration is passed on to its step.
        assertEquals(200, c.getDuration());
    }
}
