/*
 * Adds to BaseFragment a closed flag set by close, error handling that logs and then closes, and
 * an isClosed check.
 */
package com.nornera.android.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.log.ExceptionLogger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseAdFragment extends BaseFragment
{

	private boolean closed = false;

	@Override
	protected void close()
	{
		closed = true;
		super.close();
	}

	@Override
	public void handleError(String tag, Throwable throwable)
	{
		ExceptionLogger.log(tag, throwable, AdsErrors.Reporting.DEFAULT, true);
		close();
	}

	/**
	 * While attached, the answer comes from activity.isFinishing(); the flag counts only when
	 * getActivity() is null.
	 */
	@Override
	protected boolean isClosed()
	{
		final Activity activity = getActivity();
		return (activity != null) ? activity.isFinishing() : closed;
	}
}
