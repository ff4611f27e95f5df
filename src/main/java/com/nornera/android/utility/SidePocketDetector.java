/*
 * Detects steps from the windows of acceleration magnitude that WindowDetector closes;
 * DeadReckoner selects this sink when the proximity sensor is covered and the phone is not face
 * up. Each closed window goes to the front of peaks, and flagCandidates marks it if an earlier,
 * similar dip lies close before it. When the newest window is marked, findBestPair picks the
 * earlier marked peak whose group aligns best with the newest group. emitStep then turns the one
 * or two resulting groups into DeviceSample events for the listener. Windows more than 4 older
 * than the newest are dropped, and so are unmarked tail windows beyond three.
 */
package com.nornera.android.utility;

import com.nornera.android.core.log.LogUtils;

import java.util.LinkedList;

public class SidePocketDetector implements MotionSink
{

    /**
     * Newest window first. Every window removed from the list, here or in trimPeaks, is released.
     */
    private final LinkedList<SampleWindow> peaks;
    private final SampleListener listener;
    private final WindowDetector windowDetector;
    /**
     * Reused 20x20 table for dynamicProgrammingScore; larger problems allocate their own table.
     */
    private final double[][] pairCache;
    private double lastPairEndTime;
    private boolean alternating;
    private boolean sidePocket;
    private double referenceTime;
    /**
     * Running estimate of a typical dip depth, starting at minus a third of the detector's
     * gravity.
     */
    private double peakThreshold;
    private static final String logTag = LogUtils.getTag(SidePocketDetector.class);


    public SidePocketDetector(SampleListener listener)
    {
        this.windowDetector = new WindowDetector(this);
        this.peaks = new LinkedList<SampleWindow>();
        this.lastPairEndTime = 0;
        this.alternating = false;
        this.listener = listener;
        this.peakThreshold = -windowDetector.getGravity() / 3.0;
        pairCache = new double[20][20];
        this.sidePocket = false;

    }

    private void updateThreshold(SampleWindow window)
    {
        // Only negative windows longer than 0.075 count, and each one moves the threshold 10%
        // toward its extremum. Example: a threshold of -3.27 and a dip of -5 give -3.443.
        if (window.extremum < 0 && window.getDuration() > 0.075)
        {
            this.peakThreshold = window.extremum * 0.1 + peakThreshold * 0.9;
        }
    }

    public void setSidePocket(boolean value)
    {
        this.sidePocket = value;
    }

    private void flagCandidates()
    {
        int i = 0;
        // The newest window starts unmarked and is judged only against older windows.
        double newestStart = peaks.getFirst().startTime;
        double newestEnd = peaks.getFirst().endTime;
        double newestMid = (newestStart + newestEnd) / 2.0;
        peaks.getFirst().marked = false;
        double relaxFactor = 1.0f;
        // Near the predicted reference time the depth and minimum duration limits shrink to 40%,
        // which makes a match easier.
        if (isNearReference(peaks.getFirst()))
        {
            relaxFactor = 0.4;
        }
        for (SampleWindow peak : peaks)
        {
            if (i > 0)
            {
                // Scanning stops at the first older window that is already marked, so the newest
                // is only compared with windows since the last marked one.
                if (peak.marked)
                {
                    break;
                }
                if (peak.isComplete())
                {
                    double peakStart = peak.startTime;
                    double peakEnd = peak.endTime;
                    double peakMid = (peakStart + peakEnd) / 2.0;
                    // Example with threshold -3 and no relaxation: an older dip of -2 fails
                    // because it must be below -1.5. A dip of -4 lasting 0.1 passes if the newest
                    // extremum is above 6 and the midpoints are under 0.4 apart.
                    if ((newestMid - peakMid) < (0.4) && peak.extremum < peakThreshold * relaxFactor/ 2.0 && peaks.getFirst().extremum > -1.5 * peak.extremum && peak.getDuration() > 0.075 * relaxFactor)
                    {
                        peaks.getFirst().marked = true;
                    }
                }
            }
            i++;
        }

    }

    private boolean isNearReference(SampleWindow peak)
    {
        // referenceTime is predicted in emitStep.
        return Math.abs(peak.endTime - referenceTime) < 0.2;
    }

