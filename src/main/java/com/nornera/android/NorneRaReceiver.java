package com.nornera.android;

/**
 * The SDK-wide boot receiver, declared for BOOT_COMPLETED (see ManifestChecks).
 */
public class NorneRaReceiver extends com.nornera.android.ads.AdReceiver
{
}
