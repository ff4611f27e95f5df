/*
 * Holds a user profile made of a gender, an optional birthdate and an age range, and moves it
 * between JSON, persistent storage and the public UserProfile model. The setters normalise input:
 * a future birthdate is dropped, a null gender becomes UNDEFINED and negative ages become 0.
 * fillJSON writes only the fields that are set, and parseFromJSON resets every field from the
 * given JSON. equals and hashCode compare birthdates by day only.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.profile.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile model.
 *
 * @see {@link com.nornera.android.profile.UserProfile}
 */
public class UserProfileData
        extends PersistedModel
{

    /**
     * Birthdates are written and read as month/day/year, so the time of day is lost. A birthdate
     * at 15:30 on 14 March 1990 becomes "03/14/1990" and parses back as midnight of that day.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    private Date birthdate;
    private Gender gender;
    private int minAge;
    private int maxAge;

    private UserProfileData(Gender gender,
                            Date birthdate,
                            int minAge,
                            int maxAge)
    {
        super(0, true);
        setGender(gender);
        setBirthdate(birthdate);
        setAgeRange(minAge, maxAge);
    }

    public UserProfileData(Gender gender, Date birthdate)
    {
        // A profile built from a birthdate keeps both ages at 0.
        this(gender, birthdate, 0, 0);
    }

    public UserProfileData(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    public UserProfileData()
    {
        this(Gender.UNDEFINED, null, 0, 0);
    }

    public static UserProfileData load(Context context)
    {
        final UserProfileData userProfileData = new UserProfileData();
        // Returns null, not an empty profile, when restore reports that nothing was loaded.
        return userProfileData.restore(context) ? userProfileData : null;
    }

    public Date getBirthdate()
    {
        return birthdate;
    }

    public void setBirthdate(Date birthdate)
    {
        // A future birthdate is not kept and clears any earlier value, so the field becomes null.
        if (birthdate != null && birthdate.getTime() > System.currentTimeMillis())
        {
            this.birthdate = null;
        }
        else
        {
            this.birthdate = birthdate;
        }
    }

    public void setGender(Gender gender)
    {
        this.gender = gender == null ? Gender.UNDEFINED : gender;
    }

    public void setAgeRange(int minAge, int maxAge)
    {
        // Each bound is clamped to 0 on its own, with no check that min is at most max. For
        // example, setAgeRange(-5, 30) stores 0 and 30.
        this.minAge = Math.max(0, minAge);
        this.maxAge = Math.max(0, maxAge);
    }

    public int getMinAge()
    {
        return minAge;
    }

    public int getMaxAge()
    {
        return maxAge;
    }

    @Override
    public JSONObject parseToJSON()
            throws InvalidMappingException
    {
        return fillJSON(null);
    }

    public JSONObject fillJSON(JSONObject userProfile)
            throws InvalidMappingException
    {
        // With a null argument a fresh object is used; otherwise keys already in the given object
        // stay, and same-named keys are overwritten.
        if (userProfile == null)
        {
            userProfile = new JSONObject();
        }

        try
        {
            // Unset values are left out: a null birthdate, an UNDEFINED gender and ages of 0
            // produce no key. A profile with only a MALE gender yields just "gender":"masculine".
            if (birthdate != null)
            {
                userProfile.put("birthdate", dateFormat.format(birthdate));
            }

            if (gender != null && gender != Gender.UNDEFINED)
            {
                userProfile.put("gender", gender.toString());
            }

            if (minAge > 0)
            {
                userProfile.put("min_age", minAge);
            }

            if (maxAge > 0)
            {
                userProfile.put("max_age", maxAge);
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("UserProfile mapping has failed", e);
        }

        return userProfile;
    }

    @Override
    public void parseFromJSON(JSONObject userProfileJson)
            throws InvalidMappingException
    {
        try
        {
            // Missing keys reset their field to the default, so a reused object is fully replaced.
            // Values are assigned directly and do not go through the normalising setters.
            this.minAge = userProfileJson.optInt("min_age", 0);
            this.maxAge = userProfileJson.optInt("max_age", 0);

            if (userProfileJson.has("birthdate"))
            {
                this.birthdate = dateFormat.parse(userProfileJson.getString("birthdate"));
            }
            else
            {
                this.birthdate = null;
            }

            if (userProfileJson.has("gender"))
            {
                // An unrecognised gender string maps to UNDEFINED instead of failing.
                this.gender = Gender.fromString(userProfileJson.getString("gender"));
            }
            else
            {
                this.gender = Gender.UNDEFINED;
            }

        }
        catch (JSONException | ParseException e)
        {
            // Birthdate text that is not in month/day/year form fails with ParseException and is
            // reported as an InvalidMappingException.
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    @Override
    public boolean clear(Context context)
    {
        boolean cleared = super.clear(context);

        // The fields are reset only when the superclass reports that its clear succeeded.
        if (cleared)
        {
            this.birthdate = null;
            this.gender = Gender.UNDEFINED;
            this.minAge = 0;
            this.maxAge = 0;
        }

        return cleared;
    }

    public boolean hasData()
    {
        // The age range counts only when both bounds are positive. A profile holding only min 18
        // and max 0 reports no data, even though fillJSON would still write min_age.
        return birthdate != null ||
                gender != Gender.UNDEFINED ||
                (minAge > 0 && maxAge > 0);
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
                (birthdate != null ? dateFormat.format(birthdate) : null),
                gender,
                minAge,
                maxAge);
    }

    @Override
    protected void onUpgrade(int oldVersion, String jsonString)
    {
    }

    @Override
    protected void onDowngrade(int oldVersion, String jsonString)
    {
    }

    @Override
    public String getUniqueName()
    {
        return "UserProfile";
    }

    private boolean isSameDate(Date date1, Date date2)
    {
        // Compares the day strings, so two dates on the same day at different times are equal.
        return dateFormat.format(date1).equals(dateFormat.format(date2));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        UserProfileData that = (UserProfileData) o;

        if (birthdate != null ? (that.birthdate == null || !isSameDate(birthdate, that.birthdate)) : that.birthdate != null)
        {
            return false;
        }
        if (gender != that.gender)
        {
            return false;
        }
        if (minAge != that.minAge)
        {
            return false;
        }

        return maxAge == that.maxAge;
    }

    @Override
    public int hashCode()
    {
        // Hashed by day, as equals compares birthdates by day.
        int result = birthdate != null ? dateFormat.format(birthdate).hashCode() : 0;
        result = 31 * result + minAge;
        result = 31 * result + maxAge;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

    /**
     * Transforms a {@link com.nornera.android.utility.UserProfileData} into the external
     * profile model {@link com.nornera.android.profile.UserProfile}.
     *
     * @param data The internal user data
     * @return Null if {@code data} is null or the mirrored external model object.
     */
    public static UserProfile toUserProfile(UserProfileData data)
    {
        // A birthdate takes precedence: when one is set, the age range is not passed on to the
        // public model.
        return data == null ? null :
                data.getBirthdate() != null ?
                        new UserProfile(toProfileGender(data), data.getBirthdate()) :
                        new UserProfile(toProfileGender(data), data.getMinAge(), data.getMaxAge());
    }

    /**
     * Transforms a {@link com.nornera.android.profile.UserProfile} into the corresponding
     * internal data model {@link com.nornera.android.utility.UserProfileData}.
     *
     * @param profile The external profile data
     * @return Null if {@code profile} is null or the mirrored internal model object.
     */
    public static UserProfileData fromUserProfile(UserProfile profile)
    {
        // The reverse mapping also prefers the birthdate: a profile that has one becomes a
        // birthdate-based instance with both ages at 0.
        return profile == null ? null :
                profile.getBirthdate() != null ?
                        new UserProfileData(fromProfileGender(profile), profile.getBirthdate()) :
                        new UserProfileData(fromProfileGender(profile), profile.getMinAge(), profile.getMaxAge());
    }

    private static UserProfile.Gender toProfileGender(UserProfileData data)
    {
        return data.gender == Gender.FEMALE ?
                UserProfile.Gender.FEMALE :
                data.gender == Gender.MALE ?
                        UserProfile.Gender.MALE :
                        UserProfile.Gender.UNDEFINED;
    }

    private static Gender fromProfileGender(UserProfile profile)
    {
        return profile.getGender() == UserProfile.Gender.FEMALE ?
                Gender.FEMALE :
                profile.getGender() == UserProfile.Gender.MALE ?
                        Gender.MALE :
                        Gender.UNDEFINED;
    }

    /**
     * @see {@link com.nornera.android.profile.UserProfile.Gender}
     */
    public enum Gender
    {
        /**
         * The labels are the values written to and read from the "gender" JSON key.
         */
        MALE("masculine"), FEMALE("feminine"), UNDEFINED("undefined");

        private final String label;

        Gender(String label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }

        public static Gender fromString(String str)
        {
            // Matching is exact and case-sensitive, so "Masculine" maps to UNDEFINED.
            if (str == null || str.equals("undefined"))
            {
                return UNDEFINED;
            }

            return str.equals("masculine") ? MALE : (str.equals("feminine") ? FEMALE : UNDEFINED);
        }
    }
}