    @Override
    public void onWindowClosed(SampleWindow window)
    {
        updateThreshold(window);
        // Must come before flagCandidates, which reads the newest window through getFirst.
        peaks.addFirst(window);
        flagCandidates();
        // The age trim compares each tail window with the head, so the list never empties. The
        // second loop stops at the first marked tail window.
        while (peaks.getLast().startTime < peaks.getFirst().startTime - 4.0)
        {
            peaks.removeLast().release();
        }
        while (peaks.size() > 3 && !peaks.getLast().marked)
        {
            peaks.removeLast().release();
        }

        if (listener != null && peaks.getFirst().marked)
        {
            emitStep();
        }
    }

    /**
     * Group 1 runs from the newest marked peak to just before the next marked one. Group 2 is used
     * only when alternating. Each group needs a peak with a negative extremum, and its sample
     * counts must sum to non-zero.
     */
    public void emitStep()
    {
        // A negative result means no pairing scored high enough; findBestPair changes marks only
        // when it accepts.
        if (findBestPair() < 0)
        {
            return;
        }

        CovarianceAccumulator horizontal = CovarianceAccumulator.obtain();
        CovarianceAccumulator horizontalPrevious = null;
        if (alternating)
        {
            horizontalPrevious = CovarianceAccumulator.obtain();
        }
        SampleWindow valley = null, valleyPrevious = null;
        double startTime = Double.POSITIVE_INFINITY, startTimePrevious = Double.POSITIVE_INFINITY;
        double endTime = Double.NEGATIVE_INFINITY, endTimePrevious = Double.NEGATIVE_INFINITY;
        double maxExtremum = 0, maxExtremumPrevious = 0;
        double minExtremum = 0, minExtremumPrevious = 0;
        double valueSum = 0, valueSumPrevious = 0;
        int sampleCount = 0, sampleCountPrevious = 0;
        Accumulator fieldStrength = Accumulator.obtain();
        Accumulator fieldStrengthPrevious = null;
        if (alternating)
        {
            fieldStrengthPrevious = Accumulator.obtain();
        }
        int gIndex = 0;

        // gIndex counts marked windows seen so far. The head is marked when onWindowClosed calls
        // this method, so group 1 starts at index 0.
        for (SampleWindow i : peaks)
        {
            if (i.marked)
            {
                gIndex++;
            }

            if (gIndex == 1)
            {
                // Mirrors each group-1 end time around the newest end, so the last value written
                // comes from the oldest group-1 window. Example: newest end 10.0 and oldest
                // group-1 end 9.4 predict 10.6.
                referenceTime = peaks.getFirst().endTime + peaks.getFirst().endTime - i.endTime;
                fieldStrength.add(i.fieldStrength);
                horizontal.merge(i.orientation);
                startTime = Math.min(startTime, i.startTime);
                endTime = Math.max(endTime, i.endTime);
                maxExtremum = Math.max(maxExtremum, i.extremum);
                minExtremum = Math.min(minExtremum, i.extremum);
                valueSum += i.valueSum;
                sampleCount += i.sampleCount;
                if (valley == null && i.extremum < 0)
                {
                    valley = i;
                }
            }
            else if (gIndex == 2)
            {
                if (!alternating)
                {
                    break;
                }
                horizontalPrevious.merge(i.orientation);
                fieldStrengthPrevious.add(i.fieldStrength);
                startTimePrevious = Math.min(startTimePrevious, i.startTime);
                endTimePrevious = Math.max(endTimePrevious, i.endTime);
                maxExtremumPrevious = Math.max(maxExtremumPrevious, i.extremum);
                minExtremumPrevious = Math.min(minExtremumPrevious, i.extremum);
                valueSumPrevious += i.valueSum;
                sampleCountPrevious += i.sampleCount;
                if (valleyPrevious == null && i.extremum < 0)
                {
                    valleyPrevious = i;
                }
            }
        }

        // Emits the older group before the newer one. Each emission is skipped if its group has no
        // negative window or no samples.
        if (alternating)
        {
            if (valleyPrevious != null && sampleCountPrevious != 0)
            {
                emitStepEvent(horizontalPrevious, valleyPrevious, startTimePrevious, endTimePrevious, maxExtremumPrevious, minExtremumPrevious, valueSumPrevious / sampleCountPrevious, fieldStrengthPrevious);
            }
            horizontalPrevious.recycle();
            fieldStrengthPrevious.recycle();
        }
        if (valley != null && sampleCount != 0)
        {
            emitStepEvent(horizontal, valley, startTime, endTime, maxExtremum, minExtremum, valueSum / sampleCount, fieldStrength);
        }
        horizontal.recycle();
        fieldStrength.recycle();

        // trimPeaks runs after emission because the loops above still iterate over peaks.
        trimPeaks();
    }

