/*
 * Request callbacks that do nothing by default, so subclasses override only those they need.
 */
package app.org;

import org.json.JSONObject;

public abstract class RequestListener {

    public void onResponse(JSONObject response) {
    }

    public void onError() {
    }
}
