/*
 * Mutable box for one value, null until set, so a final reference can carry a value that is
 * changed later.
 */
package com.nornera.android.utility;

public class Holder<T>
{
    private T value;

    public Holder()
    {
    }

    public Holder(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
