package com.nornera.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.core.communication.Request;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.utility.Preconditions;
import com.nornera.android.utility.ResultCallback;

/**
 * Builds and starts the SDK's requests.
 */
public final class RequestFactory
{
    private RequestFactory()
    {
    }

    /**
     * Starts downloading an image. The callback gets the decoded bitmap, or a NorneRaException
     * when the URL is not a web URL, the download fails or the body is not an image.
     *
     * @param cacheKey the key the caller will cache the bitmap under; it names the request in
     *                 errors
     */
    public static Request create(Context context, String url, ResultCallback<Bitmap> callback, final String cacheKey)
    {
        Request<Bitmap> request = new Request<Bitmap>(url, callback)
        {
            @Override
            protected Bitmap parse(byte[] body) throws NorneRaException
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null)
                {
                    throw new NorneRaException("Not an image: " + cacheKey);
                }
                return bitmap;
            }
        };
        if (!Preconditions.isWebUrl(url))
        {
            callback.onFailure(new NorneRaException("Invalid image url: " + url));
            return request;
        }
        return request.start();
    }
}
