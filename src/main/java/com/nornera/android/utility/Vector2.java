package com.nornera.android.utility;

import java.util.Locale;

/**
 * Two-component double vector backed by Vector2Pool. add, subtract, scale, normalize and copy
 * return new pooled vectors from obtain, while scaleInPlace, divideInPlace and rotate change this
 * vector. The public constructor makes an instance outside the pool.
 */
public class Vector2 implements Cloneable
{
    private double x;
    private double y;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    public Vector2(double x, double y)
    {
        set(x, y);
    }

    protected Vector2()
    {
        this.set(0, 0);
    }

    public static Vector2 obtain(double x, double y)
    {
        Vector2 vector = Vector2Pool.getPool().acquire();
        vector.set(x, y);
        return vector;
    }

    /**
     * Both fields are set to NaN before release, so any use after recycling yields NaN.
     */
    public void recycle()
    {
        set(Double.NaN, Double.NaN);
        Vector2Pool.getPool().release(this);
    }

    public void set(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public Vector2 add(Vector2 other)
    {
        return obtain(x + other.x, y + other.y);
    }

    public Vector2 subtract(Vector2 other)
    {
        return obtain(x - other.x, y - other.y);
    }

    public Vector2 scale(double factor)
    {
        return obtain(x * factor, y * factor);
    }

    public Vector2 scaleInPlace(double scalar)
    {
        x *= scalar;
        y *= scalar;
        return this;
    }

    public Vector2 divideInPlace(double scalar)
    {
        x /= scalar;
        y /= scalar;
        return this;
    }

    public double dot(Vector2 other)
    {
        return x * other.x + y * other.y;
    }

    public double getLength()
    {
        return Math.sqrt(x * x + y * y);
    }

    public Vector2 normalize()
    {
        double length = getLength();
        // A zero vector returns this rather than a new pooled vector, so the result may be the
        // receiver itself.
        return length != 0 ? obtain(x / length, y / length) : this;
    }

    //  with respect to the x axis
    public double getAngle()
    {
        return Math.atan2(y, x);
    }

    //  with respect to the y axis
    public double getAngleFromY()
    {
        // Measured from +y toward +x, so (1,0) gives π/2 and (0,1) gives 0.
        return Math.atan2(x, y);
    }

    public void rotate(double angle)
    {
        final double c = Math.cos(angle);
        final double s = Math.sin(angle);

        // Rotates counterclockwise by angle radians. Both results use the old x and y because they
        // are computed before assignment, so (1,0) rotated by π/2 gives about (0,1).
        final double ox = c * x - s * y;
        final double oy = s * x + c * y;

        x = ox;
        y = oy;
    }

    public Vector2 copy()
    {
        return obtain(x, y);
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "(%10.6f,%10.6f)", x, y);
    }
}
