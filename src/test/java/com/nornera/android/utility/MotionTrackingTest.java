package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MotionTrackingTest
{
    private final List<DeviceSample> steps = new ArrayList<DeviceSample>();
    private final SampleListener collector = new SampleListener()
    {
        @Override
        public void onSample(DeviceSample sample)
        {
            steps.add(sample);
        }
    };

    private static double bump(double phase, double centre, double width)
    {
        double d = (phase - centre) / width;
        return Math.exp(-d * d);
    }

    @Test
    public void handHeldWalkGivesStepsAlongTheHeading()
    {
        StepDetector detector = new StepDetector(collector);
        // 6 s at 50 Hz of a 2 steps/s walk; the heading points to world +y.
        for (int i = 0; i < 300; i++)
        {
            double t = 100 + i * 0.02;
            detector.addHeading(Vector3.obtain(0, 1, 0));
            detector.addAccelSample(t, Vector3.obtain(0.3, 0.2, 9.81 + 3 * Math.sin(4 * Math.PI * (t - 100))));
        }
        assertEquals(11, steps.size());
        for (DeviceSample step : steps)
        {
            assertEquals(ActivityModel.Kind.HAND, step.build().getMode());
            Vector2 v = step.toVector();
            assertEquals(Math.PI / 2, v.getAngle(), 1e-9);
            assertTrue(v.getLength() > 0.5 && v.getLength() < 0.88);
        }
        assertEquals(500, steps.get(2).build().getTimestamp() - steps.get(1).build().getTimestamp());
    }

    @Test
    public void pocketWalkGivesOneStepPerStrideAlongTheSwing()
    {
        SidePocketDetector detector = new SidePocketDetector(collector);
        detector.setSidePocket(true);
        // 10 s at 50 Hz; each 1.1 s stride has a dip and a spike for each leg, and the phone
        // swings back and forth along (0.6, 0.8).
        for (int i = 0; i < 500; i++)
        {
            double t = 100 + i * 0.02;
            double p = ((t - 100) % 1.1) / 1.1;
            double offset = -3 * bump(p, 0.1, 0.06) + 5 * bump(p, 0.22, 0.04)
                    - 2 * bump(p, 0.6, 0.06) + 3.6 * bump(p, 0.72, 0.04);
            double swing = Math.sin(4 * Math.PI * (t - 100));
            detector.addAccelSample(t, Vector3.obtain(0, 0, 9.81 + offset));
            detector.addHorizontalAccel(0.6 * swing, 0.8 * swing + 0.05 * Math.cos(7 * t));
            detector.addFieldStrength(1);
        }
        assertEquals(8, steps.size());
        for (DeviceSample step : steps)
        {
            ActivityModel.Reading reading = step.build();
            assertEquals(ActivityModel.Kind.SIDE_POCKET, reading.getMode());
            assertEquals(1.08, reading.getAccuracy(), 1e-6);
            assertEquals(1, Math.abs(Math.cos(reading.getAngle() - Math.atan2(0.8, 0.6))), 1e-3);
        }
    }

    @Test
    public void headingTrackerMapsTheDeviceFrameToTheWorldFrame()
    {
        HeadingTracker tracker = new HeadingTracker();
        Vector3 deviceY = Vector3.obtain(0, 1, 0);
        // Flat on a table, top to the east; then turned a quarter left over 1 s, so it points
        // north. Field (0, 20, -40) µT in (east, north, up).
        double yaw = 0;
        for (int i = 0; i < 150; i++)
        {
            double t = 100 + i * 0.02;
            double rate = (i >= 50 && i < 100) ? Math.PI / 2 : 0;
            yaw += rate * 0.02;
            tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_ACCELEROMETER, t, 0f, 0f, 9.81f));
            tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_MAGNETIC_FIELD, t,
                    (float) (-20 * Math.cos(yaw)), (float) (20 * Math.sin(yaw)), -40f));
            tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_GYROSCOPE, t, 0f, 0f, (float) rate));
            if (i == 40)
            {
                Vector3 east = tracker.toWorldFrame(deviceY);
                assertEquals(1, east.x, 1e-6);
                assertEquals(0, east.y, 1e-6);
            }
            if (i == 80)
            {
                Vector3 turning = tracker.toWorldFrame(deviceY);
                assertEquals(yaw, Math.atan2(turning.y, turning.x), 0.05);
            }
        }
        Vector3 north = tracker.toWorldFrame(deviceY);
        assertEquals(0, north.x, 1e-4);
        assertEquals(1, north.y, 1e-4);
        assertEquals(0, tracker.toWorldFrame(Vector3.obtain(1, 0, 0)).z, 1e-6);

        // The declination turns magnetic north into true north.
        tracker.setLocation(-23.5, -46.6, 0);
        double declination = Math.toRadians(new GeomagneticField(-23.5f, -46.6f, 0f, System.currentTimeMillis()).getDeclination());
        assertFalse(declination == 0);
        Vector3 trueNorth = tracker.toWorldFrame(deviceY);
        assertEquals(Math.PI / 2 - declination, Math.atan2(trueNorth.y, trueNorth.x), 1e-3);

        // At rest with a gyroscope that reads 0.05 rad/s, every 2 s the compass learns 1 - e^(-2/60)
        // of the drift left. When the compass stops for 10 s, the heading drifts by the rest: after
        // 20 s (9 lessons) most of 0.5 rad, after 5 min (the compass back) almost none.
        double start = 0;
        for (int i = 150; i < 17150; i++)
        {
            double t = 100 + i * 0.02;
            tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_ACCELEROMETER, t, 0f, 0f, 9.81f));
            if (i < 1150 || (i >= 1650 && i < 16650))
            {
                tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_MAGNETIC_FIELD, t, 0f, 20f, -40f));
            }
            tracker.handleEvent(SensorReading.obtain(Sensor.TYPE_GYROSCOPE, t, 0f, 0f, 0.05f));
            if (i == 1149)
            {
                Vector3 held = tracker.toWorldFrame(deviceY);
                start = Math.atan2(held.y, held.x);
            }
            if (i == 1649)
            {
                Vector3 held = tracker.toWorldFrame(deviceY);
                assertEquals(0.5 * Math.exp(-9 * 2.02 / 60), Math.atan2(held.y, held.x) - start, 0.02);
            }
        }
        Vector3 held = tracker.toWorldFrame(deviceY);
        assertEquals(Math.PI / 2 - declination, Math.atan2(held.y, held.x), 0.01);
    }

    @Test
    public void vectorSmootherBlendsWithItsTimeConstant()
    {
        VectorSmoother smoother = new VectorSmoother(1);
        smoother.update(Vector3.obtain(0, 0, 10), 100);
        assertEquals(10, smoother.getValue().z, 0.2);
        for (int i = 1; i <= 50; i++)
        {
            smoother.update(Vector3.obtain(0, 0, 0), 100 + i * 0.02);
        }
        // One time constant later about 1/e of the old value is left.
        assertEquals(10 / Math.E, smoother.getValue().z, 0.2);
    }
}
