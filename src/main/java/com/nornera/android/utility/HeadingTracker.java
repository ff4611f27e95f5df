/*
 * Estimates device orientation as a quaternion by integrating gyroscope rates and nudging the
 * result toward gravity from the accelerometer and toward the field from the magnetometer. Until
 * both smoothers hold 20 samples without a gap, readings only feed them, and tryInitialize then
 * builds the starting orientation from their values. Once setLocation has run, gyro integration
 * also learns a slow drift rate (compassBias), and toWorldFrame applies the declination rotation.
 * A gap above 2 in any sensor's timestamps discards the estimate and starts over. handleEvent and
 * toWorldFrame are synchronized with each other; the other public methods are not.
 */
package com.nornera.android.utility;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;

import com.nornera.android.core.log.LogUtils;

public class HeadingTracker
{
    static final String logTag = LogUtils.getTag(HeadingTracker.class);

    /**
     * Every reassignment of these quaternions recycles the previous value, so none of them may be
     * shared with another field or a caller.
     */
    private Quaternion orientation = null;
    private Quaternion gyroBias = null;
    private Quaternion compassBias = null;
    /**
     * Rotation about world z by the local declination; identity until setLocation runs.
     */
    private Quaternion magneticFrame = null;
    private VectorSmoother magneticFilter;
    private VectorSmoother gravityFilter;
    /**
     * Set by setLocation and cleared only by reset, not by resetState; it gates both learning and
     * applying compassBias.
     */
    private boolean hasFrame;
    private boolean initialized;
    private GeomagneticField magneticField;
    private int magneticCount;
    private int gravityCount;
    private double lastMagneticTime;
    private double lastAccelTime;
    /**
     * Time of the last compassBias update; gyroBias holds the orientation captured then, advanced
     * since by the bias-corrected gyro steps only.
     */
    private double yawCheckpoint;
    private double lastGyroTime;

    public HeadingTracker()
    {
        // resetState runs first because it creates the quaternions and smoothers that the rest of
        // the class needs.
        reset();
    }

    public void reset()
    {
        resetState();
        hasFrame = false;
        magneticField = null;
        if (magneticFrame != null)
        {
            magneticFrame.recycle();
        }
        // Identity keeps toWorldFrame usable before any location is known.
        magneticFrame = Quaternion.identity();
    }

    public synchronized void handleEvent(SensorReading reading)
    {
        // Readings of other types, such as proximity, are ignored.
        switch (reading.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                Vector3 acceleration = Vector3.obtain(reading.getFirstValue(), reading.getSecondValue(), reading.getThirdValue());
                processAccelerometer(acceleration, reading.getTimestamp());
                acceleration.recycle();
                break;
            case Sensor.TYPE_GYROSCOPE:
                Vector3 rotationRate = Vector3.obtain(reading.getFirstValue(), reading.getSecondValue(), reading.getThirdValue());
                integrateGyro(rotationRate, reading.getTimestamp());
                rotationRate.recycle();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                Vector3 field = Vector3.obtain(reading.getFirstValue(), reading.getSecondValue(), reading.getThirdValue());
                processMagneticField(field, reading.getTimestamp());
                field.recycle();
                break;
        }
    }

    public synchronized Vector3 toWorldFrame(Vector3 bodyVector)
    {
        // The result combines orientation with the declination frame; before initialization
        // orientation is identity, so vectors are only rotated by declination. The caller owns the
        // returned vector, and the input is not recycled.
        Quaternion q = orientation.multiply(magneticFrame);
        double[] matrix = q.toMatrix();
        Vector3 ret = MatrixUtils.multiplyVector(matrix, bodyVector);
        MatrixUtils.releaseMatrix(matrix);
        q.recycle();
        return ret;
    }

    public void setLocation(double latitude, double longitude, double altitude)
    {
        // GeomagneticField takes the current wall-clock time in milliseconds as the date for its
        // model.
        long now = System.currentTimeMillis();
        magneticField = new GeomagneticField((float) latitude, (float)longitude, (float)altitude, now);
        // getDeclination returns degrees, so the value is converted to radians before building the
        // rotation about world z.
        double declination = Math.toRadians(magneticField.getDeclination());
        Vector3 vertical = Vector3.obtain(0, 0, 1);
        if (magneticFrame != null)
        {
            magneticFrame.recycle();
        }
        magneticFrame = Quaternion.fromAxisAngle(vertical, declination);
        vertical.recycle();
        hasFrame = true;
    }

