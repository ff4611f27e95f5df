/*
 * Maps action names to enum constants and back: fromValue turns a string into its constant and
 * toString returns that string, so toString followed by fromValue gives back every constant,
 * UNDEFINED included.
 */
package com.nornera.android.utility;

public enum ActionType
{
    // @formatter:off
    PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"),
    UNDEFINED("");
    // @formatter:on

    private String value;

    ActionType(String value)
    {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so any other string, such as "PlayVideo", gives
     * UNDEFINED. A null type throws a NullPointerException from the string switch.
     */
    public static ActionType fromValue(String type)
    {
        ActionType actionType;

        switch (type)
        {
            case "playVideo":
                actionType = PLAY_VIDEO;
                break;

            case "storePicture":
                actionType = STORE_PICTURE;
                break;

            case "createCalendarEvent":
                actionType = CREATE_CALENDAR_EVENT;
                break;

            default:
                actionType = UNDEFINED;
                break;
        }

        return actionType;
    }

    @Override
    public String toString()
    {
        return this.value;
    }
}
