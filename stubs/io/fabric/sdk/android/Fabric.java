// Stand-in for Fabric (retired, not served): starts the kits it is given, once each.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Class<?>> STARTED = new ArrayList<>();

    /**
     * Later calls start new kits too; Fabric heeds only its first call.
     */
    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (!STARTED.contains(kit.getClass())) {
                kit.onStart(context.getApplicationContext());
                STARTED.add(kit.getClass());
            }
        }
    }

    public static synchronized boolean isStarted(Class<? extends Kit> kit) {
        return STARTED.contains(kit);
    }

    public abstract static class Kit {
        protected abstract void onStart(Context context);
    }
}
