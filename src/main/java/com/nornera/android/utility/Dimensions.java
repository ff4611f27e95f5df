/*
 * A mutable pair of float width and height, compared by value. equals and hashCode use both
 * fields. The public fields and setSize change an instance in place, so an instance used as a hash
 * key must not change while it is stored.
 */
package com.nornera.android.utility;

import android.graphics.Rect;

public class Dimensions
{

    public float width;

    public float height;

    public Dimensions()
    {

    }

    public Dimensions(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public static Dimensions fromRect(Rect rect)
    {
        // Rect gives int sizes, which widen to float here.
        return new Dimensions(rect.width(), rect.height());
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Dimensions size = (Dimensions) o;

        // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f, which ==
        // does not.
        if (Float.compare(size.width, width) != 0) return false;
        if (Float.compare(size.height, height) != 0) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Both +0.0f and -0.0f are == +0.0f, so both hash to 0 although equals tells them apart.
        // This is allowed, because unequal objects may share a hash.
        int result = (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "Size (" + width + "," + height + ")";
    }
}
