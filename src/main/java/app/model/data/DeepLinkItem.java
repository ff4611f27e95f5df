/*
 * Plain holder of four public deep-link strings, with no logic of its own.
 */
package app.model.data;

public class DeepLinkItem {
    public String AccessCode;
    public String EventType;
    public String Guid;
    public String Type;
}
