package com.nornera.android.utility;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.R;
import com.nornera.android.core.Config;
import com.nornera.android.core.RequestFactory;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.ExceptionLogger;
import com.nornera.android.core.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Helper class that allows to load images and place them on ImageViews.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ImageLoader
{

    private final static String LOG_TAG = LogUtils.getTag(ImageLoader.class);

    private static final int URL_TAG_KEY = R.id.ilm_private_id_url;
    private static final int RECYCLED_KEY = R.id.ilm_private_id_recycled;
    private static final int PLACEHOLDER_KEY = R.id.ilm_private_id_placeholder;
    private static final int REQUEST_KEY = R.id.ilm_private_id_request;
    private static final int REQUEST_LISTENER_KEY = R.id.ilm_private_id_request_listener;
    private static final int USER_LISTENER_KEY = R.id.ilm_private_id_user_listener;

    private ImageLoader() {}

    /**
     * Downloads and sets the image from the given url to the given imageView parameter.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     * @param url       An url formatted string which points to the image.
     * @return True if the image download started, False if it has failed or loaded already.
     */
    public static boolean load(ImageView imageView, String url)
    {
        return load(imageView, url, null);
    }

    /**
     * Downloads and sets the image from the given url to the given imageView parameter. A listener
     * can be provided to receive notification in case of success or error.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     * @param url       The url to load the image from.
     * @param listener  The listener that will received success or error notification.
     * @return True if the image download started, False if it has failed or loaded already.
     */
    public static boolean load(ImageView imageView, String url, final ResultCallback<Void> listener)
    {
        boolean isLoading = false;
        try
        {
            if (!url.equals(imageView.getTag(URL_TAG_KEY)))
            {
                cancelPendingLoad(imageView);
                setUrlTag(imageView, url);
                setUserListener(imageView, listener);

                storePlaceholder(imageView);

                final String cacheKey = buildCacheKey(imageView, url);
                final Bitmap bitmap = BitmapCache.getInstance().get(cacheKey);
                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                    // A failed load without placeholder left the view transparent.
                    applyFadeIn(imageView, false);
                    notifySuccess(imageView);
                } else
                {
                    ImageLoadCallback requestListener = new ImageLoadCallback(imageView, url);
                    imageView.setTag(REQUEST_LISTENER_KEY, requestListener);
                    imageView.setTag(REQUEST_KEY, RequestFactory
                            .create(imageView.getContext(), url, requestListener, cacheKey));

                    isLoading = true;
                }

            }
        } catch (Throwable e)
        {
            ExceptionLogger.log(LOG_TAG, e, Config.defaultSettings.level, true);
        }

        return isLoading;
    }

    /**
     * Cancels previous load from this view.
     *
     * @param imageView The imageView that holds the pending load request.
     */
    private static void cancelPendingLoad(ImageView imageView)
    {
        try
        {
            Request request = (Request) imageView.getTag(REQUEST_KEY);
            if (request != null)
            {
                request.cancel();
            }
            ImageLoadCallback listener = (ImageLoadCallback) imageView.getTag(REQUEST_LISTENER_KEY);
            if (listener != null)
            {
                listener.cancel();
            }
        } catch (Throwable e)
        {
            // Swallow the exception, no need to make noise for this.
        }
    }

    /**
     * Configures a listener on the ImageView.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     * @param listener  The listener that will received success or error notification.
     */
    private static void setUserListener(ImageView imageView, ResultCallback<Void> listener)
    {
        imageView.setTag(USER_LISTENER_KEY, listener);
    }

    /**
     * Configures an url used to tag the given imageView.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     * @param url       An url formatted string which points to the image.
     */
    private static void setUrlTag(ImageView imageView, String url)
    {
        imageView.setTag(URL_TAG_KEY, url);
    }

    /**
     * Store a placeholder image on the ImageView in case there's no image to show.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     */
    private static void storePlaceholder(ImageView imageView)
    {
        try
        {
            boolean hadBeenRecycled = imageView.getTag(RECYCLED_KEY) != null;
            if (!hadBeenRecycled)
            {
                imageView.setTag(RECYCLED_KEY, true);
                final Drawable placeholder = imageView.getDrawable();
                if (placeholder != null)
                {
                    imageView.setTag(PLACEHOLDER_KEY, placeholder.getConstantState());
                }
            }
        } catch (Throwable e)
        {
            // Suppress any unexpected exception
        }
    }

    /**
     * Restores a placeholder image on the ImageView in case an error occurs.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     */
    private static void restorePlaceholder(final ImageView imageView)
    {
        ThreadHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final Drawable drawable = getPlaceholderDrawable(imageView);
                    if (drawable != null)
                    {
                        imageView.setImageDrawable(drawable);
                        applyFadeIn(imageView, true);
                    } else
                    {
                        applyFadeOut(imageView, false);
                    }
                } catch (Throwable error)
                {
                    // Suppress any unexpected exception
                }
            }
        });
    }

    /**
     * Gets a placeholder drawable.
     *
     * @param imageView An instance of an imageView that will display the retrieved image.
     * @return A drawable instance that represents a placeholder.
     */
    private static Drawable getPlaceholderDrawable(ImageView imageView)
    {
        try
        {
            Drawable.ConstantState state = (Drawable.ConstantState) imageView.getTag(PLACEHOLDER_KEY);

            return state == null ? null : state.newDrawable();
        } catch (Throwable e)
        {
            // Suppress any unexpected exception
        }

        return null;
    }

    /**
     * Builds the cache key of a bitmap for the given view and url.
     *
     * @param imageView The ImageView that will hold the bitmap.
     * @param url       URL of the image.
     */
    private static String buildCacheKey(ImageView imageView, String url)
    {
        return String.format("%d_%s", imageView.getId(), url);
    }

    /**
     * Apply fade in animation to the view.
     *
     * @param view    A view that will be affected.
     * @param animate Apply animation.
     */
    private static void applyFadeIn(ImageView view, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator animator = view.animate();
            animator.cancel();

            // Floats: ImageView.setAlpha(int) would set the image's alpha, which stays on later
            // images, instead of the view's.
            view.setAlpha(0F);
            animator.alpha(1).start();
        } else
        {
            view.setAlpha(1F);
        }
    }

    /**
     * Apply fade out animation to the view.
     *
     * @param view    A view that will be affected.
     * @param animate Apply animation.
     */
    private static void applyFadeOut(ImageView view, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator animator = view.animate();
            animator.cancel();

            animator.alpha(0).start();
        } else
        {
            view.setAlpha(0F);
        }
    }

    private static void notifyError(
            final ImageView imageView,
            final NorneRaException error)
    {
        ThreadHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                ResultCallback listener = (ResultCallback) imageView.getTag(USER_LISTENER_KEY);
                if (listener != null)
                {
                    listener.onFailure(error);
                }
            }
        });
    }

    private static void notifySuccess(final ImageView imageView)
    {
        ThreadHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                ResultCallback listener = (ResultCallback) imageView.getTag(USER_LISTENER_KEY);
                if (listener != null)
                {
                    listener.onSuccess(null);
                }
            }
        });
    }

    private static class ImageLoadCallback implements ResultCallback<Bitmap>
    {

        private final WeakReference<ImageView> viewRef;
        private final String url;

        private boolean cancelled;

        public ImageLoadCallback(ImageView imageView, String url)
        {
            this.viewRef = new WeakReference<ImageView>(imageView);
            this.url = url;
            this.cancelled = false;
        }

        @Override
        public void onSuccess(Bitmap data)
        {
            if (!this.cancelled)
            {
                try
                {
                    ImageView imageView = viewRef.get();
                    if (imageView != null && imageView.getTag(URL_TAG_KEY) != null && imageView.getTag(URL_TAG_KEY).equals(url))
                    {
                        imageView.setTag(URL_TAG_KEY, null);

                        final Bitmap scaled = BitmapScaler.scaleBitmapToView(data, imageView);
                        BitmapCache.getInstance().put(buildCacheKey(imageView, url), scaled);

                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    ImageView imageView = viewRef.get();
                                    if (imageView != null) {
                                        try {
                                            imageView.setImageBitmap(scaled);
                                            applyFadeIn(imageView, false);
                                        } catch (Throwable error) {
                                            Log.w(LOG_TAG, "Cannot set bitmap. MainQueue.execute() has failed: " +
                                                    NorneRaException.getFormattedMessage(error));
                                            restorePlaceholder(imageView);
                                            notifyError(imageView, new NorneRaException("Cannot set bitmap", error));
                                            return;
                                        }
                                        notifySuccess(imageView);
                                    }
                                }
                            }
                        });
                    }
                } catch (Throwable error)
                {
                    ImageView imageView = viewRef.get();
                    if (imageView != null)
                    {
                        restorePlaceholder(imageView);
                        notifyError(imageView, new NorneRaException("Unhandled error in ImageView loading", error));
                        ExceptionLogger.log(LOG_TAG, error, Config.defaultSettings.level, true);
                    }
                }
            }
        }

        @Override
        public void onFailure(NorneRaException error)
        {
            if (!this.cancelled)
            {
                if (error instanceof NorneRaUnhandledException && viewRef.get() != null)
                {
                    ExceptionLogger.log(LOG_TAG, error, Config.defaultSettings.level, true);
                }

                ImageView imageView = viewRef.get();
                if (imageView != null)
                {
                    restorePlaceholder(viewRef.get());
                    notifyError(imageView, error);
                }
            }
        }

        public void cancel()
        {
            this.cancelled = true;
        }
    }
}