    /**
     * Keeps the windows up to and including the second marked one, which is where group 2 starts;
     * if no other window is marked, gIndex ends at the list size and nothing is removed.
     */
    private void trimPeaks()
    {
        int gIndex = 0;
        for (SampleWindow i : peaks)
        {
            if (gIndex != 0 && i.marked)
            {
                break;
            }
            gIndex++;
        }

        for (int j = peaks.size() - 1; j > gIndex; j--)
        {
            peaks.removeLast().release();
        }
    }

    /**
     * With sidePocket, the direction is the principal axis of the group's horizontal
     * accelerations, turned to point away from the valley window's mean, and the start time is
     * passed scaled by 1000; without it, a constructor with no direction is used.
     */
    void emitStepEvent(CovarianceAccumulator horizontal, SampleWindow valley, double startTime, double endTime, double maxExtremum, double minExtremum, double meanValue, Accumulator fieldStrength)
    {
        DeviceSample sample;
        if (sidePocket)
        {
            Vector2 orientation = horizontal.getPrincipalAxis();
            Vector2 valleyMean = valley.orientation.getMean();
            // Flip the principal axis so it points away from the peak's mean direction
            if (valleyMean.dot(orientation) > 0)
            {
                Vector2 unflipped = orientation;
                orientation = unflipped.scale(-1);
                unflipped.recycle();
            }
            valleyMean.recycle();
            sample = new DeviceSample(ActivityModel.Kind.SIDE_POCKET, orientation.getAngle(), (long) (1000.0 * startTime), endTime - startTime, maxExtremum, minExtremum, meanValue, fieldStrength.getValue());

            orientation.recycle();
        }
        else
        {
            sample = new DeviceSample(ActivityModel.Kind.SIDE_POCKET, (long) startTime, endTime - startTime, maxExtremum, minExtremum, meanValue, fieldStrength.getValue());
        }
        listener.onSample(sample);
    }

    /**
     * Opposite-sign peaks score the same as leaving both unpaired. Same-sign peaks cost the
     * squared relative difference in duration plus that in extremum, scaled by their mean
     * duration. Example: durations 0.2 and 0.3 with extremums -4 and -4 give m 0.25, d -0.4, m2 0
     * and a score of -0.04, against -8.0 for leaving both single.
     */
    public double pairScore(SampleWindow peak1, SampleWindow peak2)
    {
        if ((peak1.extremum < 0 && peak2.extremum > 0) || (peak1.extremum > 0 && peak2.extremum < 0))
        {
            return singlePeakScore(peak1) + singlePeakScore(peak2);
        }
        double m = (peak1.getDuration() + peak2.getDuration()) / 2.0;
        if (m == 0)
        {
            return 0;
        }
        double d = (peak1.getDuration() - peak2.getDuration()) / m;
        double m2 = 0;
        if (peak1.extremum != 0 || peak2.extremum != 0)
        {
            // The opposite-sign exit above means the denominator here is non-zero whenever this
            // line runs.
            m2 = (peak1.extremum - peak2.extremum) / (peak1.extremum + peak2.extremum) * 2.0;
        }
        double cost = (d * d * 1.0 + m2 * m2 * 1.0);
        return -cost * m;
    }

    /**
     * Cost of leaving a peak unpaired: 16 times its duration, so longer peaks cost more.
     */
    public double singlePeakScore(SampleWindow peak)
    {
        double remainingCost = 0;
        remainingCost += 2.0 * peak.getDuration() * 8.0;
        return -remainingCost;
    }

