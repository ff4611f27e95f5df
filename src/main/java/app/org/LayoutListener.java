/*
 * Callback taking an integer action code and an optional extra object.
 */
package app.org;

public interface LayoutListener {
    public void onAction(int action,Object extra);
}
