/*
 * Runs the dead-reckoning pipeline of a LocationEvent engine under Robolectric, using synthetic
 * sensor streams and hand-built samples. The first test feeds walk() readings into the engine's
 * sensor manager and waits, through the Steps monitor, until the tracker has emitted step samples.
 * It then checks that the tracker works again after a stop and start, and that listeners which
 * remove themselves during delivery still receive a sample. The second test gives a
 * DeadReckoningComponent an indoor fix and one step, and checks the reported position, orientation
 * and provider status. It then checks how a later fix is approached in bounded moves as
 * main-looper time advances, driven by ShadowLooperIdle.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.engine.EngineSensorManager;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.LocationStats;
import com.nornera.android.location.models.ProviderStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeadReckoningTest
{
    /**
     * Collects samples under its own monitor, so the sensor thread adding samples and the test
     * thread reading them never touch the list at the same time.
     */
    static class Steps implements SampleListener
    {
        final List<DeviceSample> samples = new ArrayList<DeviceSample>();

        @Override
        public synchronized void onSample(DeviceSample sample)
        {
            samples.add(sample);
        }

        /**
         * Polls rather than blocking on a notify, because onSample never notifies: each wait(50)
         * returns at the latest after 50 ms, and the loop gives up once 10 s have passed even if
         * fewer than count samples came in.
         */
        synchronized List<DeviceSample> await(int count) throws InterruptedException
        {
            long end = System.currentTimeMillis() + 10000;
            while (samples.size() < count && System.currentTimeMillis() < end)
            {
                wait(50);
            }
            // Returns a copy, so samples delivered after this point do not change the list the
            // caller iterates.
            return new ArrayList<DeviceSample>(samples);
        }
    }

    /**
     * A phone held flat, top to the north, at 50 Hz: 2 steps/s of vertical acceleration, the
     * earth's field of (0, 20, -40) µT and no rotation. Fed at four times the real rate.
     */
    private static void walk(EngineSensorManager sensors, double start, int samples) throws InterruptedException
    {
        // Each pass is 0.02 s of sensor time (50 Hz), and the 5 ms sleep paces that at a quarter
        // of real time; for example, 300 samples cover 6 s of sensor time in about 1.5 s.
        for (int i = 0; i < samples; i++)
        {
            double t = start + i * 0.02;
            // sin(4πt) has a period of 0.5 s, so the vertical acceleration peaks twice per sensor
            // second, which is the 2 steps/s the tracker should detect.
            sensors.dispatch(SensorReading.obtain(Sensor.TYPE_ACCELEROMETER, t, 0f, 0f, (float) (9.81 + 3 * Math.sin(4 * Math.PI * t))));
            sensors.dispatch(SensorReading.obtain(Sensor.TYPE_MAGNETIC_FIELD, t, 0f, 20f, -40f));
            sensors.dispatch(SensorReading.obtain(Sensor.TYPE_GYROSCOPE, t, 0f, 0f, 0f));
            Thread.sleep(5);
        }
    }

    @Test
    public void sensorsOfAWalkGiveStepSamplesAlongTheHeading() throws Exception
    {
        LocationEvent engine = new LocationEvent(RuntimeEnvironment.getApplication());
        DeadReckoner tracker = engine.getMotionTracker();
        tracker.start();
        Steps first = new Steps();
        tracker.addListener(first);
        walk(engine.getSensorManager(), 100, 300);
        // 300 samples at 2 steps/s give about 12 steps, so waiting for 8 leaves room for steps the
        // detector needs to warm up on.
        List<DeviceSample> steps = first.await(8);
        assertTrue(steps.size() >= 8);
        for (DeviceSample step : steps)
        {
            assertEquals(ActivityModel.Kind.HAND, step.build().getMode());
            // A walk toward north gives a step angle of π/2, while getHeading reports 0 for the
            // same direction, so the two values count from different zero points.
            assertEquals(Math.PI / 2, step.toVector().getAngle(), 0.01);
        }
        assertEquals(0, tracker.getHeading(), 0.01);

        // Stopped and started again, the tracker serves a new listener.
        tracker.removeListener(first);
        // Stopping and then starting the same tracker checks that a restart resumes sample
        // delivery to listeners added afterwards.
        tracker.stop();
        tracker.start();
        Steps second = new Steps();
        tracker.addListener(second);
        // Starts at 110 s, after the first walk ended at 100 + 300 × 0.02 = 106 s, so sensor
        // timestamps keep increasing across the restart.
        walk(engine.getSensorManager(), 110, 200);
        assertFalse(second.await(3).isEmpty());
        tracker.stop();
        // The loop waits until the tracker reports it has stopped, and the looper is then drained,
        // so no delivery still in flight can reach the listeners added below.
        while (tracker.isRunning())
        {
            Thread.sleep(5);
        }
        ShadowLooperIdle.now();

        // Listeners that drop themselves on their first step each get that step.
        final List<DeviceSample> got = new ArrayList<DeviceSample>();
        for (int i = 0; i < 2; i++)
        {
            tracker.addPassiveListener(new SampleListener()
            {
                @Override
                public void onSample(DeviceSample sample)
                {
                    got.add(sample);
                    tracker.removeListener(this);
                }
            });
        }
        // Calls onSample directly with an already-captured sample, so delivery is tested without
        // any sensor input.
        tracker.onSample(steps.get(0));
        tracker.onSample(steps.get(0));
        // A total of two means each self-removing listener heard exactly one sample across the two
        // calls.
        assertEquals(2, got.size());
    }

    @Test
    public void fixPlusStepsGiveADeadReckonedPosition() throws Exception
    {
        ShadowLooperIdle.forSeconds(2);
        LocationEvent engine = new LocationEvent(RuntimeEnvironment.getApplication());
        DeadReckoningComponent reckoner = new DeadReckoningComponent(engine);
        final List<LocationResult> reports = new ArrayList<LocationResult>();
        final List<LocationRequest> requests = new ArrayList<LocationRequest>();
        reckoner.addListener(new LocationUpdateListener()
        {
            @Override
            public void onLocation(LocationResult result, LocationRequest request)
            {
                reports.add(result);
                requests.add(request);
            }
        });
        // An indoor fix at (10, 20) on a map of 2 units per metre, turned a quarter clockwise.
        String fix = "{\"provider_id\":\"mall\",\"x\":10,\"y\":20,\"count\":1,\"map_scale\":2,\"map_rotation\":"
                + (Math.PI / 2) + ",\"timestamp\":" + System.currentTimeMillis() + "}";
        // This exact request instance is passed with the fix, so the listener can be checked to
        // receive it back unchanged.
        LocationRequest request = new LocationRequest();
        reckoner.onLocationFix(new LocationResult(new JSONObject(fix)), new LocationStats(), request);
        // One step north, 0.44 m long.
        reckoner.onSample(new DeviceSample(ActivityModel.Kind.HAND, Math.PI / 2, 0, 0.5, 2, 0, 1, 1));
        // Reports are posted to the main looper, so they only reach the listener once the looper
        // is drained.
        ShadowLooperIdle.now();

        LocationResult report = reports.get(reports.size() - 1);
        // The request handed to onLocationFix is the one passed on to the listener with the
        // report.
        assertSame(request, requests.get(0));
        // Worked numbers: 0.44 m × 2 units/m = 0.88 units; with the map turned a quarter
        // clockwise, north points along map −x, so x drops from 10 to 9.12 while y stays 20 and
        // the orientation is −π/2.
        assertEquals(10 - 0.88, report.getX(), 1e-4);
        assertEquals(20, report.getY(), 1e-4);
        assertEquals(-Math.PI / 2, report.getOrientation(), 1e-4);
        // Once a step has been reckoned, the request shows the dead-reckoning provider as
        // available.
        assertTrue(request.getStatus(ProviderStatus.Type.DEAD_RECKONING).isAvailable());

        // A later fix of the same count 8 units east is closed up in steps of at most 4 units
        // (2 m), one step per 700 ms.
        ShadowLooperIdle.forSeconds(1);
        // Places the new fix at 17.12, exactly 8 units east of the reckoned 9.12, with the count
        // unchanged.
        String same = fix.replace("\"x\":10", "\"x\":" + (18 - 0.88));
        reckoner.onLocationFix(new LocationResult(new JSONObject(same)), new LocationStats(), request);
        ShadowLooperIdle.now();
        // The first move is capped at 4 units (2 m × 2 units/m), giving 9.12 + 4 = 13.12.
        assertEquals(10 - 0.88 + 4, reports.get(reports.size() - 1).getX(), 1e-3);
        reckoner.setPriority(LocationAccuracy.FINE);
        // Only 500 ms have passed since the first move, less than the 700 ms step interval, so no
        // further move is reported yet.
        ShadowLooperIdle.forMillis(500);
        assertEquals(10 - 0.88 + 4, reports.get(reports.size() - 1).getX(), 1e-3);
        // After 1500 ms two more steps could be due, but only 4 units remain, so the position
        // lands exactly on the fix at 17.12.
        ShadowLooperIdle.forMillis(1000);
        assertEquals(18 - 0.88, reports.get(reports.size() - 1).getX(), 1e-3);
        // A LocationResult built without JSON has no position.
        assertNull(new LocationResult().getPosition());
    }

    /**
     * Runs main-looper tasks, either those due now or those falling due as the looper clock
     * advances, so posted reports get delivered.
     */
    static final class ShadowLooperIdle
    {
        static void now()
        {
            // Runs the tasks that are due without moving the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
        }

        static void forMillis(long millis)
        {
            // Advances the looper clock by the given time and runs every task that falls due along
            // the way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        static void forSeconds(long seconds)
        {
            forMillis(seconds * 1000);
        }
    }
}
