/*
 * Process-wide countdown shared through Observable: callers set an order id, target, labels and a
 * state of 1 or 2, then call start with a duration. A Handler ticks once a second, recomputes the
 * time left from the start moment, stores it as minutes-and-seconds text and notifies observers
 * with it. The state must already be active when start is called, or the first tick ends the
 * countdown. When time runs out or the state stops being active, ticking stops and the fields are
 * cleared.
 */
package app.model;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Observable;

public class CountdownTimer extends Observable {

    private static final CountdownTimer instance = new CountdownTimer();
    private String label;
    private Date startDate;
    private Order target;
    private String orderId;

    private String remaining;
    private String subtitle;
    private String tag;
    private short state;
    private long durationMillis;
    /**
     * Created during class initialization; the one-argument Handler constructor binds to the
     * Looper of the thread doing that, and every tick runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            boolean hasNext;
            Date now = new Date();
            // Time left is measured from startDate rather than counted down, so a late tick does
            // not drift: 90 s started 25 s ago leaves 65000 ms, shown as 1分5秒.
            long leaveTime = (startDate.getTime() + durationMillis) - now.getTime();
            if (leaveTime < 0 || !isActive()) {
                hasNext = false;
            } else {
                long leaveSeconds = leaveTime / 1000;
                remaining = (leaveSeconds / 60) + "分" + (leaveSeconds % 60) + "秒";
                handler.sendEmptyMessageDelayed(0, 1000);
                hasNext = true;
            }
            if (!hasNext) {
                handler.removeMessages(0);
                // An application reset meanwhile is not reset again: a new one may already hold its order id.
                if (isActive()) reset();
            }
            // Observers are notified on every tick, including the final one, which carries the
            // last remaining text unchanged.
            CountdownTimer.instance.setChanged();
            CountdownTimer.instance.notifyObservers(remaining);

            return false;
        }
    });

    public static CountdownTimer getInstance() {
        return instance;
    }

    private CountdownTimer() {
    }

    public String getLabel() {
        return this.label;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public short getState() {
        return this.state;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getRemaining() {
        return this.remaining;
    }

    public String getTag() {
        return this.tag;
    }

    public Order getTarget() {
        return this.target;
    }

    public boolean isActive() {
        // States 1 and 2 count as running; reset sets 0.
        return this.state == 2 || this.state == 1;
    }

    public void reset() {
        // Clears the order and display fields and the duration, but leaves remaining and startDate
        // as they were.
        this.orderId = null;
        this.target = null;
        this.tag = null;
        this.subtitle = null;
        this.label = null;
        this.state = (short) 0;
        this.durationMillis = 0;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDeadline(Date deadline) {
    }

    public void start(long durationMillis) {
        this.durationMillis = durationMillis;
        this.startDate = new Date();
        // A running countdown's pending tick is dropped, so only one tick chain runs.
        this.handler.removeMessages(0);
        // The first tick runs right away, so observers get a value before a second has passed.
        this.handler.sendEmptyMessage(0);
    }

    public void setState(short state) {
        this.state = state;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTarget(Order target) {
        this.target = target;
    }
}
