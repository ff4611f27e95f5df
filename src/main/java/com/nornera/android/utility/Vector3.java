package com.nornera.android.utility;

import java.util.Locale;

/**
 * Pooled 3D vector. cross, normalized, scale, subtract and projectOnto return new pooled vectors
 * that the caller must recycle; normalizeInPlace changes this one.
 */
public class Vector3
{
    private static final ObjectPool<Vector3> pool = new ObjectPool<Vector3>(new PoolFactory<Vector3>()
    {
        @Override
        public Vector3 create()
        {
            return new Vector3();
        }
    }, 300);

    public double x;
    public double y;
    public double z;

    protected Vector3()
    {
    }

    public static Vector3 obtain(double x, double y, double z)
    {
        Vector3 v = pool.acquire();
        v.x = x;
        v.y = y;
        v.z = z;
        return v;
    }

    /**
     * The NaN set marks use after recycling.
     */
    public void recycle()
    {
        x = y = z = Double.NaN;
        pool.release(this);
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public double magnitude()
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double getLength()
    {
        return magnitude();
    }

    public double dot(Vector3 other)
    {
        return x * other.x + y * other.y + z * other.z;
    }

    public Vector3 cross(Vector3 other)
    {
        return obtain(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    public Vector3 scale(double factor)
    {
        return obtain(x * factor, y * factor, z * factor);
    }

    /**
     * this - other.
     */
    public Vector3 subtract(Vector3 other)
    {
        return obtain(x - other.x, y - other.y, z - other.z);
    }

    /**
     * A zero vector stays zero.
     */
    public void normalizeInPlace()
    {
        double length = magnitude();
        if (length != 0)
        {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public Vector3 normalized()
    {
        Vector3 v = obtain(x, y, z);
        v.normalizeInPlace();
        return v;
    }

    /**
     * The component of this vector along the given one; zero for a zero axis.
     */
    public Vector3 projectOnto(Vector3 axis)
    {
        double lengthSquared = axis.dot(axis);
        return axis.scale(lengthSquared == 0 ? 0 : dot(axis) / lengthSquared);
    }

    /**
     * Angle in radians, in [0, π]; 0 when either vector is zero.
     */
    public double angleTo(Vector3 other)
    {
        double lengths = magnitude() * other.magnitude();
        if (lengths == 0)
        {
            return 0;
        }
        return Math.acos(Math.max(-1, Math.min(1, dot(other) / lengths)));
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "(%10.6f,%10.6f,%10.6f)", x, y, z);
    }
}
