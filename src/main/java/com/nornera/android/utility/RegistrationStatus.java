/*
 * Per-URL state in AdRegistrar; REGISTERED and REGISTERING block another send.
 */
package com.nornera.android.utility;

public enum RegistrationStatus
{
	REGISTERED, UNREGISTERED, REGISTERING,FAILURE
}
