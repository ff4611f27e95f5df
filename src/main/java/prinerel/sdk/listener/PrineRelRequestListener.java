/*
 * Callback for a zone request: either the parsed banner response or an error message.
 */
package prinerel.sdk.listener;

import prinerel.sdk.model.PrineRelBannerResponse;

public interface PrineRelRequestListener {

    void onResponse(PrineRelBannerResponse response);

    void onError(String errorMessage);
}
