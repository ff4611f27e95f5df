/*
 * Counts steps from filtered acceleration magnitude with a six-state machine: a rise above 0.6 and
 * then 1.6 over gravity, a dip below -0.8, a recovery above -0.4, and a check in state 5 on the
 * next sample. Each accepted step becomes a DeviceSample carrying the angle of the summed
 * headings, duration, extremes, mean magnitude and mean field strength. Steps wait in pendingSteps
 * until three have gathered or the last emission was within 1000 ms, so a single step after a
 * pause is not reported alone. Per-step sums restart at the 1.6 crossing. The window detector is
 * fed, but its closed windows are ignored.
 */
package com.nornera.android.utility;

import java.util.ArrayList;
import java.util.List;

public class StepDetector implements MotionSink
{
    private int state;
    private double sumDeviation;
    private double sumMagnitude;
    private double maxValue;
    private double minValue;
    private double peakMagnitude;
    private double sumFieldStrength;
    private int sampleCount;
    private int fieldStrengthCount;
    private long startTime;
    private double meanPeakMagnitude;
    private long lastStepTime;
    private double stepRatio;
    private final double[] magnitudeWindow = new double[5];
    private int windowIndex = 0;
    /**
     * Ring of the last three accepted step times in filter milliseconds; peakIndex selects the
     * entry that state 5 compares against.
     */
    private final long[] peakTimes = new long[3];
    private int peakIndex = 0;
    private Vector2 motionVector = new Vector2(0, 0);
    private final AccelerationFilter motionFilter;
    private final SampleListener listener;
    private final WindowDetector windowDetector = new WindowDetector(this);
    private long lastStationaryTime;
    private final List<DeviceSample> pendingSteps;

    public StepDetector(SampleListener listener)
    {
        this.listener = listener;
        pendingSteps = new ArrayList<DeviceSample>();
        motionFilter = new AccelerationFilter();
        reset();
    }

    @Override
    public void addAccelSample(double timestamp, Vector3 sample)
    {
        windowDetector.update(timestamp, sample.magnitude());
        // Timestamps are scaled by 1000 and truncated for the filter, and every later time in this
        // class uses that scale.
        motionFilter.addSample((float) sample.getX(), (float) sample.getY(), (float) sample.getZ(), (long) (timestamp * 1000));

        // Subtracting 9.81 makes the thresholds relative to standard gravity, so a device at rest
        // reads about 0.
        double magnitude = motionFilter.getMagnitude() - 9.81;
        accumulate(magnitude);
        sampleCount++;
        // Rise, peak, fall, valley and recovery of the acceleration magnitude form one step
        switch (state)
        {
            case 0:
                if (magnitude > 0.6)
                {
                    state = 1;
                }
                break;
            case 1:
                if (magnitude > 1.6)
                {
                    // Sums restart at the 1.6 crossing, so each step's statistics and startTime
                    // run from there through state 5.
                    resetState(motionFilter.getLastTimestamp());
                    state = 2;
                }
                else if (magnitude < 0.6)
                {
                    state = 0;
                }
                break;
            case 2:
                if (magnitude < -0.8)
                {
                    state = 3;
                }
                break;
            case 3:
                if (magnitude > -0.8)
                {
                    state = 4;
                }
                break;
            case 4:
                if (magnitude < -0.8)
                {
                    state = 3;
                }
                else if (magnitude > -0.4)
                {
                    state = 5;
                }
                break;
            case 5:
                double meanDeviation = sumDeviation / sampleCount;
                // A mean deviation above 0.8 records the time as stationary and drops pending
                // steps, and the step is not counted.
                if (meanDeviation > 0.8)
                {
                    lastStationaryTime = motionFilter.getLastTimestamp();
                    pendingSteps.clear();
                }
                // A step needs a calm deviation, 300 ms since the last stationary mark and 300 ms
                // since the previous accepted step.
                if (meanDeviation <= 0.8
                        && motionFilter.getLastTimestamp() - lastStationaryTime > 300
                        && motionFilter.getLastTimestamp() - peakTimes[peakIndex] > 300)
                {
                    // A gap over 1000 ms drops the pending steps, so the buffer only ever holds a
                    // close run.
                    if (motionFilter.getLastTimestamp() - peakTimes[peakIndex] > 1000)
                    {
                        pendingSteps.clear();
                    }
                    stepRatio = meanDeviation;
                    updateWindow(motionFilter.getLastTimestamp());
                    peakIndex = (peakIndex + 1) % 3;
                    peakTimes[peakIndex] = motionFilter.getLastTimestamp();
                    // With no addFieldStrength call since the rising edge, the strength average is
                    // 0/0, i.e. NaN.
                    pendingSteps.add(new DeviceSample(ActivityModel.Kind.HAND,
                            motionVector.getAngle(), startTime, (motionFilter.getLastTimestamp() - startTime) / 1000.0, maxValue, minValue, sumMagnitude / sampleCount, sumFieldStrength / fieldStrengthCount));
                    // Example: after a pause, steps at 0, 500 and 1000 ms are held until the third
                    // and then sent together. A fourth step at 1500 ms is sent at once because the
                    // last emission was only 500 ms earlier.
                    if (pendingSteps.size() >= 3 || motionFilter.getLastTimestamp() - lastStepTime <= 1000)
                    {
                        lastStepTime = motionFilter.getLastTimestamp();
                        for (DeviceSample step : pendingSteps)
                        {
                            listener.onSample(step);
                        }
                        pendingSteps.clear();
                    }
                }
                // Leaves state 5 on the same sample, going back to 1 if the magnitude is already
                // above 0.6.
                if (magnitude > 0.6)
                {
                    state = 1;
                }
                else
                {
                    state = 0;
                }
                break;
        }
    }

