/*
 * Lists the location accuracy levels, each with a fixed rank from 0 to 4 and a display label;
 * moreAccurate picks the higher-ranked of two values and treats null as absent.
 */
package com.nornera.android.utility;

/**
 * Possible location types
 *
 */
public enum LocationAccuracy
{
    POWER_SAVING(0, true), COARSE(1, true), CROWDSOURCING(2, true), FINE(3, true), SMART_TRACKING(4, true);
    private int rank;
    private boolean enabled;

    LocationAccuracy(int rank, boolean enabled)
    {
        this.rank = rank;
        this.enabled = enabled;
    }

    /**
     * If both arguments are null the result is null, and if only one is null the other is
     * returned. Otherwise the larger rank is mapped back to its constant, so COARSE (1) and FINE
     * (3) give FINE.
     */
    public static LocationAccuracy moreAccurate(LocationAccuracy a, LocationAccuracy b)
    {
        if (a == null)
        {
            return b;
        }
        else if (b == null)
        {
            b = a;
        }
        else
        {
            switch (Math.max(a.rank, b.rank))
            {
                case 0:
                    b = POWER_SAVING;
                    break;
                case 1:
                    b = COARSE;
                    break;
                case 2:
                    b = CROWDSOURCING;
                    break;
                case 3:
                    b = FINE;
                    break;
                case 4:
                    b = SMART_TRACKING;
                    break;
                default:
                    b = null;
                    break;
            }
        }
        return b;
    }

    @Override
    public String toString()
    {
        // These labels are for display and differ from the constant names, for example "Power
        // Saving" for POWER_SAVING.
        switch (this)
        {
            case POWER_SAVING:
                return "Power Saving";
            case COARSE:
                return "Coarse";
            case CROWDSOURCING:
                return "CrowdSourcing";
            case FINE:
                return "Fine";
            case SMART_TRACKING:
                return "SmartTracking";
            default:
                return null;
        }
    }
}
