/*
 * Receives a named action and the arguments the notifier passed.
 */
package app.observer;

public interface PenguenObserver {
    public void update(String action,Object ... data);
}
