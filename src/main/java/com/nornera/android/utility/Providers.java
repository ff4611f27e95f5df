/*
 * Holds a generic Provider whose get supplies a value of type T on demand.
 */
package com.nornera.android.utility;

public interface Providers
{

    interface Provider<T>
    {
        T get();
    }

}
