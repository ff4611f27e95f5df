/*
 * Asks the user whether to save the image at a given URL and, on yes, requests write access to
 * external storage and downloads it with ImageDownloader. newInstance stores the URL in the
 * arguments, and onStart shows the confirmation dialog only when storage is available. Dismissing
 * the dialog or choosing no calls finish(). The yes path starts the permission request, then
 * cancels the dialog, which also triggers finish(). From there the static permission and download
 * callbacks report progress and results with toasts, using the captured context.
 */
package com.nornera.android.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.nornera.android.R;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDownloadFragment
        extends BaseAdFragment
{
    private final static String logTag = LogUtils.getLogTag(ImageDownloadFragment.class);

    /**
     * The URL is stored with putSerializable and read back with getString in onStart; this works
     * because the stored value is a String.
     */
    public static ImageDownloadFragment newInstance(final String url)
    {
        final Bundle args = new Bundle();
        args.putSerializable("url", url);

        ImageDownloadFragment fragment = new ImageDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // When storage is unavailable, no dialog is shown and this method calls nothing else.
        if (ImageDownloader.isStorageAvailable(getActivity()))
        {
            showSaveImageDialog(getArguments().getString("url"));
        }
    }

    private void showSaveImageDialog(final String url)
    {
        final Context context = getActivity();

        new AlertDialog.Builder(context)
                .setTitle(R.string.ilm_store_image_dialog_title)
                .setMessage(R.string.ilm_store_image_dialog_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The request is started before the dialog is cancelled. cancel() then
                        // fires the OnCancelListener above, so the fragment finishes while the
                        // request continues.
                        requestStoragePermission(context, url);
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Being static, this method and its callbacks hold only the context, not the fragment, which
     * has already finished by the time results arrive.
     */
    private static void requestStoragePermission(final Context context, final String url)
    {
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionsManager.getInstance().requestPermissions(context, permissions, true, new PermissionsListener()
        {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
            {
                if (results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).isAuthorized())
                {
                    downloadImage(context, url);
                }
                else
                {
                    Toast.makeText(context, R.string.ilm_store_image_toast_not_granted_permission, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private static void downloadImage(final Context context, final String url)
    {
        // A short toast marks the start; the outcome gets a long toast, and the saved path passed
        // to onSuccess is not used.
        Toast.makeText(context, R.string.ilm_store_image_toast_downloading, Toast.LENGTH_SHORT).show();

        ImageDownloader.download(context, url, new ImageDownloader.Listener()
        {
            @Override
            public void onSuccess(String path)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_successful, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_failure, Toast.LENGTH_LONG).show();
            }
        });
    }

}
