/*
 * Process-wide registry that maps an action name to the observers subscribed to it and delivers
 * notifications to them. Observers subscribe per action, and removing an observer without naming
 * an action drops it from every list.
 */
package app.observer;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PenguenSubscription {
    public static PenguenSubscription instance;
    /**
     * Each action keeps its own Vector, and a list may stay in the map empty after removals.
     */
    private ConcurrentHashMap<String, Vector<PenguenObserver>> observers = new ConcurrentHashMap<String, Vector<PenguenObserver>>();
    public static PenguenSubscription getInstance() {
        if (instance == null) {
            instance = new PenguenSubscription();
        }
        return instance;
    }

    public void addObserver(String action,PenguenObserver observer) {
        // putIfAbsent keeps an existing list. The contains check stops the same observer from
        // being added twice to one action.
        observers.putIfAbsent(action,new Vector<PenguenObserver>());

        if (! observers.get(action).contains(observer)) {
            observers.get(action).add(observer);
        }
    }

    public void removeObserver(String action,PenguenObserver observer) {
        if (observers.containsKey(action)) {
            observers.get(action).remove(observer);
        }
    }

    public void removeObserver(PenguenObserver observer) {
        for (Map.Entry<String, Vector<PenguenObserver>> entry : observers.entrySet()) {
            entry.getValue().removeElement(observer);
        }
    }

    /**
     * Observers are called in registration order. Actions nobody subscribed to are ignored. The
     * observers registered when the call starts are all called, even if one of them unregisters.
     */
    public void notifyObservers(String action,Object ... data) {
        if (observers.containsKey(action)) {
            Vector<PenguenObserver> obs = new Vector<PenguenObserver>(observers.get(action));
            for (int i = 0; i < obs.size(); i++) {
                // Every observer receives the same data array that was passed to notifyObservers.
                obs.get(i).update(action,data);
            }
        }
    }
}
