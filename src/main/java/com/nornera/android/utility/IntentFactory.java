/*
 * Builds ACTION_VIEW intents for a URL, a video or an image. Each adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity, because Android needs a new task to start an activity from such
 * a context.
 */
package com.nornera.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public final class IntentFactory
{

    public static Intent createViewIntent(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent createVideoIntent(Context context, String url)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = resolveMimeType("video/*", MimeTypeMap.getFileExtensionFromUrl(url));

        intent.setDataAndType(Uri.parse(url), mimeType);

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent createImageIntent(Context context, Uri imageUri)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = resolveMimeType("image/*", MimeTypeMap.getFileExtensionFromUrl(imageUri.toString()));

        intent.setDataAndType(imageUri, mimeType);

        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Replaces the wildcard with the extension and lowercases the result, falling back to the
     * default when the extension is null or empty. The extension is not checked against known
     * types, so "x.mkv" gives "video/mkv".
     */
    private static String resolveMimeType(String defaultMimeType, String extension)
    {
        return !TextUtils.isEmpty(extension) ? defaultMimeType.replace("*", extension).toLowerCase() : defaultMimeType;
    }

}
