/*
 * Singleton Observable broadcasting a Boolean state; each postState sets the changed flag first,
 * so the observers are called on every post.
 */
package app.model;

import java.util.Observable;

public class StateNotifier extends Observable {

    private static final StateNotifier instance = new StateNotifier();

    public static StateNotifier getInstance() {
        return instance;
    }

    private StateNotifier() {
    }

    public void postState(boolean state) {
        setChanged();
        notifyObservers(Boolean.valueOf(state));
    }
}
