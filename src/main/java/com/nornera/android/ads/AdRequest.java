/*
 * Mutable holder for one ad request's parameters, with no validation. Every setter returns the
 * same request, so calls chain. setKeywords and setTags copy the given collection into a new
 * ArrayList, so later changes to the caller's collection do not reach the request; the getters
 * return that stored list itself. The other reference fields are stored as given.
 */
package com.nornera.android.ads;

import com.nornera.android.profile.UserProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * What the app tells about one ad request: targeting (profile, keywords, tags, query, locale),
 * its ad unit, and test options. Every setter returns the request, so calls can be chained.
 */
public class AdRequest
{
    private String adUnitId;
    private String requestAgent;
    private String query;
    private String testHtml;
    private String creativeId;
    private UserProfile userProfile;
    /**
     * Lists owned by the request; null means none were set or they were cleared with null.
     */
    private Collection<String> keywords;
    private Collection<String> tags;
    private Locale locale;
    private boolean taggedForChildren;
    /**
     * Both flags stay false until set.
     */
    private boolean nativeListConfigEnabled;

    /**
     * Nothing is required up front; every field starts null or false.
     */
    public AdRequest()
    {
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public AdRequest setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Names the integration that made the request (a mediation adapter, for example).
     */
    public String getRequestAgent()
    {
        return requestAgent;
    }

    public AdRequest setRequestAgent(String requestAgent)
    {
        this.requestAgent = requestAgent;
        return this;
    }

    public String getQuery()
    {
        return query;
    }

    public AdRequest setQuery(String query)
    {
        this.query = query;
        return this;
    }

    public String getTestHtml()
    {
        return testHtml;
    }

    public AdRequest setTestHtml(String testHtml)
    {
        this.testHtml = testHtml;
        return this;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public AdRequest setCreativeId(String creativeId)
    {
        this.creativeId = creativeId;
        return this;
    }

    public UserProfile getUserProfile()
    {
        return userProfile;
    }

    public AdRequest setUserProfile(UserProfile userProfile)
    {
        this.userProfile = userProfile;
        return this;
    }

    public Collection<String> getKeywords()
    {
        // Returns the stored copy itself, so changes made through it alter this request.
        return keywords;
    }

    public AdRequest setKeywords(Collection<String> keywords)
    {
        // Example: after setKeywords(list) and list.clear(), this request still holds the old
        // keywords; passing null clears them.
        this.keywords = keywords != null ? new ArrayList<String>(keywords) : null;
        return this;
    }

    public Collection<String> getTags()
    {
        return tags;
    }

    public AdRequest setTags(Collection<String> tags)
    {
        // Copied like the keywords, and null clears the tags.
        this.tags = tags != null ? new ArrayList<String>(tags) : null;
        return this;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public AdRequest setLocale(Locale locale)
    {
        this.locale = locale;
        return this;
    }

    public boolean getTaggedForChildren()
    {
        return taggedForChildren;
    }

    public AdRequest setTaggedForChildren(boolean taggedForChildren)
    {
        this.taggedForChildren = taggedForChildren;
        return this;
    }

    public boolean isNativeListConfigEnabled()
    {
        return nativeListConfigEnabled;
    }

    public AdRequest setNativeListConfigEnabled(boolean enabled)
    {
        this.nativeListConfigEnabled = enabled;
        return this;
    }
}
