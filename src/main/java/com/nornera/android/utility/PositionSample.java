/*
 * Mutable 2D position stored in float coordinates, with a count and a timestamp; offsetBy shifts
 * it in place.
 */
package com.nornera.android.utility;

public class PositionSample
{
    private float x;
    private float y;
    private int count;
    private double timestamp;

    public PositionSample(float x, float y, int count, double timestamp)
    {
        this.x = x;
        this.y = y;
        this.count = count;
        this.timestamp = timestamp;
    }

    /**
     * Adds delta's double components, which compound assignment narrows to float, and returns this
     * so calls can be chained. delta itself is not recycled here.
     */
    public PositionSample offsetBy(Vector2 delta)
    {
        x += delta.getX();
        y += delta.getY();
        return this;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public int getCount()
    {
        return count;
    }

    public double getTimestamp()
    {
        return timestamp;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public String toString()
    {
        return x + " " + y;
    }
}
