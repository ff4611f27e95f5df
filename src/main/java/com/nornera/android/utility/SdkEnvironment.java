/*
 * Names the SDK's features as SdkTask constants, each made from a fixed string, and nests them in
 * a holder class that cannot be instantiated.
 */
package com.nornera.android.utility;

import com.nornera.android.core.SdkTask;

/**
 * The SDK's modules.
 */
public final class SdkEnvironment
{
    private SdkEnvironment()
    {
    }

    /**
     * The primary location feature pulls in the others when it initializes.
     */
    public static final class Features
    {
        /**
         * Each constant is created once, when Features loads, so every caller shares the same
         * instance.
         */
        public static final SdkTask LOCATION_FEATURE_PRIMARY = new SdkTask("location");
        public static final SdkTask FEATURE_CONFIGURABLE_MODELS = new SdkTask("configurable_models");
        public static final SdkTask FEATURE_LOCATION = new SdkTask("location_updates");
        public static final SdkTask FEATURE_CROWDSOURCING = new SdkTask("crowdsourcing");
        public static final SdkTask FEATURE_GEOFENCING = new SdkTask("geofencing");
        public static final SdkTask FEATURE_CRASH_REPORTING = new SdkTask("crash_reporting");

        /**
         * Private so that Features only ever serves as a holder of constants.
         */
        private Features()
        {
        }
    }
}
