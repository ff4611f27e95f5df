/*
 * Reads message and code from an error JSON object; a null object leaves Message null and Code 0.
 */
package app.model.data;

import org.json.JSONObject;

public class ErrorResponse {
    public int Code;
    public String Message;

    public ErrorResponse(JSONObject jsonObject) {
        if(jsonObject != null) {
            Message = jsonObject.optString("message");
            Code = jsonObject.optInt("code");
        }
    }
}
