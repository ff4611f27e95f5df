package com.nornera.android.core.exception;

import com.nornera.android.utility.ServerResponse;

/**
 * Hears the responses of requests that did not succeed, e.g. to drop credentials on a 401.
 */
public interface ErrorHandlerManager
{
    void onErrorResponse(ServerResponse response);
}
