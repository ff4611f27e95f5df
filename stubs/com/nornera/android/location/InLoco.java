// Stand-in for the location SDK's entry class. The utility code only checks that this class is
// present (LocationAvailability.isInLocoPresent) to know that the location SDK ships with the app.
package com.nornera.android.location;

public final class InLoco
{
    private InLoco()
    {
    }
}
