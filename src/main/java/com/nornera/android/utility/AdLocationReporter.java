/*
 * Starts the location engine when an ad click is reported, through a single lazily created
 * instance. getInstance builds it on first use, and its constructor initializes CoreSdk with that
 * context. reportAdLocation then starts LocationEngine with the context CoreSdk holds.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.CoreSdk;
import com.nornera.android.location.engine.LocationEngine;
import com.nornera.android.location.geofencing.GeofencingListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collection;

public class AdLocationReporter implements GeofencingListener
{

	private static AdLocationReporter instance;

	/**
	 * Created on the first call and reused afterwards, so later context arguments are not used.
	 */
	public static AdLocationReporter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AdLocationReporter(context);
		}
		return instance;
	}

	public AdLocationReporter(Context context)
	{
		CoreSdk.init(context);
	}

	public static void reportAd(Context context, Advertisement advertisement)
	{
		getInstance(context).reportAdLocation(advertisement);
	}

	public void reportAdLocation(Advertisement advertisement)
	{
		LocationEngine.start(CoreSdk.getContext());
	}

	@Override
	public void onGeofenceEvent(int transitionType, Collection<SimpleGeofence> triggeringGeofences)
	{
	}

	public String getTag()
	{
		return "cpv";
	}
}
