/*
 * Turns raw accelerometer, magnetometer, gyroscope and proximity readings into step samples for
 * registered listeners. Sensor callbacks only put readings on a queue. A worker thread drains that
 * queue and feeds each reading to a HeadingTracker for orientation. It then rotates accelerometer
 * and heading data into the world frame and passes them to whichever MotionSink the phone's pose
 * currently selects. Sinks report steps back through onSample, which fans them out to step and
 * passive listeners, and location fixes supply the tracker's magnetic declination. Sensors are
 * registered when the first step listener arrives and unregistered when the last leaves, while
 * stop() ends the worker and reports to the module manager.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.hardware.Sensor;

import com.nornera.android.core.log.LogUtils;
import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.LocationStats;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeadReckoner implements LocationModule, SampleListener, LocationFixListener, SensorListener
{
    static final String logTag = LogUtils.getTag(DeadReckoner.class);
    /**
     * Shared unit axes that are only passed to toWorldFrame and dot, never recycled, so they stay
     * valid for the life of the class.
     */
    private static final Vector3 Z_AXIS = Vector3.obtain(0.0, 0.0, 1.0);
    private static final Vector3 Y_AXIS = Vector3.obtain(0.0, 1.0, 0.0);
    /**
     * Carries readings from sensor callbacks to the worker thread; 400 is the capacity handed to
     * EventQueue.
     */
    private final EventQueue<SensorReading> eventQueue;
    private final Set<SampleListener> stepListeners;
    private final Set<SampleListener> passiveListeners;
    private final HeadingTracker headingTracker;
    private StepDetector stepDetector;
    private SidePocketDetector sidePocketDetector;
    private NullSensorListener idleSink;
    /**
     * Written by start and stop paths on the caller's thread and read by the worker loop and
     * onSensorData, hence volatile.
     */
    private volatile boolean running;
    private final LocationEvent locationService;
    private Thread workerThread;
    /**
     * Reassigned after every processed reading and only read on the worker thread, apart from its
     * initial value set here.
     */
    private MotionSink activeSink;
    private boolean faceUp;
    private boolean proximityCovered;

    public DeadReckoner(LocationEvent locationService)
    {
        this.locationService = locationService;
        this.stepDetector = new StepDetector(this);
        this.sidePocketDetector = new SidePocketDetector(this);
        this.idleSink = new NullSensorListener();
        this.activeSink = idleSink;
        this.headingTracker = new HeadingTracker();
        // Copy-on-write, so the worker's onSample can iterate while listeners come and go.
        this.stepListeners = new CopyOnWriteArraySet<SampleListener>();
        this.passiveListeners = new CopyOnWriteArraySet<SampleListener>();
        this.eventQueue = new EventQueue<SensorReading>(400);
        this.faceUp = false;
        // Starting as covered routes readings to the side-pocket detector until a proximity or
        // accelerometer reading says otherwise.
        this.proximityCovered = true;

        this.workerThread = new Thread()
        {
            @Override
            public void run()
            {
                // Polls with a 10 ms sleep when the queue is empty instead of blocking, so an
                // interrupt from stop() only cuts the sleep short and the loop then sees running
                // == false.
                while (running)
                {
                    if (eventQueue.size() > 0)
                    {
                        processEvent(eventQueue.poll());
                    }
                    else
                    {
                        try
                        {
                            sleep(10);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                    // Runs after every iteration, empty or not, so a pending stop request is
                    // acknowledged on the service handler's thread rather than on the worker.
                    DeadReckoner.this.locationService.getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (DeadReckoner.this.locationService.getModuleManager().isStopRequested(DeadReckoner.this))
                            {
                                DeadReckoner.this.locationService.getModuleManager().notifyStopped(DeadReckoner.this);
                            }
                        }
                    });
                }
            }
        };

        // Exceptions escaping the worker are forwarded to the location service through
        // uncaughtException below.
        this.workerThread.setUncaughtExceptionHandler(this);
    }

    @Override
    public void start()
    {
        // Side-pocket direction output is enabled only when the manifest lists a gyroscope;
        // sensors themselves are registered later, on the first addListener.
        this.sidePocketDetector.setSidePocket(hasGyroscope(locationService.getContext()));
        this.locationService.getLocationManager().addFixListener(this);
    }

    private void startSensors()
    {
        if (!this.running)
        {
            if (this.workerThread.getState() != Thread.State.NEW)
            {
                // After stop() the same loop runs on a new thread, once the old one has ended.
                try
                {
                    this.workerThread.join();
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag instead of swallowing it; the replacement thread
                    // is still created and started.
                    Thread.currentThread().interrupt();
                }
                // A Thread is a Runnable, so wrapping the finished thread makes the new one run
                // the same loop body defined in the constructor.
                this.workerThread = new Thread(this.workerThread);
                this.workerThread.setUncaughtExceptionHandler(this);
            }
            this.running = true;
            this.workerThread.start();
        }
        // Registration happens on every call, including when the worker was already running.
        locationService.getSensorManager().register(this, Sensor.TYPE_ACCELEROMETER);
        locationService.getSensorManager().register(this, Sensor.TYPE_MAGNETIC_FIELD);
        locationService.getSensorManager().register(this, Sensor.TYPE_GYROSCOPE);
        locationService.getSensorManager().register(this, Sensor.TYPE_PROXIMITY);
    }

    private void stopSensors()
    {
        locationService.getSensorManager().unregister(this, Sensor.TYPE_ACCELEROMETER);
        locationService.getSensorManager().unregister(this, Sensor.TYPE_MAGNETIC_FIELD);
        locationService.getSensorManager().unregister(this, Sensor.TYPE_GYROSCOPE);
        locationService.getSensorManager().unregister(this, Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void stop()
    {
        // Sensors and the fix listener are removed before running is cleared, so no new readings
        // are queued once the worker is told to exit. A live worker is only interrupted, and the
        // stop is then reported by the check it posts; a worker that never started is reported
        // directly.
        this.stopSensors();
        this.locationService.getLocationManager().removeFixListener(this);
        this.running = false;
        if (this.workerThread.isAlive())
        {
            this.workerThread.interrupt();
        }
        else
        {
            locationService.getModuleManager().notifyStopped(this);
        }
    }

    private boolean hasGyroscope(Context context)
    {
        return ManifestChecker.hasSensor(context, Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void onSensorData(SensorReading sensorEvent)
    {
        // Readings that arrive while the worker is not running are dropped rather than queued.
        if (this.running)
        {
            eventQueue.add(sensorEvent);
        }
    }

    @Override
    public void onLocationFix(LocationResult fixEvent, LocationStats stats, LocationRequest fixRequest)
    {
        // Fixes without coordinates are ignored, and altitude is always passed as 0.
        if (fixEvent.hasCoordinates())
        {
            headingTracker.setLocation(fixEvent.getLatitude(), fixEvent.getLongitude(), 0);
        }
    }

    private void processEvent(SensorReading sensorEvent)
    {
        // Every reading, gyroscope included, reaches the tracker first, so the rotations below
        // already reflect it.
        headingTracker.handleEvent(sensorEvent);
        if (sensorEvent.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            if (sensorEvent.isValid())
            {
                Vector3 sample = sensorEvent.toVector();
                Vector3 wSample = headingTracker.toWorldFrame(sample);
                // Sinks receive the full world-frame vector and, separately, its horizontal x and
                // y components.
                activeSink.addAccelSample(sensorEvent.getTimestamp(), wSample);
                activeSink.addHorizontalAccel(wSample.getX(), wSample.getY());
                wSample.recycle();
                sample.recycle();
                // Rotating the device z axis into the world and dotting it with world up gives the
                // cosine of the tilt; above 0.7, roughly 45 degrees or less, counts as face up.
                Vector3 vUp = headingTracker.toWorldFrame(Z_AXIS);
                faceUp = vUp.dot(Z_AXIS) > 0.7;
                vUp.recycle();
            }
        }
        else if (sensorEvent.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            Vector3 sample = sensorEvent.toVector();
            // Sinks receive the field magnitude through addFieldStrength and the heading vector
            // through addHeading.
            activeSink.addFieldStrength(sample.magnitude());
            Vector3 vForward = getHeadingVector();
            activeSink.addHeading(vForward);
            vForward.recycle();
            sample.recycle();
        }
        else if (sensorEvent.getType() == Sensor.TYPE_PROXIMITY)
        {
            // A reading near zero counts as covered; any other value counts as uncovered.
            proximityCovered = sensorEvent.getFirstValue() < 1e-06;
        }

        // The reading is recycled here, so nothing above may keep a reference to it.
        sensorEvent.recycle();

        // The new sink applies from the next reading on. Face up wins over a covered sensor, and
        // with neither condition the idle sink receives the data.
        if (faceUp)
        {
            activeSink = stepDetector;
        }
        else if (proximityCovered)
        {
            activeSink = sidePocketDetector;
        }
        else
        {
            activeSink = idleSink;
        }
    }

    @Override
    public void onSample(DeviceSample sample)
    {
        // Step listeners are called before passive ones, and a listener registered in both sets
        // receives each sample twice.
        for (SampleListener listener : stepListeners)
        {
            listener.onSample(sample);
        }
        for (SampleListener listener : passiveListeners)
        {
            listener.onSample(sample);
        }
    }

    /**
     * Synchronized so the empty check and sensor start are atomic against removeListener; only the
     * step from zero to one step listener starts sensors, and passive listeners never do.
     */
    public synchronized void addListener(SampleListener listener)
    {
        if (stepListeners.isEmpty())
        {
            startSensors();
        }
        stepListeners.add(listener);
    }

    public synchronized void addPassiveListener(SampleListener listener)
    {
        passiveListeners.add(listener);
    }

    public synchronized void removeListener(SampleListener listener)
    {

        // Sensors are unregistered only when the last step listener leaves; the worker thread
        // keeps running until stop().
        if (stepListeners.contains(listener))
        {
            stepListeners.remove(listener);
            if (stepListeners.isEmpty())
            {
                stopSensors();
            }

        }
        if (passiveListeners.contains(listener))
        {
            passiveListeners.remove(listener);
        }

    }

    public Vector3 getHeadingVector()
    {
        // The caller owns the returned vector and must recycle it, as getHeading and processEvent
        // do.
        return headingTracker.toWorldFrame(Y_AXIS);
    }

    public double getHeading()
    {
        Vector3 headingVector = getHeadingVector();
        Vector2 direction = Vector2.obtain(headingVector.getX(), headingVector.getY());
        // Uses only the world x and y parts of the device y axis, so the angle is taken from world
        // y in the horizontal plane.
        double heading = direction.getAngleFromY();
        direction.recycle();
        headingVector.recycle();
        return heading;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        this.locationService.handleUncaughtException(t, e, this);
    }

    @Override
    public void onIdle() {}

    public boolean isRunning()
    {
        // Reports the worker's liveness, which can stay true for up to one loop iteration after
        // stop() clears running.
        return workerThread.isAlive();
    }
}
