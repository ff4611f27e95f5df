/*
 * Holds a user's profile fields parsed from JSON and derives an avatar link from them. The JSON
 * constructor gives every string a non-null default. getAvatarUrl chooses a link from the picture
 * type, the picture URL and FacebookId.
 */
package app.model.data;

import android.util.Log;

import org.json.JSONObject;

public class Profile {
    public String Name;
    public String Surname;
    public String Email;
    public String FacebookId;
    public String Guid;
    public String Gender;
    public String ProfilePictureUrl;
    public int ProfilePictureVersion;
    public String ProfilePictureType;

    public Profile(){

    }

    /**
     * A null object leaves every field null or 0; an exception while reading is caught and
     * printed.
     */
    public Profile(JSONObject profileData) {
        if (profileData != null) {
            try {
                Name = profileData.optString("name", "");
                Surname = profileData.optString("surname", "");
                Email = profileData.optString("email", "");
                FacebookId = profileData.optString("facebookId", "");
                // The literal text "null" is turned into an empty string, here and for
                // ProfilePictureUrl below.
                FacebookId = FacebookId.equals("null") ? "" : FacebookId;
                // profileGuid wins, guid is the fallback, and an empty string is used when both
                // are missing.
                Guid = profileData.optString("profileGuid", profileData.optString("guid", ""));
                Gender = profileData.optString("gender", "");
                ProfilePictureUrl = profileData.optString("profilePictureUrl", "");
                ProfilePictureUrl = ProfilePictureUrl.equals("null") ? "" : ProfilePictureUrl;
                ProfilePictureVersion = profileData.optInt("profilePictureVersion", 0);
                ProfilePictureType = profileData.optString("profilePictureType", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the picture fields only when both are set and the URL has at least 6 characters.
     * Otherwise a non-empty FacebookId gives the graph picture link, and anything else returns
     * empty. For example, type "personal", URL "abc123" and version 2 yield
     * "abc123/2.png?version=2", while any type other than facebook or personal gives
     * "abc123?version=2".
     */
    public String getAvatarUrl() {
        Log.i("PROFILE", "ProfilePictureType : " + ProfilePictureType + " ProfilePictureUrl : " + ProfilePictureUrl + " FacebookId : " + FacebookId);
        if (ProfilePictureType != null && ProfilePictureUrl != null && ProfilePictureUrl.length() >= 6) {
            if (ProfilePictureType.equals("facebook"))
                return String.format("https://graph.facebook.com/%s/picture?width=200&height=200", FacebookId);
            else if (ProfilePictureType.equals("personal"))
                return ProfilePictureUrl + "/2.png?version=" + ProfilePictureVersion;
            else
                return ProfilePictureUrl + "?version=" + ProfilePictureVersion;
        } else if (FacebookId != null && FacebookId.length() > 0)
            return String.format("https://graph.facebook.com/%s/picture?width=200&height=200", FacebookId);
        else
            return "";
    }
}