    private void integrateGyro(Vector3 value, double timestamp)
    {
        // A gap over 2 timestamp units resets all state. lastGyroTime == 0 means no previous
        // sample since the last reset.
        double dT = timestamp - lastGyroTime;
        if (lastGyroTime != 0 && dT > 2.0f)
        {
            resetState();
        }
        lastGyroTime = timestamp;
        // Samples after a gap over 0.1, and all samples before initialization, only update
        // lastGyroTime. The first sample after a reset has dT equal to its whole timestamp, so it
        // is normally skipped as well.
        if (dT > 0.1 || !initialized)
        {
            return;
        }
        // With a location and more than 2 since the checkpoint, estYaw is the rotation that
        // orientation picked up and gyroBias did not, which is the correction made by the
        // accelerometer and magnetometer. That correction is treated as drift over yawChange and
        // folded into compassBias.
        if (hasFrame && timestamp - yawCheckpoint > 2.0f)
        {
            double yawChange = timestamp - yawCheckpoint;
            yawCheckpoint = timestamp;
            // Gaps of 4 or more skip learning but still move the checkpoint. Example: yawChange 3
            // gives yawFactor = 1 - e^(-0.05) ≈ 0.049, so about 5% of the measured rate is added.
            if (yawChange < 4.0f)
            {
                double yawFactor = 1.0f - Math.exp(-yawChange / 60.0f);
                // pow(-1) is the true inverse, so estYaw stays unit length even when gyroBias and
                // orientation have both drifted off unit length.
                Quaternion revGyroBias = gyroBias.pow(-1);
                Quaternion estYaw = orientation.multiply(revGyroBias);
                // Raising to 1/yawChange turns the total correction into a per-time-unit rate, the
                // unit that compassBias.pow(dT) below expects.
                Quaternion estCompBias = estYaw.pow(1.0 / yawChange);
                Quaternion oldCompassBias = compassBias;
                Quaternion scaledCompBias = estCompBias.pow(yawFactor);
                compassBias = compassBias.multiply(scaledCompBias);
                revGyroBias.recycle();
                estYaw.recycle();
                estCompBias.recycle();
                oldCompassBias.recycle();
                scaledCompBias.recycle();
            }
            gyroBias.recycle();
            gyroBias = orientation.copy();
        }
        // Example: a z rate of 0.5 over dT 0.02 gives a 0.01 rotation about negative z.
        Quaternion delta = Quaternion.fromRotationVector(-value.getX() * dT, -value.getY() * dT, -value.getZ() * dT);
        // The learned drift rate, raised to dT, is applied to this step. gyroBias follows the same
        // corrected steps, so the next estYaw sees only the accelerometer and magnetometer
        // corrections.
        if (hasFrame)
        {
            Quaternion cBias = compassBias.pow(dT);
            Quaternion corrected = delta.multiply(cBias);
            delta.recycle();
            cBias.recycle();
            delta = corrected;
            Quaternion oldBias = gyroBias;
            gyroBias = delta.multiply(gyroBias);
            oldBias.recycle();
        }
        Quaternion oldOrientation = orientation;
        orientation = delta.multiply(orientation);
        oldOrientation.recycle();
        delta.recycle();
    }

    private void tryInitialize()
    {
        // Both counts must reach 20. After alignFrame sets initialized, the process methods no
        // longer call this method until a reset.
        if (gravityCount < 20 || magneticCount < 20)
        {
            return;
        }
        Vector3 gravity = gravityFilter.getValue();
        Vector3 field = magneticFilter.getValue();
        // gravityFilter is fed accelerometer samples and magneticFilter magnetic ones, so this
        // passes gravity first and the field second.
        alignFrame(gravity, field);
    }

    /**
     * Overwrites orientation and gyroBias but keeps compassBias. It needs field and gravity not to
     * be parallel, because their cross product defines east.
     */
    public void alignFrame(Vector3 gravity, Vector3 field)
    {
        // Builds an orthonormal frame from the vertical and the horizontal part of the second sample
        Vector3 vertical = gravity.normalized();
        // The field's vertical part drops out of the cross product: a northward field crossed with
        // up points east, whatever its dip, and up crossed with east then gives horizontal north.
        Vector3 horizontal = field.cross(vertical);
        Vector3 east = horizontal.normalized();
        Vector3 north = vertical.cross(east);
        // Rows east, north and up form the matrix that takes body vectors into world coordinates.
        double[] matrix = MatrixUtils.fromRows(east, north, vertical);
        Quaternion oldOrientation = orientation;
        Quaternion oldBias = gyroBias;
        orientation = Quaternion.fromMatrix(matrix);
        gyroBias = orientation.copy();
        oldOrientation.recycle();
        oldBias.recycle();
        horizontal.recycle();
        east.recycle();
        north.recycle();
        vertical.recycle();
        MatrixUtils.releaseMatrix(matrix);
        initialized = true;
    }

