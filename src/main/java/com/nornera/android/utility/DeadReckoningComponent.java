/*
 * Moves a reported position between location fixes by using motion samples, on the engine's
 * scheduler. onLocationFix stores each fix, rebuilds the map model when the provider changes, and
 * either snaps the offset to the fix or records the remaining displacement toward it. onSample
 * adds each mapped motion step to the offset while active. A repeating tick task slides the offset
 * toward the fix in bounded steps, then reports the pending fix placed at the offset to the
 * listeners. start must run before any input arrives; stop cancels the ticks and unregisters the
 * component.
 */
package com.nornera.android.utility;

import android.os.SystemClock;

import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.LocationStats;
import com.nornera.android.location.models.ProviderStatus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DeadReckoningComponent implements LocationComponent, SampleListener, LocationFixListener, Thread.UncaughtExceptionHandler
{
    private static final long STALE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30); // 30 seconds

    private long lastClampTime;

    private double maxStep;

    private com.nornera.android.location.models.MapModel model;

    /**
     * Remaining gap, in map units, from the offset to the latest fix position; clampDisplacement
     * moves it into the offset a bounded step at a time.
     */
    private Vector2 displacement;

    /**
     * Reported position, moved by motion samples and clamp steps, together with the count of the
     * fix it was last snapped to.
     */
    private final PositionSample offset;

    private String providerId;

    private final Set<LocationUpdateListener> listeners;

    private LocationAccuracy priority;

    private LocationResult lastLocation;

    private LocationRequest lastDetails;

    private boolean active;

    private DeferredTask tickTask;

    private boolean tickScheduled;

    /**
     * Fix to be reported on each tick; null before the first fine fix and after a stale report.
     */
    private LocationResult pendingLocation;

    private final LocationEvent locationService;

    public DeadReckoningComponent(LocationEvent locationService)
    {
        this.locationService = locationService;

        // Non-fine priorities tick every 60 s, so reports stay sparse until setPriority is called.
        priority = LocationAccuracy.POWER_SAVING;

        offset = new PositionSample(0, 0, 0, 0);

        displacement = new Vector2(0, 0);

        tickScheduled = false;

        active = false;

        listeners = new HashSet<LocationUpdateListener>();
    }

    @Override
    public void start()
    {
        locationService.getMotionTracker().addListener(this);
        locationService.getLocationSource().addFixListener(this);
    }

    @Override
    public void stop()
    {
        // Clearing the listeners first means that a tick already running reports to nobody;
        // scheduleTicks then cancels the scheduled task and leaves a new, unscheduled one in its
        // place.
        listeners.clear();
        scheduleTicks();
        locationService.getComponentManager().unregister(this);
    }

    @Override
    public void destroy()
    {
        // Do nothing
    }

    public void addListener(LocationUpdateListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(LocationUpdateListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onLocationFix(LocationResult location, LocationStats stats, LocationRequest details)
    {
        lastDetails = details;

        lastLocation = location;

        if (location.hasFineLocation())
        {
            // Check if the location provider has changed (or been invalidated)
            boolean refreshModel = model == null || model.hasChanged(location.getProviderId());

            // The model is kept across fixes from one provider, so a new transform is built only
            // on the first fine fix or a change of provider.
            if (refreshModel)
            {
                model = new com.nornera.android.location.models.MapModel(location.getProviderId(),
                        new com.nornera.android.location.models.MapTransform(
                                location.getMapOriginX(), location.getMapOriginY(), location.getMapScale(), location.getMapRotation(), location.getMapAccuracy()));
            }

            // Re-evaluate activation when the model changed or we are inactive
            if (refreshModel || !isActive())
            {
                if (model.isEnabled())
                {
                    activate();
                }
                else
                {
                    deactivate();
                }
            }

            // When there is no pending fix, the last update time is 0 and the state counts as
            // stale, so the first fix, or the first after a stale report, always snaps the offset.
            if (isStale() || isNewLocation(location))
            {
                offset.setX(location.getX().floatValue());
                offset.setY(location.getY().floatValue());
                offset.setCount(location.getCount().intValue());
            }
            else if (location.getCount().intValue() == offset.getCount())
            {
                // Update cumulative displacement between this point and the last one
                updateDisplacement(location.getPosition());
            }

            pendingLocation = location;
            providerId = location.getProviderId();

            // Restart ticks if they are not running, or on every location at fine priority
            if (!tickScheduled || priority != LocationAccuracy.FINE)
            {
                // At any priority except FINE, every fine fix restarts the ticks, so it is
                // reported at once instead of after up to 60 s; at FINE, a running 100 ms loop is
                // left as it is.
                scheduleTicks();
                tickScheduled = true;
                locationService.getScheduler().schedule(this, tickTask);
            }
        }
        else if (!isActive())
        {
            notifyListeners(lastLocation, lastDetails);
        }
    }

    @Override
    public void onSample(DeviceSample sample)
    {
        if (isActive())
        {
            Vector2 vector = sample.toVector();
            // The model turns the walked metres into map units along the map's rotation.
            offset.offsetBy(model.transform(vector));
            vector.recycle();
        }
    }

    public void updateDisplacement(PositionSample fix)
    {
        displacement = new Vector2(fix.getX() - offset.getX(),
                fix.getY() - offset.getY());

        // The gap is closed in about eight clamp steps, and in steps of no less than 2 m when the
        // map is usable. For example, a gap of 16 units gives steps of 2, but a scale of 3 units
        // per metre raises each step to 6.
        maxStep = displacement.getLength() / 8;

        if (model.isEnabled())
        {
            maxStep = Math.max(maxStep, model.toMapDistance(2.0));
        }
    }

    public void setPriority(LocationAccuracy priority)
    {
        this.priority = priority;
        scheduleTicks();

        if (lastLocation != null)
        {
            tickScheduled = true;
            locationService.getScheduler().schedule(this, tickTask);
        }
    }

    public synchronized boolean isActive()
    {
        return active && model.isEnabled();
    }

    private void scheduleTicks()
    {
        if (tickTask != null)
        {
            tickTask.cancel();
            tickScheduled = false;
        }

        tickTask = new DeferredTask()
        {
            @Override
            public void execute()
            {
                final long thisTime = SystemClock.elapsedRealtime();

                // At 100 ms ticks a clamp happens only when hasElapsed reports 700 ms since the
                // last one; at 60 s ticks every tick clamps.
                if (IdGenerator.hasElapsed(lastClampTime, 700L))
                {
                    clampDisplacement();
                    lastClampTime = thisTime;
                }

                // A fix older than 30 s is reported once as it stands, without any motion applied,
                // and then dropped.
                if (isStale() && pendingLocation != null)
                {
                    // Deactivate and report the last location result
                    deactivate();
                    notifyListeners(lastLocation, lastDetails);
                    pendingLocation = null;
                }
                else if (pendingLocation != null)
                {
                    // Formulate result and report
                    pendingLocation.setPosition(offset);

                    if (locationService.getSettings().isDeadReckoningEnabled())
                    {
                        // Convert angle from 0 / 2PI to -PI/+PI and set for the report
                        double orientation = locationService.getMotionTracker().getHeading() - model.getRotation();
                        // The remainder against 2π lies between -π and π. For example, a heading
                        // of 6.0 with a map rotation of 0.5 gives 5.5, which wraps to about -0.78.
                        double wrapped = Math.IEEEremainder(orientation, Math.PI * 2);
                        pendingLocation.setOrientation(Float.valueOf((float) wrapped));

                        // Note that this location result has been deadreckoned (not an accurate reading)
                        ProviderStatus deadreckoningStatus = new ProviderStatus(ProviderStatus.Type.DEAD_RECKONING);
                        deadreckoningStatus.setAvailable(true);
                        // The status goes into the request shared with the fix, so listeners can
                        // tell that the position was estimated.
                        lastDetails.putStatus(deadreckoningStatus);
                    }

                    notifyListeners(pendingLocation, lastDetails);
                }
                // Each run schedules itself again, and the delay is read on every run, so a change
                // of priority takes effect on the next tick.
                locationService.getScheduler().scheduleDelayed(DeadReckoningComponent.this, tickTask, getTickInterval(), TimeUnit.MILLISECONDS);
            }
        };
    }

    private void notifyListeners(com.nornera.android.location.models.LocationResult result,
                                 com.nornera.android.location.models.LocationRequest details)
    {
        for (LocationUpdateListener listener : listeners)
        {
            listener.onLocation(result, details);
        }
    }

    /**
     * Reduce cumulative displacement by at most the maximum step size.
     */
    private void clampDisplacement()
    {
        Vector2 displacementStep = displacement.copy();
        double lengthStep = displacementStep.getLength();
        if (lengthStep > maxStep)
        {
            // Example: a displacement of (6, 8) has length 10, so with a maxStep of 2 the step
            // becomes (1.2, 1.6) and (4.8, 6.4) remains.
            displacementStep.divideInPlace(lengthStep).scaleInPlace(maxStep);
        }
        // Subtract cumulative displacement for this tick interval
        displacement = displacement.subtract(displacementStep);
        // Add displacement to the render offset
        offset.offsetBy(displacementStep);
    }

    private boolean isStale()
    {
        // Compares wall-clock time against the timestamp of the pending fix, so both must be in
        // the same milliseconds.
        return System.currentTimeMillis() - getLastUpdateTime() > STALE_TIMEOUT_MS;
    }

    private boolean isNewLocation(LocationResult result)
    {
        // A fix counts as new when no provider has been seen yet, when the provider changed, or
        // when its count differs from the one the offset was snapped to.
        return providerId == null ||
                !result.getProviderId().equals(providerId) ||
                offset.getCount() != result.getCount().intValue();
    }

    private long getLastUpdateTime()
    {
        return pendingLocation != null ? pendingLocation.getTimestamp() : 0;
    }

    private long getTickInterval()
    {
        // FINE ticks every 100 ms; every other priority, and null, ticks every 60 s.
        long interval = 60 * 1000;
        if (priority != null)
        {
            switch (priority)
            {
                case FINE:
                    interval = 100;
                    break;
                default:
                    break;
            }
        }
        return interval;
    }

    private synchronized void activate()
    {
        active = true;
    }

    private synchronized void deactivate()
    {
        active = false;
    }

   
    @Override
	public void uncaughtException(Thread thread, Throwable ex) 
    {
		// Passes this component along so the engine knows which component failed.
		locationService.handleUncaughtException(thread, ex, this);
	}
}
