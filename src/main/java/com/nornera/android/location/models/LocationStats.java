package com.nornera.android.location.models;

/**
 * Engine statistics that come with each fix. The modules of this package read none of them.
 */
public class LocationStats
{
}
