// Stand-in for the location engine's sensor manager: listeners register per Sensor.TYPE_*, and
// each reading goes to the listeners of its type as a SensorReading of its own. Readings come from
// the device's sensors (while a listener of their type is registered) or through dispatch.
package com.nornera.android.location.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.nornera.android.utility.SensorReading;
import com.nornera.android.utility.SensorListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EngineSensorManager
{
    private final SensorManager platform;
    private final SparseArray<Set<SensorListener>> listeners = new SparseArray<Set<SensorListener>>();
    private final SensorEventListener bridge = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float[] v = event.values;
            dispatch(SensorReading.obtain(event.sensor.getType(), event.timestamp / 1e9,
                    v.length > 0 ? v[0] : 0, v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    public EngineSensorManager(Context context)
    {
        platform = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public synchronized void register(SensorListener listener, int sensorType)
    {
        Set<SensorListener> set = listeners.get(sensorType);
        if (set == null)
        {
            set = new CopyOnWriteArraySet<SensorListener>();
            listeners.put(sensorType, set);
        }
        if (set.add(listener) && set.size() == 1 && platform != null && platform.getDefaultSensor(sensorType) != null)
        {
            platform.registerListener(bridge, platform.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void unregister(SensorListener listener, int sensorType)
    {
        Set<SensorListener> set = listeners.get(sensorType);
        if (set != null && set.remove(listener) && set.isEmpty() && platform != null && platform.getDefaultSensor(sensorType) != null)
        {
            platform.unregisterListener(bridge, platform.getDefaultSensor(sensorType));
        }
    }

    /**
     * Hands a copy of the reading to each listener of its type, which recycles it; the reading
     * itself is recycled here.
     */
    public void dispatch(SensorReading event)
    {
        Set<SensorListener> set;
        synchronized (this)
        {
            set = listeners.get(event.getType());
        }
        if (set != null)
        {
            for (SensorListener listener : set)
            {
                listener.onSensorData(SensorReading.obtain(event.getType(), event.getTimestamp(),
                        event.getFirstValue(), event.getSecondValue(), event.getThirdValue()));
            }
        }
        event.recycle();
    }
}