    /**
     * Tries each marked window after the head as the split and each later marked window as the
     * end, keeping the split with the highest gain. A gain above 0.9, or above 0.855 near the
     * reference time, is accepted; acceptance unmarks windows from index 1 up to before best, so
     * group 1 runs from the head to best.
     */
    double findBestPair()
    {
        // Starting at 0 means only positive gains are chosen; with no candidate pair the score
        // stays 0 and the call returns -1.
        double bestScore = 0;
        int best = 0;
        int splitIndex = 0;
        for (SampleWindow i : peaks)
        {
            if (splitIndex > 0)
            {
                int endIndex = 0;
                if (i.marked)
                {
                    for (SampleWindow j : peaks)
                    {
                        if (endIndex > splitIndex)
                        {
                            if (j.marked)
                            {
                                double score = dynamicProgrammingScore(splitIndex, endIndex);
                                if (bestScore < score)
                                {
                                    bestScore = score;
                                    best = splitIndex;
                                }
                            }
                        }
                        endIndex++;
                    }
                }
            }
            splitIndex++;

        }

        double threshold = 1;
        if (isNearReference(peaks.getFirst()))
        {
            threshold = 0.95;
        }

        if (bestScore > 0.9 * threshold)
        {
            int gIndex = 0;
            for (SampleWindow i : peaks)
            {
                if (gIndex >= 1 && gIndex < best)
                {
                    i.marked = false;
                }
                gIndex++;
            }
            // lastPairEndTime holds the newest endTime of the previous accepted pair. Alternating
            // means this partner is a different peak.
            alternating = lastPairEndTime != peaks.get(best).endTime;
            lastPairEndTime = peaks.getFirst().endTime;
        }
        else
        {
            bestScore = -1;
        }
        return bestScore;
    }

    // Aligns the peaks before splitIndex with those from splitIndex to endIndex and returns the relative gain over leaving all unpaired
    double dynamicProgrammingScore(int splitIndex, int endIndex)
    {

        // recent holds the newest endIndex peaks. score[i][j - splitIndex] is the best alignment of
        // recent[i..splitIndex-1] with recent[j..endIndex-1].
        int N = endIndex;
        // endIndex never exceeds the list size here, because findBestPair only passes indices of
        // windows it iterated.
        SampleWindow[] recent = new SampleWindow[N];
        int jIndex = 0;

        for (SampleWindow peak : peaks)
        {
            if (jIndex < N)
            {
                recent[jIndex] = peak;
                jIndex++;
            }
            else
            {
                break;
            }
        }

        double[][] score;
        if (splitIndex + 1 <= 20 && endIndex - splitIndex + 1 <= 20)
        {
            score = pairCache;
        }
        else
        {
            score = new double[splitIndex + 1][endIndex - splitIndex + 1];
        }

        // Base cases: an empty range against an empty range costs 0, and a range against an empty
        // partner costs the sum of its single-peak scores.
        score[splitIndex][endIndex - splitIndex] = 0;

        for (jIndex = endIndex - 1; jIndex >= splitIndex; jIndex--)
        {
            score[splitIndex][jIndex - splitIndex] = singlePeakScore(recent[jIndex]) + score[splitIndex][jIndex - splitIndex + 1];
        }
        for (int iIndex = splitIndex - 1; iIndex >= 0; iIndex--)
        {
            score[iIndex][endIndex - splitIndex] = singlePeakScore(recent[iIndex]) + score[iIndex + 1][endIndex - splitIndex];
        }
        // maxScore is the all-unpaired cost of both ranges and is negative, so 1 - score/maxScore
        // grows as pairing lowers the cost. Example: all-unpaired -10 and a best alignment of -2
        // give 0.8.
        double maxScore = score[0][endIndex - splitIndex] + score[splitIndex][0];


        for (int iIndex = splitIndex - 1; iIndex >= 0; iIndex--)
        {
            for (jIndex = endIndex - 1; jIndex >= splitIndex; jIndex--)
            {
                score[iIndex][jIndex - splitIndex] =
                        Math.max(singlePeakScore(recent[iIndex]) + score[iIndex + 1][jIndex - splitIndex],
                                singlePeakScore(recent[jIndex]) + score[iIndex][jIndex - splitIndex + 1]);

                // A pair is allowed only when the older window starts between 0.6 and 1.6 before
                // the newer one.
                if (recent[jIndex].startTime < recent[iIndex].startTime - 0.6 && recent[jIndex].startTime > recent[iIndex].startTime - 1.6)
                {
                    score[iIndex][jIndex - splitIndex] = Math.max(score[iIndex][jIndex - splitIndex], pairScore(recent[iIndex], recent[jIndex]) + score[iIndex + 1][jIndex - splitIndex + 1]);
                }
            }
        }

        return 1.0 - score[0][0] / maxScore;
    }

    /**
     * Heading is unused here; direction comes from the horizontal accelerations collected in each
     * window.
     */
    @Override
    public void addHeading(Vector3 heading)
    {

    }

    @Override
    public void addAccelSample(double timestamp, Vector3 sample)
    {
        // Only the magnitude goes to window detection; direction reaches the detector through
        // addHorizontalAccel.
        windowDetector.update(timestamp, sample.magnitude());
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
    }
}
