/*
 * Accumulates running sums of x, y, their squares and their cross product, so the mean, covariance
 * and principal axis of a 2D sample set can be read at any time without storing the samples.
 * Instances come from a shared CovariancePool through obtain and go back through recycle. recycle
 * does not clear the sums, so obtain resets them to drop data left by an earlier user.
 */
package com.nornera.android.utility;

public class CovarianceAccumulator
{
    private double sumX;
    private double sumXX;
    private double sumY;
    private double sumYY;
    private double sumXY;
    private int count;

    protected CovarianceAccumulator()
    {
        reset();
    }

    public void recycle()
    {
        CovariancePool.getPool().release(this);
    }

    public static CovarianceAccumulator obtain()
    {
        CovarianceAccumulator accumulator = CovariancePool.getPool().acquire();
        accumulator.reset();
        return accumulator;
    }

    public void reset()
    {
        sumX = 0;
        sumXX = 0;
        sumY = 0;
        sumYY = 0;
        sumXY = 0;
        count = 0;
    }

    public void addSample(double x, double y)
    {
        sumX += x;
        sumXX += x * x;
        sumY += y;
        sumYY += y * y;
        sumXY += x * y;
        count++;
    }

    /**
     * The sums are additive, so the result is the same as if every sample of other had been added
     * here; other is not changed.
     */
    public void merge(CovarianceAccumulator other)
    {
        sumX += other.sumX;
        sumXX += other.sumXX;
        sumY += other.sumY;
        sumYY += other.sumYY;
        sumXY += other.sumXY;
        count += other.count;
    }

    public Vector2 getMean()
    {
        return Vector2.obtain(sumX / count, sumY / count);
    }

    public double[] getCovariance()
    {
        double meanX = sumX / count;
        double meanY = sumY / count;
        // Entries are row-major [xx, xy, yx, yy] sums of squared deviations from the mean, not
        // divided by count. For example, samples (0,0) and (2,0) give mean (1,0) and [2, 0, 0, 0].
        // With count zero the means are 0/0, which is NaN.
        return new double[]{
                sumXX - sumX * 2 * meanX + meanX * meanX * count,
                meanX * meanY * count + (sumXY - sumX * meanY - sumY * meanX),
                meanX * meanY * count + (sumXY - sumX * meanY - sumY * meanX),
                meanY * meanY * count + (sumYY - sumY * 2 * meanY)};
    }

    static double[] eigenvalues(double[] cm)
    {
        // b is half the trace and c the determinant, so b ± sqrt(b² - c) are the two roots, with
        // the smaller one first.
        double b = (cm[0] + cm[3]) / 2;
        double c = cm[0] * cm[3] - cm[1] * cm[2];
        double sqr = Math.sqrt(b * b - c);
        return new double[]{b - sqr, b + sqr};
    }

    static Vector2 eigenvector(double[] cm, double eigenvalue)
    {
        double a = cm[0], b = cm[1], c = cm[2], d = cm[3];
        a -= eigenvalue;
        d -= eigenvalue;
        Vector2 v;
        // Each row of the shifted matrix is orthogonal to the eigenvector, so the code takes a
        // perpendicular of the row with the larger norm. For example, cm [2,0,0,1] with eigenvalue
        // 2 gives rows (0,0) and (0,-1), which yields (-1,0) and then a pooled unit vector.
        if (c * c + d * d > a * a + b * b)
        {
            v = new Vector2(d, -c);
        }
        else
        {
            v = new Vector2(b, -a);
        }
        return v.normalize();
    }

    public Vector2 getPrincipalAxis()
    {
        final double[] cm = getCovariance();
        double[] eigenvalues = eigenvalues(cm);
        //  return the eigenvector associated with the greater eigenvalue
        return eigenvector(cm, eigenvalues[eigenvalues.length - 1]);
    }
}
