package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.utility.IdAndValueList;

import java.util.List;

/**
 * Local store of analytics records waiting for upload.
 */
public interface AnalyticsDataSource
{
    /**
     * @param maxCount the most records to return; 0 or less for all
     * @return record ids paired with the records as JSON text, or null when the store failed
     */
    IdAndValueList<String> getAnalyticsJson(Context context, int maxCount);

    void deleteAnalytics(List<Long> analyticsIds);

    /**
     * Drops the oldest records beyond the store's limit.
     */
    void trimAnalytics();
}
