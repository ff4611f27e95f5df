package com.nornera.android.ads;

/**
 * The ads module's boot receiver, declared for BOOT_COMPLETED (see ManifestChecks).
 */
public class NorneRaReceiver extends AdReceiver
{
}
