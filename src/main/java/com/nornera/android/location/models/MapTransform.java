package com.nornera.android.location.models;

/**
 * Placement of a map in the world: the map position of the world origin, map units per metre,
 * the map's rotation in radians (clockwise from north) and the accuracy of this placement.
 */
public class MapTransform
{
    private final double originX;
    private final double originY;
    private final double scale;
    private final double rotation;
    private final double accuracy;

    public MapTransform(double originX, double originY, double scale, double rotation, double accuracy)
    {
        this.originX = originX;
        this.originY = originY;
        this.scale = scale;
        this.rotation = rotation;
        this.accuracy = accuracy;
    }

    public double getOriginX()
    {
        return originX;
    }

    public double getOriginY()
    {
        return originY;
    }

    public double getScale()
    {
        return scale;
    }

    public double getRotation()
    {
        return rotation;
    }

    public double getAccuracy()
    {
        return accuracy;
    }
}
