package com.nornera.android.location.models;

import com.nornera.android.utility.Vector2;

/**
 * The map of one position provider. It turns walked distances, in metres along world east and
 * north, into map distances.
 */
public class MapModel
{
    private final String providerId;
    private final MapTransform transform;

    public MapModel(String providerId, MapTransform transform)
    {
        this.providerId = providerId;
        this.transform = transform;
    }

    /**
     * True when positions now come from another provider, so this map no longer applies.
     */
    public boolean hasChanged(String providerId)
    {
        return this.providerId == null ? providerId != null : !this.providerId.equals(providerId);
    }

    /**
     * Only a map with a positive, finite scale can take walked distances.
     */
    public boolean isEnabled()
    {
        double scale = transform.getScale();
        return scale > 0 && !Double.isInfinite(scale) && !Double.isNaN(transform.getRotation());
    }

    /**
     * A new pooled vector: the displacement turned by the map rotation and scaled to map units.
     */
    public Vector2 transform(Vector2 displacement)
    {
        Vector2 result = displacement.copy();
        result.rotate(transform.getRotation());
        return result.scaleInPlace(transform.getScale());
    }

    public double toMapDistance(double metres)
    {
        return metres * transform.getScale();
    }

    public double getRotation()
    {
        return transform.getRotation();
    }
}