    private void processMagneticField(Vector3 sample, double timestamp)
    {
        double dT = timestamp - lastMagneticTime;
        // Same gap rule as integrateGyro, but this method keeps its own timestamp.
        if (lastMagneticTime != 0 && dT > 2.0f)
        {
            resetState();
        }
        lastMagneticTime = timestamp;
        // Before initialization, a gap over 0.2 restarts the count but keeps the smoother's state.
        if (!initialized)
        {
            if (dT > 0.2)
            {
                magneticCount = 0;
            }
            magneticFilter.update(sample, timestamp);
            magneticCount++;
            tryInitialize();
            return;
        }
        // Removes the sample's component along the orientation's z axis, then turns the
        // orientation part of the way from its y axis toward that remainder, about their cross
        // product.
        Vector3 nAxis = orientation.getAxisZ();
        Vector3 nAxisEst = sample.projectOnto(nAxis);
        Vector3 error = sample.subtract(nAxisEst);
        Vector3 eAxis = orientation.getAxisY();
        double errorAmount = eAxis.angleTo(error);
        // Example: dT 0.02 with the 0.1 time constant gives decay = 1 - e^(-0.2) ≈ 0.18 of the
        // angle corrected per sample.
        double decay = 1.0f - Math.exp(-dT / 0.1);
        double correction = decay * errorAmount;
        Vector3 rotAxis = eAxis.cross(error);
        Quaternion rotation = Quaternion.fromAxisAngle(rotAxis, correction);
        Quaternion oldOrientation = orientation;
        orientation = rotation.multiply(orientation);
        nAxis.recycle();
        nAxisEst.recycle();
        error.recycle();
        eAxis.recycle();
        rotAxis.recycle();
        rotation.recycle();
        oldOrientation.recycle();
    }

    private void processAccelerometer(Vector3 sample, double timestamp)
    {
        double dT = timestamp - lastAccelTime;
        if (lastAccelTime != 0 && dT > 2.0f)
        {
            resetState();
        }
        lastAccelTime = timestamp;
        if (!initialized)
        {
            if (dT > 0.2)
            {
                gravityCount = 0;
            }
            gravityFilter.update(sample,timestamp);
            gravityCount++;
            tryInitialize();
            return;
        }
        Vector3 nAxis = orientation.getAxisZ() ;
        double angle = nAxis.angleTo(sample);
        double mag = sample.magnitude();
        // Trust the sample less the further its magnitude is from standard gravity
        double strength = Math.exp(-(mag - 9.81) * (mag - 9.81));

        // Example: |a| = 10.81 gives strength e^(-1) ≈ 0.37, and dT 0.02 gives decay ≈ 0.0198, so
        // about 0.7% of the tilt angle is corrected by this sample.
        double decay = 1.0f - Math.exp(-dT / 1.0f);
        double correction = strength * decay * angle;
        Vector3 rotAxis = nAxis.cross(sample);
        Quaternion rotation = Quaternion.fromAxisAngle(rotAxis, correction);
        Quaternion oldOrientation = orientation;
        orientation = rotation.multiply(orientation);
        oldOrientation.recycle();
        rotation.recycle();
        nAxis.recycle();
        rotAxis.recycle();
    }

    /**
     * Clears orientation, both biases, timestamps and smoothers but keeps magneticFrame and
     * hasFrame, so a known declination survives sensor gaps.
     */
    public void resetState()
    {
        if (orientation != null)
        {
            orientation.recycle();
        }
        orientation = Quaternion.identity();
        if (gyroBias != null)
        {
            gyroBias.recycle();
        }
        gyroBias = Quaternion.identity();
        if (compassBias != null)
        {
            compassBias.recycle();
        }
        compassBias = Quaternion.identity();
        lastAccelTime = 0;
        lastMagneticTime = 0;
        lastGyroTime = 0;
        yawCheckpoint = 0;
        initialized = false;
        gravityFilter = new VectorSmoother(1);
        magneticFilter = new VectorSmoother(0.1);
        gravityCount = 0;
        magneticCount = 0;

    }
}
