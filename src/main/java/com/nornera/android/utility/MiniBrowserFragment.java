/*
 * Shows a URL inside the app in a WebView, with a thin horizontal progress bar laid over the
 * activity window at the top edge of its content area. onCreateView builds the bar and the
 * WebView, and onViewCreated loads the "Url" argument that newInstance stored. Links to non-web
 * URLs are handed to other apps through a view intent. The options menu can share the page or open
 * it in an external app, and back first walks the page history. Lifecycle methods forward pause,
 * resume and destroy to the WebView and remove the bar together with the fragment's view.
 */
package com.nornera.android.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornera.android.R;
import com.nornera.android.core.log.LogUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MiniBrowserFragment
        extends BaseAdFragment
{
	private final static String logTag = LogUtils.getLogTag(MiniBrowserFragment.class);

	private WebView webView;

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater,
						   ViewGroup container,
						   Bundle savedInstanceState)
	{
		try
		{
			final ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			// 100 matches the 0 to 100 range passed to onProgressChanged.
			progressBar.setMax(100);

			final FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)DimensionUtils.dpToPixels(getActivity(), 8));
			// The bar goes on the decor view, not in the returned view, so it spans the window and
			// must be removed separately in onDestroyView.
			decorView.addView(progressBar, lp);
			this.progressBar = progressBar;

			ViewTreeObserver vto = progressBar.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@SuppressWarnings("deprecation")
						public void onGlobalLayout()
						{
							View contentView = decorView.findViewById(android.R.id.content);
							// Centres the 8dp bar on the content's top edge. For example, with
							// content at y=100px and 8dp=24px, the bar sits at 88px and spans 88
							// to 112. The listener removes itself, so this position is computed
							// only after the first layout.
							progressBar.setY(contentView.getY() - DimensionUtils.dpToPixels(getActivity(), 8) / 2);
							ViewUtils.removeOnGlobalLayoutListener(progressBar.getViewTreeObserver(), this);
						}
					}
			);

			webView = new WebView(getActivity());
			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Returning true keeps the WebView from loading the URL. Non-web URLs are
					// offered to another app instead, while web URLs return false and load in
					// place.
					boolean shouldOverride = !Preconditions.isWebUrl(url);

					//Could open with the native intent
					if (shouldOverride)
					{
						try
						{
							startActivity(IntentFactory.createViewIntent(getActivity(), url));
						}

						//no app available to open the intent
						catch (ActivityNotFoundException ignored)
						{

						}
					}

					return shouldOverride;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
			});

			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onReceivedTitle(WebView view, String title)
				{
					// The page title replaces the activity title.
					getActivity().setTitle(title);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					progressBar.setProgress(newProgress);
				}
			});

			return webView;
		}
		catch (Throwable e)
		{
			// Returning null leaves the fragment without a view.
			handleError(logTag, e);
		}

		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		// The key "Url" must match the one written in newInstance.
		String url = bundle.getString("Url");

		webView.loadUrl(url);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.ilm_mini_browser_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Every item, matched or not, is reported as handled by the return below.
		if (id == R.id.ilm_action_share)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
			shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
			startActivity(shareIntent);
		}
		else if (id == R.id.ilm_action_open_browser)
		{
			// Opens the page currently shown, which may differ from the starting URL after
			// navigation.
			startActivity(IntentFactory.createViewIntent(getActivity(), webView.getUrl()));
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (webView != null)
		{
			// The WebView is paused after the fragment and resumed before it, mirroring the two
			// calls.
			webView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		if (webView != null)
		{
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// The bar sits on the activity's decor view, so it goes when this fragment's view goes.
		if (progressBar != null)
		{
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
			// Cleared so a later call does not try to detach the bar again.
			progressBar = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if (webView != null)
		{
			webView.destroy();
			// Cleared so the null checks in onPause, onResume and onBackPressed skip the destroyed
			// WebView.
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onBackPressed()
	{
		// Back steps through the page history first and falls through to the default handling only
		// at the first page.
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onBackPressed();
	}

	/**
	 * Stores the URL under "Url", the key onViewCreated reads.
	 */
	public static MiniBrowserFragment newInstance(final String url)
	{
		final Bundle args = new Bundle();
		args.putString("Url", url);

		MiniBrowserFragment fragment = new MiniBrowserFragment();
		fragment.setArguments(args);
		return fragment;
	}

}
