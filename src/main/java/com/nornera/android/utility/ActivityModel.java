/*
 * Holds motion readings as value objects that callers can only read: a Reading is filled only
 * through its nested Builder, which writes straight into one Reading and hands that same object
 * out from build(). Kind names how the device is carried.
 */
package com.nornera.android.utility;

/**
 * Motion activity readings sent by the SDK: the way the device is carried (Kind) and one step
 * reading (Reading), built with Reading.newBuilder().
 */
public final class ActivityModel
{
    /**
     * Only a holder for the nested types, so it is never instantiated.
     */
    private ActivityModel()
    {
    }

    public enum Kind
    {
        HAND, SIDE_POCKET
    }

    public static final class Reading
    {
        private double value;
        private double maxValue;
        private double minValue;
        private long timestamp;
        private double accuracy;
        private double weight;
        private Kind mode;
        private double angle;
        /**
         * Set together with angle, and only by setAngle, so a reading built without setAngle
         * reports false and an angle of 0.
         */
        private boolean hasAngle;

        /**
         * Private so that readings come only from Builder.
         */
        private Reading()
        {
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public double getValue()
        {
            return value;
        }

        public double getMaxValue()
        {
            return maxValue;
        }

        public double getMinValue()
        {
            return minValue;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public double getAccuracy()
        {
            return accuracy;
        }

        public double getWeight()
        {
            return weight;
        }

        public Kind getMode()
        {
            return mode;
        }

        public boolean hasAngle()
        {
            return hasAngle;
        }

        public double getAngle()
        {
            return angle;
        }

        public static final class Builder
        {
            /**
             * Each builder owns exactly one Reading; every setter writes into it and returns this
             * for chaining.
             */
            private final Reading reading = new Reading();

            private Builder()
            {
            }

            public Builder setValue(double value)
            {
                reading.value = value;
                return this;
            }

            public Builder setMaxValue(double maxValue)
            {
                reading.maxValue = maxValue;
                return this;
            }

            public Builder setMinValue(double minValue)
            {
                reading.minValue = minValue;
                return this;
            }

            public Builder setTimestamp(long timestamp)
            {
                reading.timestamp = timestamp;
                return this;
            }

            public Builder setAccuracy(double accuracy)
            {
                reading.accuracy = accuracy;
                return this;
            }

            public Builder setWeight(double weight)
            {
                reading.weight = weight;
                return this;
            }

            public Builder setMode(Kind mode)
            {
                reading.mode = mode;
                return this;
            }

            public Builder setAngle(double angle)
            {
                reading.angle = angle;
                reading.hasAngle = true;
                return this;
            }

            /**
             * Returns the builder's own instance, not a copy, so setters called after build still
             * change the returned reading and a second build returns the same object. Fields never
             * set keep Java defaults: 0 for numbers and null for mode.
             */
            public Reading build()
            {
                return reading;
            }
        }
    }
}
