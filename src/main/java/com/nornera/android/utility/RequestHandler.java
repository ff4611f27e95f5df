package com.nornera.android.utility;

/**
 * Runs one request, blocking the calling thread.
 */
public interface RequestHandler
{
    ServerResponse execute();
}
