package com.nornera.android.location.listeners;

/**
 * Common type of the listeners that location dispatchers deliver to.
 */
public interface BaseListener
{
}
