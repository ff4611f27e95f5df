/*
 * Drives SdkInitializer.init under Robolectric and waits for its tasks by polling each task's
 * initialized flag until a shared deadline passes. The initializer and its modules keep static
 * state, so the flags are reset by reflection before each init. enableLocation sets up the primary
 * location feature and grants fine location. resetSdk stops the engine and clears the same flags.
 * The test checks that a faked API level of 13 disables a task, that a task passed twice and then
 * again in a second init runs once, and what the options and the primary feature set up.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import com.nornera.android.core.Config;
import com.nornera.android.core.SdkTask;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.engine.LocationEngine;
import com.nornera.android.location.geofencing.GeofencingController;
import com.nornera.android.location.listeners.ListenerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest
{
    static class Probe extends SdkTask
    {
        /**
         * volatile so the count written by whatever thread runs the task is visible to the test
         * thread that reads it.
         */
        volatile int runs;

        Probe()
        {
            super("probe");
        }

        @Override
        public synchronized void markInitialized()
        {
            // Counting before delegating lets the test tell one run from several.
            runs++;
            super.markInitialized();
        }
    }

    private static void awaitInitialized(SdkTask... tasks) throws InterruptedException
    {
        // A single 10 s deadline covers all the tasks together, not each task in turn.
        long end = System.currentTimeMillis() + 10000;
        for (SdkTask task : tasks)
        {
            while (!task.isInitialized() && System.currentTimeMillis() < end)
            {
                Thread.sleep(10);
            }
            // Asserting after the wait makes a timeout fail with the task's name in the message.
            assertTrue(task + " initialized", task.isInitialized());
        }
    }

    /**
     * These are the tasks the primary location feature brings up, and resetSdk clears each one's
     * flag.
     */
    private static final SdkTask[] PRIMARY_MODULES = {SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY,
            Config.tasks.CORE, SdkEnvironment.Features.FEATURE_CONFIGURABLE_MODELS, SdkEnvironment.Features.FEATURE_LOCATION,
            SdkEnvironment.Features.FEATURE_CROWDSOURCING, SdkEnvironment.Features.FEATURE_GEOFENCING};

    /**
     * Location as an app turns it on: the SDK initialized with its location feature, and the
     * location permission granted.
     */
    static void enableLocation(Application app) throws InterruptedException
    {
        // Cleared by reflection so this init does not inherit the initializer's state from an
        // earlier one.
        ReflectionHelpers.setStaticField(SdkInitializer.class, "initialized", false);
        SdkInitializer.init(app, new InLocoOptions().setMapsKey("maps-key").setMapsSecret("maps-secret")
                .setLocationKey("location-key"), SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY);
        awaitInitialized(PRIMARY_MODULES);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Stops the engine and puts the SDK back as before init (its state outlives a test class), so
     * the next init sets it up afresh.
     */
    static void resetSdk()
    {
        LocationEngine.stop();
        ReflectionHelpers.setStaticField(SdkInitializer.class, "initialized", false);
        for (SdkTask module : PRIMARY_MODULES)
        {
            // Each module's own flag is cleared too; otherwise awaitInitialized would pass at once
            // on the next init instead of waiting for a fresh setup.
            ReflectionHelpers.setField(module, "initialized", false);
        }
    }

    @Test
    public void initSetsUpEachModuleOnceAndAnUnsupportedSdkDisablesIt() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        Probe early = new Probe();
        ReflectionHelpers.setStaticField(SdkInitializer.class, "initialized", false);
        // The API level is faked to 13 and restored in finally, so a throwing init cannot leave
        // the fake level behind for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        try
        {
            SdkInitializer.init(app, new InLocoOptions(), early);
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At that level the task is left disabled, and the runs check below shows it never ran.
        assertFalse(early.isEnabled());

        ReflectionHelpers.setStaticField(SdkInitializer.class, "initialized", false);
        InLocoOptions options = new InLocoOptions().setMapsKey("maps-key").setMapsSecret("maps-secret")
                .setLocationKey("location-key").setLogEnabled(true).setCacheSize(40);
        Probe probe = new Probe();
        try
        {
            // probe is passed twice alongside the two features, and it must still run only once.
            SdkInitializer.init(app, options, SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY,
                    SdkEnvironment.Features.FEATURE_CRASH_REPORTING, probe, probe);
            // The primary feature pulls in core, models, location, crowdsourcing and geofencing.
            awaitInitialized(SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY, Config.tasks.CORE,
                    SdkEnvironment.Features.FEATURE_CONFIGURABLE_MODELS, SdkEnvironment.Features.FEATURE_LOCATION,
                    SdkEnvironment.Features.FEATURE_CROWDSOURCING, SdkEnvironment.Features.FEATURE_GEOFENCING,
                    SdkEnvironment.Features.FEATURE_CRASH_REPORTING, probe);
            // A second init passes probe again. The sleep gives a stray second run time to happen
            // before runs is checked.
            SdkInitializer.init(app, options, probe, SdkEnvironment.Features.FEATURE_LOCATION);
            Thread.sleep(200);
            assertEquals(1, probe.runs);
            assertEquals(0, early.runs);

            // The options reach their targets: the log flag turns on debug and the cache size
            // becomes 40.
            assertTrue(Config.isDebug());
            assertEquals(40, ValuesCache.getInstance(app).getCacheSize());
            assertEquals(20400, VersionTracker.updateVersion(app, 20400));
            assertTrue(ManifestChecker.isMapsRegistered(app));
            // The listener registry holds the same singletons under the "cpv" and "crowdsourcing"
            // names.
            assertSame(AdLocationReporter.getInstance(app), ListenerRegistry.get("cpv"));
            assertSame(CrowdSourcingLocationListener.getInstance(app), ListenerRegistry.get("crowdsourcing"));
            assertTrue(CrowdSourcingLocationListener.getInstance(app).isListening());
            assertTrue(GeofencingController.isStarted());
            assertTrue(LocationEngine.isStarted());
        }
        finally
        {
            // The engine is stopped even when an assertion fails, so it does not keep running into
            // later tests.
            LocationEngine.stop();
        }
    }
}