    @Override
    public void onWindowClosed(SampleWindow window)
    {
    }

    /**
     * Sums use absolute values. maxValue and minValue start at -1000 and 1000, so the first sample
     * sets both.
     */
    private void accumulate(double magnitude)
    {
        sumMagnitude += Math.abs(magnitude);
        sumDeviation += Math.abs(AccelerationFilter.getLastDelta());
        if (magnitude > maxValue)
        {
            maxValue = magnitude;
        }
        if (magnitude < minValue)
        {
            minValue = magnitude;
        }
        if (motionFilter.getSmoothedZ() > peakMagnitude)
        {
            peakMagnitude = motionFilter.getSmoothedZ();
        }
    }

    private void updateWindow(long timestamp)
    {
        // After more than 1000 ms since the last emission, the five-entry window is refilled with
        // the current peak; otherwise the peak replaces one ring entry and the mean is recomputed
        // over all five.
        if (timestamp - lastStepTime > 1000)
        {
            windowIndex = 0;
            meanPeakMagnitude = peakMagnitude;
            for (int i = 0; i < 5; i++)
            {
                magnitudeWindow[i] = peakMagnitude;
            }
            peakIndex = 0;
        }
        else
        {
            magnitudeWindow[windowIndex] = peakMagnitude;
            windowIndex = (windowIndex + 1) % 5;
            meanPeakMagnitude = 0;
            for (int i = 0; i < 5; i++)
            {
                meanPeakMagnitude += magnitudeWindow[i];
            }
            meanPeakMagnitude /= 5;
            peakIndex = (peakIndex + 1) % 3;
        }
    }

    public void reset()
    {
        state = 0;
        pendingSteps.clear();
        // Uses 0 as the start time until the first rise past 1.6 sets a real one.
        resetState(0);
    }

    private void resetState(long startTime)
    {
        sumDeviation = 0;
        sumMagnitude = 0;
        maxValue = -1000;
        minValue = 1000;
        sampleCount = 0;
        fieldStrengthCount = 0;
        peakMagnitude = 0;
        sumFieldStrength = 0;
        // The direction restarts at zero each step, so the step angle comes only from headings
        // added since the 1.6 crossing.
        motionVector = new Vector2(0, 0);
        this.startTime = startTime;
    }

    @Override
    public void addHorizontalAccel(double x, double y)
    {
        windowDetector.addPoint(x, y);
    }

    @Override
    public void addFieldStrength(double strength)
    {
        windowDetector.addFieldStrength(strength);
        // These sums feed the per-step mean field strength; fieldStrengthCount stays 0 when no
        // reading arrives during a step.
        sumFieldStrength += strength;
        fieldStrengthCount++;

    }

    @Override
    public void addHeading(Vector3 heading)
    {
        Vector2 horizontal = Vector2.obtain(heading.getX(), heading.getY());
        // Headings are summed rather than averaged, and only the angle of the sum is used.
        motionVector = motionVector.add(horizontal);
        horizontal.recycle();
    }
}
