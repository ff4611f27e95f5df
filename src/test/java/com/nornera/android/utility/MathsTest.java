/*
 * Checks the vector, matrix, quaternion and covariance helpers against values worked out by hand.
 * Quaternions are compared through the rotation matrices they produce, and they are applied with
 * MatrixUtils.multiplyVector. The covariance test splits one sample set over two accumulators and
 * merges them before reading the mean and the principal axis.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathsTest
{
    private static void assertVector(double x, double y, double z, Vector3 v)
    {
        // Compares all three components at once with a 1e-9 tolerance, so trigonometric rounding
        // does not fail values that look exact.
        assertArrayEquals(new double[]{x, y, z}, new double[]{v.getX(), v.getY(), v.getZ()}, 1e-9);
    }

    private static Vector3 rotate(Quaternion q, Vector3 v)
    {
        // Rotates v by multiplying it with q's 3x3 matrix.
        return MatrixUtils.multiplyVector(q.toMatrix(), v);
    }

    @Test
    public void quaternionFormsProductMatricesAndPower()
    {
        // The axis has length 2, so the expected axes below hold only if fromAxisAngle uses the
        // axis direction alone.
        Vector3 z = Vector3.obtain(0, 0, 2);
        Quaternion a = Quaternion.fromAxisAngle(z, Math.PI / 2);
        // A rotation vector of length π/2 along x is a 90° turn about x, which sends the z axis to
        // -y.
        Quaternion b = Quaternion.fromRotationVector(Math.PI / 2, 0, 0);
        // 90° about z turns the y axis into -x.
        assertVector(-1, 0, 0, a.getAxisY());
        assertVector(0, -1, 0, b.getAxisZ());

        // toMatrix(a·b) = toMatrix(b)·toMatrix(a), so the product must map v like b after a.
        Vector3 v = Vector3.obtain(0.3, -1.2, 0.7);
        Quaternion ab = a.multiply(b);
        Vector3 expected = rotate(b, rotate(a, v));
        Vector3 actual = rotate(ab, v);
        assertVector(expected.x, expected.y, expected.z, actual);
        assertEquals(1, ab.getMagnitude(), 1e-12);
        // cos(θ/2) of the product is cos45°·cos45° = 1/2, so the combined turn is θ = 2π/3.
        assertEquals(2 * Math.PI / 3, ab.getAngle(), 1e-9);
        // A unit quaternion times its conjugate is the identity, so v comes back unchanged.
        assertVector(0.3, -1.2, 0.7, rotate(ab.multiply(ab.conjugate()), v));
        assertVector(0.3, -1.2, 0.7, rotate(Quaternion.identity().multiply(Quaternion.identity()), v));

        // Back from the matrix, and halved by pow.
        assertArrayEquals(ab.toMatrix(), Quaternion.fromMatrix(ab.toMatrix()).toMatrix(), 1e-9);
        // This rotation vector has length √8.58 ≈ 2.93 rad, close to a half turn, so the matrix
        // round trip is also checked near π.
        Quaternion c = Quaternion.fromRotationVector(-0.4, 2.9, 0.1);
        assertArrayEquals(c.toMatrix(), Quaternion.fromMatrix(c.toMatrix()).toMatrix(), 1e-9);
        // The half power of a 90° turn is a 45° turn about the same axis, and applying it twice
        // must rebuild a.
        Quaternion half = a.pow(0.5);
        assertEquals(Math.PI / 4, half.getAngle(), 1e-9);
        assertArrayEquals(a.toMatrix(), half.multiply(half).toMatrix(), 1e-9);
        // The tolerance is zero: any power of the identity must give exactly the identity matrix.
        assertArrayEquals(Quaternion.identity().toMatrix(), Quaternion.identity().pow(0.3).toMatrix(), 0);
    }

    @Test
    public void vectorsAndMatrixRows()
    {
        Vector3 x = Vector3.obtain(1, 0, 0);
        Vector3 y = Vector3.obtain(0, 1, 0);
        Vector3 v = Vector3.obtain(3, 4, 12);
        assertVector(0, 0, 1, x.cross(y));
        // Projecting onto 5x still gives (3, 0, 0), so the length of the target vector does not
        // change the projection.
        assertVector(3, 0, 0, v.projectOnto(x.scale(5)));
        assertVector(-3, -4, -12, x.subtract(v).subtract(x));
        // √(9 + 16 + 144) = 13.
        assertEquals(13, v.getLength(), 1e-12);
        assertEquals(Math.PI / 2, x.angleTo(y), 1e-12);
        assertEquals(1, v.normalized().magnitude(), 1e-12);
        // The rows are y, z and x, so the product picks v's components in the order y, z, x: (4,
        // 12, 3).
        assertVector(4, 12, 3, MatrixUtils.multiplyVector(MatrixUtils.fromRows(y, Vector3.obtain(0, 0, 1), x), v));

        Vector2 w = Vector2.obtain(1, 0);
        w.rotate(Math.PI / 2);
        assertEquals(0, w.getX(), 1e-12);
        assertEquals(1, w.getY(), 1e-12);
        // (2, 0) lies a quarter turn from the y axis.
        assertEquals(Math.PI / 2, Vector2.obtain(2, 0).getAngleFromY(), 1e-12);
        assertEquals(1, Vector2.obtain(3, 4).normalize().getLength(), 1e-12);
    }

    @Test
    public void covarianceMeanAndPrincipalAxis()
    {
        CovarianceAccumulator first = CovarianceAccumulator.obtain();
        CovarianceAccumulator second = CovarianceAccumulator.obtain();
        for (int i = -5; i <= 5; i++)
        {
            // Points along (1, 2) with a small sideways wobble, split over two accumulators.
            double wobble = (i % 2 == 0 ? 0.1 : -0.1);
            (i < 0 ? first : second).addSample(10 + i + 2 * wobble, 20 + 2 * i - wobble);
        }
        first.merge(second);
        Vector2 mean = first.getMean();
        // The wobbles do not cancel: there are five even and six odd i, giving a sum of -0.1. That
        // shifts the mean x by -0.2/11 ≈ -0.018, which is within 0.05.
        assertEquals(10, mean.getX(), 0.05);
        assertEquals(20, mean.getY(), 0.05);
        Vector2 axis = first.getPrincipalAxis();
        // The axis sign is arbitrary, so the absolute dot product with the unit vector (1, 2)/√5
        // is compared.
        assertEquals(1, Math.abs(axis.dot(Vector2.obtain(1 / Math.sqrt(5), 2 / Math.sqrt(5)))), 1e-4);
        assertEquals(1, axis.getLength(), 1e-12);
    }
}
