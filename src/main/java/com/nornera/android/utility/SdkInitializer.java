/*
 * Initializes SDK components, each a SdkTask, in two stages. The first call that finds an
 * available, enabled, uninitialized component runs one-time global setup under a double-checked
 * lock. That setup covers the version check, cache size, model and communication providers and the
 * manifest checks. Each accepted component then has its own setup posted through
 * ThreadHelper.runInBackground, in a branch chosen by which feature it is. Many branches first
 * call initComponent for the features they depend on. Errors in either stage are logged through
 * ExceptionLogger instead of reaching the caller.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.Config;
import com.nornera.android.core.CoreSdk;
import com.nornera.android.core.SdkTask;
import com.nornera.android.core.log.ExceptionLogger;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.InLocoOptions;

import java.util.Locale;

/**
 * Responsable for controlling the SDK initialization.
 */
public class SdkInitializer
{
    /**
     * volatile so that the unlocked first check in initComponent sees a true written by another
     * thread inside the lock.
     */
    private static volatile boolean initialized = false;
    private static final String LOG_TAG = LogUtils.getTag(SdkInitializer.class);

    /**
     * Static method for SDK initialization.
     * @param context The {@link Context}.
     */
    public static void init(final Context context, SdkTask... modules)
    {
        // CoreSdk gets the context before any component runs, because the later steps read it back
        // through CoreSdk.getContext.
        CoreSdk.setContext(context);
        for (SdkTask module : modules)
        {
            // This overload passes the shared InLocoOptions from getInstance to every module.
            initComponent(context, InLocoOptions.getInstance(context), module);
        }
    }

    /**
     * Static method for SDK initialization.
     * @param context The {@link Context}.
     */
    public static void init(final Context context, final InLocoOptions options, SdkTask... modules)
    {
        CoreSdk.setContext(context);
        for (SdkTask module : modules)
        {
            initComponent(context, options, module);
        }
    }

