package prinerel.sdk.listener;

public interface PrineRelAdListener {

    /** 163: the ad is loaded and ready; 161: the load failed or the shown ad was closed. */
    void onAction(int action);
}
