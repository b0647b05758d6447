/*
 * Singleton Observable that pushes either a Boolean or a String to the same observers, so each
 * observer must check the argument's type.
 */
package app.model;

import java.util.Observable;

public class EventNotifier extends Observable {

    private static final EventNotifier instance = new EventNotifier();

    public static EventNotifier getInstance() {
        return instance;
    }

    private EventNotifier() {
    }

    public void postFlag(boolean flag) {
        setChanged();
        notifyObservers(Boolean.valueOf(flag));
    }

    public void postMessage(String message) {
        setChanged();
        notifyObservers(message);
    }
}
