package com.nornera.android.profile;

import java.util.Date;

/**
 * Profile of the app user that ad requests may carry: a gender with either a birthdate or an age
 * range. An age of 0 means no bound.
 */
public class UserProfile
{
    public enum Gender
    {
        MALE, FEMALE, UNDEFINED
    }

    private final Gender gender;
    private final Date birthdate;
    private final int minAge;
    private final int maxAge;

    public UserProfile(Gender gender, Date birthdate)
    {
        this.gender = gender;
        this.birthdate = birthdate;
        this.minAge = 0;
        this.maxAge = 0;
    }

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this.gender = gender;
        this.birthdate = null;
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    public Gender getGender()
    {
        return gender;
    }

    public Date getBirthdate()
    {
        return birthdate;
    }

    public int getMinAge()
    {
        return minAge;
    }

    public int getMaxAge()
    {
        return maxAge;
    }
}
