package com.nornera.android.core.exception;

import org.json.JSONObject;

/**
 * Base checked exception of the SDK. A server error may carry extras (for example an ad config),
 * which the request layer attaches with setExtras.
 */
public class NorneRaException extends Exception
{
    private JSONObject extras;

    public NorneRaException(String message)
    {
        super(message);
    }

    public NorneRaException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JSONObject getExtras()
    {
        return extras;
    }

    public void setExtras(JSONObject extras)
    {
        this.extras = extras;
    }

    /**
     * "Type: message", followed by " <- Type: message" for each cause.
     */
    public static String getFormattedMessage(Throwable throwable)
    {
        StringBuilder builder = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause())
        {
            if (builder.length() > 0)
            {
                builder.append(" <- ");
            }
            builder.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return builder.length() == 0 ? "null" : builder.toString();
    }
}
