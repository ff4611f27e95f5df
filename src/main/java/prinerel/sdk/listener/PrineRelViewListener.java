package prinerel.sdk.listener;

public interface PrineRelViewListener {

    /**
     * Called on the UI thread once a view's load ends: with the name of the network that filled
     * it, or "NO_NETWORK" when none did.
     */
    void onLoad(String adNetworkName, int position);
}
