/*
 * Callback for an impression request: either the JSON answer or an error message.
 */
package prinerel.sdk.listener;

import org.json.JSONObject;

public interface PrineRelImpressionRequestListener {

    void onResponse(JSONObject response);

    void onError(String errorMessage);
}
