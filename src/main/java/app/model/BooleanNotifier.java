/*
 * Process-wide Observable singleton that broadcasts a boolean to every registered observer.
 */
package app.model;

import java.util.Observable;

public class BooleanNotifier extends Observable {

    private static final BooleanNotifier instance = new BooleanNotifier();

    public static BooleanNotifier getInstance() {
        return instance;
    }

    private BooleanNotifier() {
    }

    public void postFlag(boolean flag) {
        // Observable skips notification unless the changed flag is set, and notifyObservers clears
        // it again.
        setChanged();
        notifyObservers(Boolean.valueOf(flag));
    }
}