    /**
     * Method for SDK components initialization.
     * @param context The {@link Context}.
     * @param options The {@link InLocoOptions}.
     * @param sdkComponent The SDK component.
     */
    private static void initComponent(final Context context, final InLocoOptions options, final SdkTask sdkComponent)
    {
        // A component is skipped if it is unavailable, already initialized or disabled. Repeated
        // init calls and the nested calls below therefore do nothing for a component already
        // marked initialized.
        if (sdkComponent.isAvailable() && !sdkComponent.isInitialized() && sdkComponent.isEnabled())
        {
            try
            {
                // Just initialize once
                if (!initialized)
                {
                    synchronized (SdkInitializer.class)
                    {
                        // Checked again under the class lock, so only one thread performs the
                        // global setup even when several pass the first check together.
                        if (!initialized)
                        {
                            // On an unsupported OS version, the current component is disabled and
                            // the flag is still set, so the setup is not attempted again. This
                            // call returns before posting any background work.
                            if (!Preconditions.isSdkVersionSupported())
                            {
                                sdkComponent.disable();
                                Logger.warn(String.format(Locale.US,
                                        "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                                        Preconditions.MIN_SDK_VERSION, Build.VERSION.SDK_INT));
                                // Don't try to initialize components
                                initialized = true;
                                return;
                            }

                            ValuesCache.getInstance(context).setCacheSize(options.getCacheSize());

                            SdkProviders.initLocationModels(context, options.getMapsKey(), options.getMapsSecret());
                            SdkProviders.initCommunicationService(context, options.getLocationKey());

                            // The second argument tells the manifest check whether a maps key was
                            // supplied.
                            ManifestChecker.checkManifestDeclarations(context, !Preconditions.isNullOrEmpty(options.getMapsKey()));
                            ManifestChecker.checkProtobufLibrary();

                            // With neither ads nor maps registered, the primary location feature
                            // is disabled, so its later isEnabled checks fail and its background
                            // branch is skipped.
                            if (!ManifestChecker.isAdsRegistered(CoreSdk.getContext())
                                    && !ManifestChecker.isMapsRegistered(CoreSdk.getContext()))
                            {
                                Logger.error("Error: InLoco.init called without any id or secret");
                                SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY.disable();
                            }

                            // Set only after every setup step has succeeded. If a step throws, the
                            // outer catch logs it, the flag stays false and the next call repeats
                            // the setup.
                            initialized = true;
                        }
                    }
                }

                ThreadHelper.runInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            SdkConfigManager.getInstance(context);

                            // Locking on the component and checking again handles two tasks posted
                            // for the same component before either finished. Only the first runs
                            // the branch; the second sees the component marked and stops.
                            synchronized(sdkComponent)
                            {
                                if (!sdkComponent.isInitialized() && sdkComponent.isEnabled())
                                {
                                    if (SdkEnvironment.Features.LOCATION_FEATURE_PRIMARY.equals(sdkComponent))
                                    {
                                        // Logging is configured first, so the startup message and
                                        // later log lines follow the option.
                                        Config.setLogEnabled(options.isLogEnabled());

                                        Logger.info(context, "Sample Location SDK 2.4.0 is running");

                                        // ExceptionLogger is initialized before logStartupInfo
                                        // adds extras to it.
                                        ExceptionLogger.init(CoreSdk.getContext());

                                        logStartupInfo(context);

                                        VersionTracker.updateVersion(context, 20400);

                                        // Each nested call goes back through the checks in
                                        // initComponent and posts its own background task.
                                        // Geofencing is added only when the communication service
                                        // reports a non-empty value.
                                        initComponent(CoreSdk.getContext(), options, Config.tasks.CORE);

                                        initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_CONFIGURABLE_MODELS);
                                        initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_LOCATION);
                                        initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_CROWDSOURCING);

                                        if (Preconditions.isNotEmpty(SdkProviders.getCommunicationService(CoreSdk.getContext())))
                                        {
                                            initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_GEOFENCING);
                                        }

                                        LocationUpdater.refreshLocation(CoreSdk.getContext());

                                    }
                                    else if (SdkEnvironment.Features.FEATURE_LOCATION.equals(sdkComponent))
                                    {
                                        // Location depends on configurable models, which are
                                        // requested first; if they are already marked initialized,
                                        // that request does nothing.
                                        initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_CONFIGURABLE_MODELS);

                                        LocationUpdater.register(CoreSdk.getContext());
                                        LocationUpdater.startService(CoreSdk.getContext());
                                        CrowdSourcingLocationListener.startListening(CoreSdk.getContext());
                                    }
                                    else if (SdkEnvironment.Features.FEATURE_CONFIGURABLE_MODELS.equals(sdkComponent))
                                    {
                                        SdkConfigManager.startConfigUpdate(CoreSdk.getContext(), null);
                                    }
                                    else if (SdkEnvironment.Features.FEATURE_GEOFENCING.equals(sdkComponent))
                                    {
                                        // The location feature is requested first, and the
                                        // listeners and the ad location reporter are registered
                                        // before GeofencingController.start is called.
                                        initComponent(CoreSdk.getContext(), options, SdkEnvironment.Features.FEATURE_LOCATION);

                                        if (CrowdSourcingLocationListener.isCrowdSourcingEnabled(CoreSdk.getContext()))
                                        {
                                            CrowdSourcingLocationListener crowdSourcingLocationListener = CrowdSourcingLocationListener.getInstance(CoreSdk.getContext());

                                            com.nornera.android.location.geofencing.GeofencingController.addListener(CoreSdk.getContext(),
                                                    crowdSourcingLocationListener,
                                                    crowdSourcingLocationListener.getProviderName());
                                        }

                                        if (com.nornera.android.ads.notification.NotificationLocationListener.isEnabled(CoreSdk.getContext()))
                                        {
                                            com.nornera.android.ads.notification.NotificationLocationListener adLocationListener = com.nornera.android.ads.notification.NotificationLocationListener.getInstance(CoreSdk.getContext());

                                            com.nornera.android.location.listeners.ListenerRegistry.register(CoreSdk.getContext(),
                                                    adLocationListener,
                                                    adLocationListener.getName());
                                        }

                                        AdLocationReporter adLocationReporter = AdLocationReporter.getInstance(CoreSdk.getContext());
                                        com.nornera.android.location.listeners.ListenerRegistry.register(CoreSdk.getContext(),
                                                adLocationReporter,
                                                adLocationReporter.getTag());

                                        com.nornera.android.location.geofencing.GeofencingController.start(CoreSdk.getContext());
                                    }
                                    else if (SdkEnvironment.Features.FEATURE_CRASH_REPORTING.equals(sdkComponent))
                                    {
                                        ExceptionLogger.start(CoreSdk.getContext(), null);
                                    }

                                    // Reached by any component that passes the recheck, including
                                    // ones that match no branch. It is skipped when a branch
                                    // throws, so a later call tries that component again.
                                    sdkComponent.markInitialized();
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            ExceptionLogger.log(LOG_TAG, e, Config.tasks.DEFAULT, true);
                        }
                    }
                });
            }
            catch (Throwable e)
            {
                ExceptionLogger.log(LOG_TAG, e, Config.tasks.DEFAULT, true);
            }
        }
    }

    protected static void logStartupInfo(Context context)
    {
        // Adds the app key and, in a development environment, a dev value of 1 as ExceptionLogger
        // extras. The environment flag comes from the shared InLocoOptions, not from the options
        // passed to init.
        ExceptionLogger.putExtra(context, "location_app_id", SdkProviders.getAppKey(CoreSdk.getContext()));

        if (InLocoOptions.getInstance(context).isDevelopmentEnvironment())
        {
            ExceptionLogger.putExtra(context, "dev", 1);
        }
    }
}
