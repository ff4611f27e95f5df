package io.display.sdk.ads;

/**
 * Told on the main thread whether an ad's creative was fetched.
 */
public interface AdPreloadListener {

    void onLoaded();

    void onError();
}
