package com.nornera.android.utility;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Result of an asynchronous SDK operation: exactly one of the two methods is called.
 */
public interface ResultCallback<T>
{
    void onSuccess(T result);

    void onFailure(NorneRaException error);
}
