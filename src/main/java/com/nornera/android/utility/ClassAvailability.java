/*
 * Reports whether a class can be loaded by name, and stores each answer in a shared concurrent map
 * so later checks for the same name skip the lookup.
 */
package com.nornera.android.utility;

import com.nornera.android.core.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ClassAvailability
{

    protected static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<String, Boolean>();
    protected static ConcurrentHashMap<Object, Boolean> instanceCache = new ConcurrentHashMap<Object, Boolean>();

    private static final String TAG = LogUtils.getTag(ClassAvailability.class);

    public static boolean isClassAvailable(String className)
    {
        Boolean classAvailable = Boolean.FALSE;

        // Null or blank names return false and are not cached.
        if (className == null || className.trim().isEmpty())
        {
            return classAvailable;
        }

        if (classCache.containsKey(className))
        {
            classAvailable = classCache.get(className);
        } else
        {
            try
            {
                // Class.forName also initializes the class. Only ClassNotFoundException counts as
                // absent and is cached as false; errors such as a failing static initializer
                // propagate and nothing is cached.
                Class.forName(className);
                classAvailable = Boolean.TRUE;
            } catch (ClassNotFoundException ignored)
            {

            }
            classCache.put(className, classAvailable);
        }

        return classAvailable;
    }

}
