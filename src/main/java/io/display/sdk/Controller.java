package io.display.sdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;

/**
 * The SDK's single controller: describes the device to the ad formats and takes their placement
 * actions and error reports, which go to the log.
 */
public class Controller {

    private static Controller instance;

    public final DeviceDescriptor deviceDescriptor = new DeviceDescriptor();

    public static synchronized Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public void triggerPlacementAction(String action, String placementId) {
        Log.i("io.display.sdk", "placement action " + action + " : " + placementId);
    }

    public void logError(String message) {
        Log.e("io.display.sdk", message);
    }

    /**
     * The screen as the formats read it: "w" and "h" in pixels and "inch" the diagonal, all as
     * Strings.
     */
    public static class DeviceDescriptor {

        public HashMap<String, String> getProps() {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            double inch = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("w", Integer.toString(metrics.widthPixels));
            props.put("h", Integer.toString(metrics.heightPixels));
            props.put("inch", String.valueOf(inch));
            return props;
        }
    }
}
