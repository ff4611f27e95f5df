/*
 * Replaces the registered user's profile photo in one pass: onCreate opens the gallery picker,
 * onRequestPermissionsResult opens it again once permission request 164 is granted, and
 * onActivityResult handles request 9. The picked image is decoded, centre-cropped by cropToSquare,
 * compressed to JPEG at quality 90, written to the app's files directory under
 * Static.CROPPED_PHOTO_NAME, and sent Base64-encoded by upload. Cancellation, decoding or writing
 * errors, a missing token and the server's answer all end by finishing the activity.
 */
package app.imageupload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import app.org.RequestListener;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.Request;
import com.lorvanix.penguen.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Changes the current user's profile photo: picks an image from the gallery, crops it to a
 * centred square of at most PHOTO_SIZE px, saves it as Static.CROPPED_PHOTO_NAME, uploads it and
 * then refreshes the profile. It closes when done or cancelled.
 */
public class UploadPhotoViewController extends Activity {
    /**
     * Upper bound in px for the saved photo's side; crops smaller than this keep their own size.
     */
    private static final int PHOTO_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user, or one not registered, there is no profile to update, so the screen closes
        // before any picker opens.
        if (Static.CurrentUser == null || !Static.CurrentUser.Registered) {
            finish();
            return;
        }
        // After a recreation the picker opened earlier is still due to deliver its result, so it
        // is not opened a second time.
        if (savedInstanceState == null)
            Static.PickPhotoFromGallery(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Anything but a granted first result for request 164, including an empty result array
        // from an interrupted request, closes the screen.
        if (requestCode == 164 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Static.PickPhotoFromGallery(this);
        else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 9)
            return;
        // A cancelled pick, or a result without an image URI, closes the screen with no upload.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap picked = BitmapFactory.decodeStream(in);
            in.close();
            Bitmap photo = cropToSquare(picked);

            // The same JPEG bytes are saved locally and uploaded, so the stored file matches what
            // the server receives.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            FileOutputStream out = new FileOutputStream(new File(getFilesDir(), Static.CROPPED_PHOTO_NAME));
            jpeg.writeTo(out);
            out.close();
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            upload(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private static Bitmap cropToSquare(Bitmap picked) {
        // Example: a 1200x800 image gives side 800 at offset (200, 0), an 800x800 centre that is
        // then scaled with filtering to 400x400; a 300x500 image gives 300x300 at offset (0, 100)
        // and is not scaled.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
        return side > PHOTO_SIZE ? Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true) : square;
    }

    private void upload(String photo) throws Exception {
        String token = Static.GetCurrentToken(this, null);
        // Without a token the screen closes with no message.
        if (token == null) {
            finish();
            return;
        }
        JSONObject body = new JSONObject();
        // The body carries the user's login platform id, the current token and the login type next
        // to the photo.
        body.put("credential1", Static.CurrentUser.LoginPlatformId);
        body.put("credential2", token);
        body.put("loginType", Static.CurrentUser.LoginType);
        body.put("photo", photo);
        // Copied into a final local so the callback fetches the same profile the photo was posted
        // for.
        final String guid = Static.CurrentUser.Guid;
        RequestManager.getInstance(this).update(Request.Method.POST, String.format("profiles/%s/photo", guid), body, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer containing an "error" key counts as a failure; any other answer makes
                // Static.GetProfile fetch the profile again.
                if (response.has("error"))
                    Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                else
                    Static.GetProfile(getApplicationContext(), guid);
                finish();
            }

            @Override
            public void onError() {
                Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
