package com.nornera.android.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

/**
 * Helper class that keeps the user agent of the webview.
 */
public final class UserAgentProvider
{

    /**
     * User's agent.
     */
    private static String userAgent;

    /**
     * Returns the webview's user agent, caching it after the first lookup.
     * Below api 17 the user agent is read through reflection or, failing that,
     * from a WebView created on the main thread.
     *
     * @param context The device's context.
     * @return The user's agent.
     */
    public synchronized static String getUserAgent(final Context context)
    {
        // The result is cached after the first lookup. Because the method is synchronized,
        // concurrent first callers do only one lookup.
        if (userAgent == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                userAgent = DefaultUserAgentApi17.getDefaultUserAgent(context);
            }
            else
            {
                /*
                  On API levels below 17, the package only WebSettings constructor is used
                  to get the user agent String without creating a Webview.
                 */
                try
                {
                    Constructor<WebSettings> constructor =
                            WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    try
                    {
                        userAgent = constructor.newInstance(context, null).getUserAgentString();
                    }
                    finally
                    {
                        // Runs in finally, so accessibility is reset even when newInstance throws.
                        constructor.setAccessible(false);
                    }
                }
                catch (Exception e)
                {

                    //In case of a problem, do it the dumb way
                    final Holder<Boolean> holder = new Holder<>(true);
                    //Needs to be run on UI thread or fail
                    ThreadHelper.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            userAgent = new WebView(context).getSettings().getUserAgentString();
                            // The flag is cleared and notified under holder's lock. The waiter
                            // rechecks it in a loop, so a notify sent before wait starts is not
                            // lost.
                            synchronized (holder)
                            {
                                holder.setValue(false);
                                //We're allowed to proceed
                                holder.notifyAll();
                            }
                        }
                    });
                    //Pause thread until initialization is complete on UI thread
                    synchronized (holder)
                    {
                        while (holder.getValue())
                        {
                            try
                            {
                                // Interrupts are swallowed. The loop keeps waiting until the main
                                // thread clears the flag.
                                holder.wait();
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }
                    }
                }
            }
        }
        // If a lookup produced null, the next call tries again.
        return userAgent;
    }

    /**
     * API 17 specific implementation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class DefaultUserAgentApi17
    {

        /**
         * Kept in its own class so WebSettings.getDefaultUserAgent is reached only when SDK_INT is
         * at least 17.
         */
        static String getDefaultUserAgent(Context context)
        {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
