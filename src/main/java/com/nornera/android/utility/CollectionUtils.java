/*
 * Null-tolerant helpers: addIfNotNull skips null objects and otherwise returns the result of add,
 * such as false for a Set duplicate; isEmpty treats a null collection as empty.
 */
package com.nornera.android.utility;

import java.util.Collection;

public class CollectionUtils
{

    public static <T> boolean addIfNotNull(Collection<T> collection, T object)
    {
        return object != null && collection.add(object);
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }
}
