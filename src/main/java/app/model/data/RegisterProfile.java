/*
 * Extends Profile with registration login data read from the same JSON object. It writes all
 * fields back out as JSON and falls back to the login platform id for the avatar. The base
 * constructor runs first on the same object, and then this one adds the login fields. toJSONObject
 * emits the keys both constructors read, so its output can be parsed back by the JSON constructor.
 */
package app.model.data;

import org.json.JSONObject;

public final class RegisterProfile extends Profile {
    public String TemporaryAccessCodeGuid;
    public String LoginType;
    public String LoginPlatformId;
    public String Credential2;
    public String TemporaryCoverImage;
    public boolean Registered;

    public RegisterProfile(){}
    public RegisterProfile(JSONObject registerProfileData) {
        super(registerProfileData);
        // A null object marks the profile unregistered and leaves the login fields null.
        if (registerProfileData == null) {
            Registered = false;
            return;
        }

        try {
            // Registered and LoginType are set before the required credential1 and credential2
            // reads. If either key is missing, the exception is caught, Registered stays true and
            // the unread fields stay null.
            Registered = true;
            LoginType = registerProfileData.optString("loginType", "facebook");

            LoginPlatformId = registerProfileData.getString("credential1");
            Credential2 = registerProfileData.getString("credential2");

            TemporaryAccessCodeGuid = registerProfileData.optString("accessCodeGuid", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null fields are written as the text "null" through String.valueOf. On a round trip, Profile
     * turns that back into an empty string only for facebookId and profilePictureUrl. The method
     * returns null only if a put throws.
     */
    public JSONObject toJSONObject() {
        JSONObject profileData = null;
        try {
            // Values are put one by one so quotes in user data cannot break the JSON
            JSONObject data = new JSONObject();
            data.put("loginType", String.valueOf(LoginType));
            data.put("credential1", String.valueOf(LoginPlatformId));
            data.put("credential2", String.valueOf(Credential2));
            data.put("name", String.valueOf(Name));
            data.put("surname", String.valueOf(Surname));
            data.put("profileGuid", String.valueOf(Guid));
            data.put("gender", String.valueOf(Gender));
            data.put("profilePictureUrl", String.valueOf(ProfilePictureUrl));
            data.put("email", String.valueOf(Email));
            data.put("facebookId", String.valueOf(FacebookId));
            data.put("accessCodeGuid", String.valueOf(TemporaryAccessCodeGuid));
            data.put("profilePictureType", String.valueOf(ProfilePictureType));
            data.put("profilePictureVersion", ProfilePictureVersion);
            profileData = data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return profileData;
    }

    @Override
    public String getAvatarUrl() {
        String url = super.getAvatarUrl();
        // When the base link is null or shorter than 5 characters, such as the empty string, a
        // registered profile with loginType facebook gets the graph picture link for
        // LoginPlatformId instead.
        if ((url == null || url.length() < 5) && Registered && LoginType.equals("facebook")) {
            url = String.format("https://graph.facebook.com/%s/picture?width=200&height=200", LoginPlatformId);
        }
        return url;
    }
}
