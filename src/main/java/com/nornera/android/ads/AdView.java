package com.nornera.android.ads;

/**
 * A view that shows an ad; implementations are android.view.View subclasses.
 */
public interface AdView
{
    AdType getType();
}
