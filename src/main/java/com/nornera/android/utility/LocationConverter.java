package com.nornera.android.utility;

import com.nornera.android.location.LocationEvent;

/**
 * Interface for converting location events to any other representation.
 */
public interface LocationConverter<T>
{
    /**
     * Implementations choose the target type T.
     */
    T convert(LocationEvent location);
}
