package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's message bus, over the default EventBus. Subscribers use EventBus's @Subscribe.
 */
public class MessageBus {

    private static final MessageBus instance = new MessageBus();

    private final EventBus bus = EventBus.getDefault();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        return instance;
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
