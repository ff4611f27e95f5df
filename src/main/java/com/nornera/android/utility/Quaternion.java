package com.nornera.android.utility;

import java.util.Locale;

/**
 * Components are (w, x, y, z) with w as the scalar. Factory methods and operations return pooled
 * instances that the caller must recycle.
 */
public class Quaternion implements Cloneable
{
    private double w;
    private double x;
    private double y;
    private double z;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns a pooled copy without calling super.clone, so CloneNotSupportedException is
        // never thrown here.
        return copy();
    }

    protected Quaternion()
    {
        this(1, 0, 0, 0);
    }

    protected Quaternion(double w, double x, double y, double z)
    {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Gets a new identity quaternion.
     * <p>
     * It must be released to the object pool once no longer needed.
     *
     * @return identity quaternion
     */
    public static Quaternion identity()
    {
        final Quaternion quaternion = QuaternionPool.getPool().acquire();
        quaternion.set(1, 0, 0, 0);
        return quaternion;
    }

    /**
     * Gets a new quaternion with given values.
     * <p>
     * It is managed by the object pool, so it should be released once no
     * longer needed.
     *
     * @param w scalar component of quaternion
     * @param x first component of vector part of quaternion
     * @param y second component of vector part of quaternion
     * @param z third component of vector part of quaternion
     * @return quaternion with given values
     */
    public static Quaternion create(double w, double x, double y, double z)
    {
        final Quaternion quaternion = QuaternionPool.getPool().acquire();
        quaternion.set(w, x, y, z);
        return quaternion;
    }

    /**
     * Gets a new quaternion with given values.
     * <p>
     * It is managed by the object pool, so it should be released once no
     * longer needed.
     *
     * @param w scalar component of quaternion
     * @param v vector part of quaternion
     * @return quaternion with given values
     */
    public static Quaternion fromScalarVector(double w, Vector3 v)
    {
        final Quaternion quaternion = QuaternionPool.getPool().acquire();
        quaternion.setScalarVector(w, v);
        return quaternion;
    }

    /**
     * Recycles this quaternion back into the object pool.
     */
    public void recycle()
    {
        set(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        // The NaN set above makes any use after recycling produce NaN rather than stale values.
        QuaternionPool.getPool().release(this);
    }

    /**
     * For internal use only.
     * <p>
     * Sets this quaternion to given values.
     *
     * @param w scalar component of quaternion
     * @param x first component of vector part of quaternion
     * @param y second component of vector part of quaternion
     * @param z third component of vector part of quaternion
     */
    protected void set(double w, double x, double y, double z)
    {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * For internal use only.
     * <p>
     * Sets this quaternion to given values.
     *
     * @param w scalar component of quaternion
     * @param v vector part of quaternion
     */
    protected void setScalarVector(double w, Vector3 v)
    {
        this.w = w;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /**
     * Creates a new, unit quaternion based on the given 3x3 rotation matrix.
     * <p>
     * The algorithm finds the largest component (either w, x, y or z) in
     * order to describe a quaternion with greater numerical accuracy than
     * the naive approach.
     * <p>
     * The quaternion returned by this factory method is pooled and should be
     * recycled once no longer needed.
     *
     * @param m A 3x3 rotation matrix
     * @return A new unit quaternion with the same effect as the given matrix
     */
    public static Quaternion fromMatrix(double[] m)
    {
        // Takes the largest of trace and the three diagonal combinations, so s is never a small
        // divisor. Identity: trace 3 beats -1, -1, -1, giving w = sqrt(4)/2 = 1, s = 4 and x = y =
        // z = 0.
        final double trace = m[0] + m[4] + m[8];
        double w, x, y, z;

        final double[] options = new double[]{
                m[0] - m[4] - m[8],
                -m[0] + m[4] - m[8],
                -m[0] - m[4] + m[8]
        };

        // i: 0 for w, 1..3 for x..z. Strict comparisons keep the earlier candidate on ties.
        int i = 0;
        double greatestValue = trace;
        if (greatestValue < options[0])
        {
            greatestValue = options[0];
            i = 1;
        }
        if (greatestValue < options[1])
        {
            greatestValue = options[1];
            i = 2;
        }
        if (greatestValue < options[2])
        {
            greatestValue = options[2];
            i = 3;
        }

        double s;
        switch (i)
        {
            case 0:
                w = Math.sqrt(1.0f + greatestValue) / 2;
                s = 4 * w;
                // Inverts toMatrix's layout: there m[5] - m[7] = 4xw, so dividing by s = 4w gives
                // x.
                x = (m[5] - m[7]) / s;
                y = (m[6] - m[2]) / s;
                z = (m[1] - m[3]) / s;
                break;
            case 1:
                x = Math.sqrt(1.0f + greatestValue) / 2;
                s = 4 * x;
                w = (m[5] - m[7]) / s;
                y = (m[1] + m[3]) / s;
                z = (m[2] + m[6]) / s;
                break;
            case 2:
                y = Math.sqrt(1.0f + greatestValue) / 2;
                s = 4 * y;
                w = (m[6] - m[2]) / s;
                x = (m[1] + m[3]) / s;
                z = (m[5] + m[7]) / s;
                break;
            default:
                z = Math.sqrt(1.0f + greatestValue) / 2;
                s = 4 * z;
                w = (m[1] - m[3]) / s;
                x = (m[2] + m[6]) / s;
                y = (m[5] + m[7]) / s;
                break;
        }

        return create(w, x, y, z);
    }

    /**
     * Creates a unit quaternion from rotation angle (in rad) and vector to
     * rotate around.
     * <p>
     * The quaternion returned by this factory method is pooled and should be
     * recycled once no longer needed.
     *
     * @param axis  Vector to rotate around
     * @param angle Angle (rad) to rotate around vector
     * @return A unit quaternion with the same rotation as described by the
     * given vector and angle
     */
    public static Quaternion fromAxisAngle(Vector3 axis, double angle)
    {
        // The axis need not be unit length; it is divided by its length. Axis (0,0,2) with angle π
        // gives w = 0 and vector (0,0,1).
        final double length = axis.getLength();

        // A zero axis or zero angle cannot define a rotation, so identity is returned.
        if (length == 0 || angle == 0)
        {
            //  no rotation: identity quaternion
            return Quaternion.create(1, 0, 0, 0);
        }

        final Vector3 v = axis.scale(Math.sin(angle / 2.0) / length);
        final Quaternion quaternion = Quaternion.fromScalarVector(Math.cos(angle / 2.0), v);
        // The quaternion copied v's components, so the pooled temporary can go back.
        v.recycle();
        return quaternion;
    }

    /**
     * Creates a unit quaternion with the same effect as the given rotation
     * vector.
     * <p>
     * The rotation vector has the same component values as the event
     * value.
     * <p>
     * The magnitude of the vector is used as the rotation angle (in rad) in an
     * axis-angle rotation.
     *
     * @param x A rotation vector's x component
     * @param y A rotation vector's y component
     * @param z A rotation vector's z component
     * @return A new, unit quaternion with the same rotation as the given
     * rotation vector.
     */
    public static Quaternion fromRotationVector(double x, double y, double z)
    {
        // The vector's length is the angle. A zero vector gives identity through fromAxisAngle.
        final double angle = Math.sqrt(x * x + y * y + z * z);
        final Vector3 v = Vector3.obtain(x, y, z);
        final Quaternion quaternion = fromAxisAngle(v, angle);
        v.recycle();
        return quaternion;
    }

    /**
     * Computes a 3x3 rotation matrix that represents this quaternion's
     * rotation.
     * <p>
     * The matrix returned by this method is pooled and should be released once
     * its use is no longer needed.
     *
     * @return A 3x3 rotation matrix that represents this quaternion's rotation
     */
    public double[] toMatrix()
    {
        // Assumes a unit quaternion; the diagonal uses 1 - 2(...) rather than the squared norm.
        // Row 2 equals getAxisY and row 3 equals getAxisZ.
        return MatrixUtils.createMatrix(
                1 - 2 * y * y - 2 * z * z,
                2 * x * y + 2 * z * w,
                2 * x * z - 2 * y * w,

                2 * x * y - 2 * z * w,
                1 - 2 * x * x - 2 * z * z,
                2 * y * z + 2 * x * w,

                2 * x * z + 2 * y * w,
                2 * y * z - 2 * x * w,
                1 - 2 * x * x - 2 * y * y
        );
    }

    /**
     * Gets the y axis of this quaternion's rotation matrix by multiplying [0, 1, 0] by the
     * quaternion represented by this object.
     *
     * @return Y axis of rotation matrix as a 3D vector
     */
    public Vector3 getAxisY()
    {
        // Same values as row 2 of toMatrix, without allocating a matrix. Pooled; recycle it.
        return Vector3.obtain(
                2 * x * y - 2 * z * w,
                1 - 2 * x * x - 2 * z * z,
                2 * y * z + 2 * x * w);
    }

    /**
     * Gets the z axis of this quaternion's rotation matrix by multiplying [0, 0, 1] by the
     * quaternion represented by this object.
     *
     * @return z axis of rotation matrix as a 3D vector
     */
    public Vector3 getAxisZ()
    {
        return Vector3.obtain(
                2 * x * z + 2 * y * w,
                2 * y * z - 2 * x * w,
                1 - 2 * x * x - 2 * y * y);
    }

    /**
     * Returns the vector part of this quaternion.
     * <p>
     * The vector returned is a new allocated pooled vector and must be
     * recycled to the pool once no longer needed.
     *
     * @return the vector part of this quaternion.
     */
    public Vector3 getVectorPart()
    {
        return Vector3.obtain(x, y, z);
    }

    /**
     * Computes this quaternion's magnitude.
     *
     * @return the magnitude of this quaternion.
     */
    public double getMagnitude()
    {
        return Math.sqrt(w * w + x * x + y * y + z * z);
    }

    /**
     * Computes this quaternion's rotation angle, in radians.
     *
     * @return the rotation angle, in radians.
     */
    public double getAngle()
    {
        // Dividing by the magnitude lets non-unit quaternions work. acos gives [0, π], so the
        // angle is in [0, 2π].
        final double magnitude = getMagnitude();
        return Math.acos(w / magnitude) * 2;
    }

    /**
     * Computes this quaternion to a given exponent.
     * <p>
     * The quaternion returned is a new allocated pooled quaternion and must be
     * recycled to the pool once no longer needed.
     * <p>
     * The intent of this method is to support scaling a quaternion's rotation
     * amount by a scalar value. This is accomplished by deconstructing the
     * quaternion into axis/angle format and then scaling the rotation angle
     * (θ⇒exponent*θ)
     *
     * @param exponent the scalar amount by which to scale this quaternion's
     *                 rotation.
     * @return this quaternion to the given exponent.
     */
    public Quaternion pow(double exponent)
    {
        // Polar form: |q|^t (cos(tθ/2) + n sin(tθ/2)). A 90° rotation raised to 0.5 gives 45°
        // about the same axis.
        double halfAngle = getAngle() / 2;
        final Vector3 v = getVectorPart();
        v.normalizeInPlace();

        final double scaledMagnitude = Math.pow(getMagnitude(), exponent);
        final Vector3 vector = v.scale(Math.sin(exponent * halfAngle) * scaledMagnitude);
        final Quaternion quaternion = Quaternion.fromScalarVector(Math.cos(halfAngle * exponent) * scaledMagnitude, vector);
        v.recycle();
        vector.recycle();
        return quaternion;
    }

    /**
     * Multiplies this quaternion by another quaternion.
     * <p>
     * The resulting quaternion is a new allocated pooled quaternion and must be
     * recycled to the pool once no longer needed.
     * <p>
     * Multiplying two quaternions applies the rotation of the right
     * quaternion to the left quaternion. Order is important.
     *
     * @param qr the right quaternion
     * @return this quaternion multiplied by the provided quaternion
     */
    public Quaternion multiply(Quaternion qr)
    {
        final Vector3 v0 = getVectorPart();
        final Vector3 v1 = qr.getVectorPart();
        final Vector3 vs = v1.scale(w);
        final Vector3 vs1 = v0.scale(-qr.w);
        final Vector3 c = v1.cross(v0);
        final Vector3 r = vs.subtract(vs1);
        final Vector3 s = r.subtract(c);

        // The result copies s, so all seven pooled temporaries are released below.
        final Quaternion quaternion = Quaternion.fromScalarVector(w * qr.w - v0.dot(v1), s);

        v0.recycle();
        v1.recycle();
        vs.recycle();
        vs1.recycle();
        c.recycle();
        r.recycle();
        s.recycle();

        return quaternion;
    }

    /**
     * Computes the conjugate of this quaternion.
     * <p>
     * The conjugate of a quaternion negates the vector part.
     * <p>
     * A quaternion multiplied by its complex conjugate is equal to the
     * length of that quaternion (length squared)
     *
     * @return the conjugate of this quaternion.
     */
    public Quaternion conjugate()
    {
        // For a unit quaternion this is the inverse rotation.
        return create(w, -x, -y, -z);
    }

    /**
     * Creates a copy of this quaternion.
     * <p>
     * The copy is a new allocated pooled quaternion and must be
     * recycled to the pool once no longer needed.
     *
     * @return A copy of this quaternion.
     */
    public Quaternion copy()
    {
        return create(w, x, y, z);
    }

    @Override
    public String toString()
    {
        // Locale.US keeps '.' as the decimal separator on every device.
        return String.format(Locale.US, "(%10.6f,%10.6f,%10.6f,%10.6f)", w, x, y, z);
    }
}
