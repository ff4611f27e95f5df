/*
 * Looks up a stored instance by the class's canonical name and casts it unchecked, so a type
 * mismatch fails with a ClassCastException where the result is assigned.
 */
package com.nornera.android.utility;

import java.util.HashMap;

public class InstanceRegistry
{

    private static HashMap<String, Object> instances = new HashMap<String, Object>();

    public static <T> T getInstance(Class<?> clazz)
    {
        return (T) instances.get(clazz.getCanonicalName());
    }

}
